/*
 * Displays camera media in a RecyclerView with multi-selection and tab-based filtering.
 * setMediaList stores the full list in visibleList and the shown list in sortedList, both ordered
 * by descending file id. filterMedia builds a new video, photo or full list from visibleList and
 * animates the change through DiffUtil. Selection is kept both as positions into sortedList and as
 * each proxy's selected flag, so every list swap clears it first. Each selection change reports
 * size totals to GoProMediaListener, which also supplies the Context and fetches missing video
 * durations.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.util.MediaInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoProMediaAdapter extends RecyclerView.Adapter<GoProMediaAdapter.GoProMediaViewHolder> {

    /**
     * Payload markers for notifyItemChanged: VIDEO_DURATION_CHANGE re-runs only updateDuration,
     * and ITEM_BACKGROUND_CHANG re-runs only updateBackground.
     */
    public enum MediaChange {
        VIDEO_DURATION_CHANGE, ITEM_BACKGROUND_CHANG
    }

    public interface GoProMediaListener {

        void onSizeSelected(double size);

        void onSizesSelected(double lowRes, double highRes);

        void onSelectionCleared();

        void requestDuration(CameraMediaProxy camera);

        Context getContext();

    }

    private final GoProMediaListener listener;

    /**
     * The unfiltered list from the last setMediaList. Filters read from it and never replace it.
     */
    private List<CameraMediaProxy> visibleList = new ArrayList<>();
    /**
     * The list currently shown. Binding, clicks and selectedPositions all use positions in this
     * list.
     */
    private List<CameraMediaProxy> sortedList;
    /**
     * Indices into sortedList of the selected rows. They go stale whenever sortedList is replaced,
     * which is why setMediaList and applyNewList clear them first.
     */
    private Set<Integer> selectedPositions;

    public GoProMediaAdapter(GoProMediaListener listener) {
        sortedList = new ArrayList<>();
        this.listener = listener;
        selectedPositions = new HashSet<>();

    }

    @Override
    public GoProMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gopro_media_row, parent, false);
        return new GoProMediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoProMediaViewHolder holder, int position) {
        final CameraMediaProxy proxy = sortedList.get(position);

        // Show the date and time of the media file
        holder.dateText.setText(proxy.getCreatedDate());
        holder.timeText.setText(proxy.getCreatedTime());

        if (proxy.isVideo()) {
            holder.badge.setImageResource(R.drawable.video_badge);
        } else {
            holder.badge.setImageResource(R.drawable.photo_badge);
        }
        holder.loadThumbnail(proxy);
        holder.updateDuration(proxy);
        holder.updateBackground(position);
    }

    @Override
    public void onBindViewHolder(GoProMediaViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (payloads.contains(MediaChange.VIDEO_DURATION_CHANGE)) {
                holder.updateDuration(sortedList.get(position));
            }

            if (payloads.contains(MediaChange.ITEM_BACKGROUND_CHANG)) {
                holder.updateBackground(position);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public void setMediaList(List<CameraMediaProxy> mediaList) {
        sortByFileId(mediaList);
        // Stored positions index the old sortedList, so clear them before the swap.
        cancelSelection();
        // After this, both fields reference the same caller-supplied list, which was sorted in
        // place. A later filter puts a fresh list in sortedList and leaves this one in
        // visibleList.
        this.visibleList = mediaList;
        this.sortedList = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Sorts in place by descending file id: compare returns rhs minus lhs, so for ids 5 and 9 it
     * returns 4, which places 9 before 5.
     */
    private void sortByFileId(List<CameraMediaProxy> mediaList) {
        Collections.sort(mediaList, new Comparator<CameraMediaProxy>() {

            @Override
            public int compare(CameraMediaProxy lhs, CameraMediaProxy rhs) {
                return compareFileIds(lhs, rhs);
            }

            public int compareFileIds(CameraMediaProxy lhs, CameraMediaProxy rhs) {
                return rhs.getFileId() - lhs.getFileId();
            }
        });
    }

    public List<CameraMediaProxy> getDisplayedList() {
        return sortedList;
    }

    /**
     * Walks selectedPositions against sortedList and returns the clone() of each selected proxy
     * rather than the adapter's own objects.
     */
    public Set<CameraMediaProxy> getSelectedMedia() {
        Set<CameraMediaProxy> set = new HashSet<>();
        for (int i : selectedPositions) {
            set.add(sortedList.get(i).clone());
        }
        return set;
    }

    /**
     * Totals the high-res and low-res sizes of all selected items. When no selected item has an
     * LRV, lowResSelect grows as large as the selection and only the high-res total is reported;
     * otherwise both totals are sent. For example, three selected items with one LRV give 2
     * against 3, so onSizesSelected is called.
     */
    private void notifySelectionChanged() {
        Set<CameraMediaProxy> lowResSelect = new HashSet<>();
        double lowResTotal = 0;
        double highResTotal = 0;
        for (int i : selectedPositions) {
            CameraMediaProxy proxy = sortedList.get(i);

            if (!proxy.isHasLrv()) {
                lowResSelect.add(proxy);
            }

            highResTotal += proxy.getHighResFileSize();
            lowResTotal += proxy.getLowResFileSize();
        }

        if (lowResSelect.size() == selectedPositions.size()) {
            listener.onSizeSelected(highResTotal);
        } else {
            listener.onSizesSelected(lowResTotal, highResTotal);
        }
    }

    /**
     * Tab 0 shows videos, tab 1 photos and tab 2 everything. Any other value, or a null or empty
     * visibleList, leaves the list untouched.
     */
    public void filterMedia(int tabPosition) {
        if (visibleList == null || visibleList.isEmpty()) {
            return;
        }

        switch (tabPosition) {
        case 0:
            applyVideoFilter();
            break;
        case 1:
            applyPhotoFilter();
            break;
        case 2:
            applyAllFilter();
            break;
        }
    }

    private void applyAllFilter() {
        List<CameraMediaProxy> newList = new ArrayList<>();
        newList.addAll(visibleList);
        applyNewList(sortedList, newList);
    }

    private void applyPhotoFilter() {
        List<CameraMediaProxy> photoList = new ArrayList<>();
        for (CameraMediaProxy m : visibleList) {
            if (!m.isVideo()) {
                photoList.add(m);
            }
        }

        applyNewList(sortedList, photoList);
    }

    private void applyVideoFilter() {
        List<CameraMediaProxy> videoList = new ArrayList<>();
        for (CameraMediaProxy m : visibleList) {
            if (m.isVideo()) {
                videoList.add(m);
            }
        }

        applyNewList(sortedList, videoList);
    }

    /**
     * The callback keeps references to both lists, so sorting newList after creating it still lets
     * the diff see the sorted order. deselectAll must run while sortedList still holds the old
     * items, because its positions refer to them. Only after that is the new list installed and
     * the updates dispatched.
     */
    private void applyNewList(List<CameraMediaProxy> oldList, List<CameraMediaProxy> newList) {
        CameraMediaDiffCallback callback = new CameraMediaDiffCallback(oldList, newList);

        sortByFileId(newList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        deselectAll();
        this.sortedList = newList;
        result.dispatchUpdatesTo(this);
        listener.onSelectionCleared();
    }

    /**
     * Clears each selected proxy's flag and repaints its row with a background payload, then
     * empties the set. Unlike cancelSelection, it does not notify the listener.
     */
    private void deselectAll() {
        for (Integer position : selectedPositions) {
            sortedList.get(position).setSelected(false);
            notifyItemChanged(position, MediaChange.ITEM_BACKGROUND_CHANG);
        }
        selectedPositions.clear();
    }

    /**
     * Public form of deselectAll that also tells the listener the selection is gone.
     */
    public void cancelSelection() {
        deselectAll();
        listener.onSelectionCleared();
    }

    public class GoProMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        ImageView badge;
        TextView timeText;
        TextView dateText;
        TextView durationText;

        public GoProMediaViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_thumb);
            badge = (ImageView) view.findViewById(R.id.iv_badge);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            durationText = (TextView) view.findViewById(R.id.tv_video_duration);
            view.setOnClickListener(this);
        }

        public void loadThumbnail(CameraMediaProxy proxy) {
            Glide.with(thumbnail)
                    .load(proxy.getThumbnailUrl())
                    .into(thumbnail);
        }

        public void updateDuration(CameraMediaProxy proxy) {
            if (proxy.isVideo()) {
                durationText.setVisibility(View.VISIBLE);

                Integer duration = App.getInstance().getCounterMap().get(proxy.getFilePathOnCamera());
                if (duration == null || duration == 0) {
                    durationText.setText(listener.getContext().getString(R.string.media_duration_as_string_default_value));
                    listener.requestDuration(proxy);
                } else {
                    String durationString = MediaInfoUtils.formatDurationSeconds(listener.getContext(), duration);
                    durationText.setText(durationString);
                }
            } else {
                durationText.setVisibility(View.INVISIBLE);
            }
        }

        public void updateBackground(int position) {
            // The background follows the proxy's own selected flag, not selectedPositions; onClick
            // and deselectAll keep the two in step.
            if (sortedList.get(position).isSelected()) {
                itemView.setBackgroundResource(R.drawable.media_item_selected_background_border_rounded);
            } else {
                itemView.setBackgroundResource(R.drawable.media_item_background_border_rounded);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles the tapped item's flag and its index in selectedPositions together. Set has
            // no remove(int), so pos is boxed and the Integer value is removed. When the last
            // selected item is removed, cancelSelection sends onSelectionCleared instead of a size
            // report.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                CameraMediaProxy proxy = sortedList.get(pos);
                boolean selected = proxy.isSelected();
                proxy.setSelected(!selected);
                notifyItemChanged(pos, MediaChange.ITEM_BACKGROUND_CHANG);

                if (selected) {
                    selectedPositions.remove(pos);
                } else {
                    selectedPositions.add(pos);
                }
                if (selectedPositions.size() > 0) {
                    notifySelectionChanged();
                } else {
                    cancelSelection();
                }
            }
        }
    }
}
