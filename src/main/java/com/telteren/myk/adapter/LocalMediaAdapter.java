/*
 * Base RecyclerView adapter for local media files that keeps selection on the file objects
 * themselves and redraws rows as that state changes. A full bind runs through bindViewHolder,
 * which fills the text fields and the selected look. A selection toggle posts a payload, so only
 * bindFile reruns. A row click reaches the listener as a file click, or as a selection toggle when
 * the thumbnail container was tapped. Subclasses supply onCreateViewHolder and may extend
 * bindViewHolder.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteren.myk.R;
import com.telteren.myk.model.LocalMediaFile;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalMediaAdapter extends RecyclerView.Adapter {

    public interface OnFileActionListener {
        void onFileClicked(int position, LocalMediaFile file);
        void onSelectionToggled(int position, LocalMediaFile file);
    }

    public enum PayloadType {
        ITEM_BACKGROUND_CHANGE
    }

    /**
     * Held by reference, so removeSelected also changes the caller's list.
     */
    private List<LocalMediaFile> files;
    private OnFileActionListener listener;
    private boolean selectionMode;
    /**
     * Position of the single row chosen through setSelectedPosition, or -1 when none is chosen.
     */
    private int selectedPosition = -1;
    protected Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FileViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayloads((FileViewHolder) holder, position, payloads);
    }

    public LocalMediaAdapter(Context context, List<LocalMediaFile> files, OnFileActionListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    public void bindViewHolder(FileViewHolder holder, int position) {
        LocalMediaFile file = getFile(position);
        holder.bindFile(file);
        holder.dateView.setText(file.getCreatedDate());
        holder.timeView.setText(file.getCreatedTime());
        holder.durationView.setText(file.getDuration());

        double fileSize = file.getSize();
        holder.sizeView.setText(context.getString(R.string.download_file_size, fileSize));
    }

    public void bindPayloads(FileViewHolder holder, int position, List<Object> payloads) {
        if(!payloads.isEmpty()) {
            // Only the selection look is refreshed here; the date, time, duration and size text
            // stay as they were last bound.
            if (payloads.contains(PayloadType.ITEM_BACKGROUND_CHANGE)) {
                LocalMediaFile file = getFile(position);
                holder.bindFile(file);
            }
        } else {
            // The base RecyclerView implementation calls the two-argument onBindViewHolder, which
            // performs the full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public LocalMediaFile getFile(int position) {
        return files.get(position);
    }

    public void setAllSelected(boolean selected) {
        for (LocalMediaFile file : files) {
            file.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;

        for(LocalMediaFile file : files) {
            if(file.isSelected()) {
                count++;
            }
        }

        return count;
    }

    public List<LocalMediaFile> getSelectedFiles(){
        List<LocalMediaFile> selectedFiles = new ArrayList<LocalMediaFile>();
        for(LocalMediaFile file : files) {
            if(file.isSelected()) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    public void removeSelected() {
        // Walks from the end so that removing an entry never shifts an index still to be visited.
        // For example, [a, b*, c*] drops c at 2, then b at 1, leaving [a].
        int index = files.size() - 1;
        List<LocalMediaFile> oldFiles = new ArrayList<>();
        // Copy taken before removal, because DiffUtil needs both snapshots to work out which rows
        // went away.
        oldFiles.addAll(files);

        while(index >= 0) {
            LocalMediaFile file = files.get(index);
            if(file.isSelected()) {
                files.remove(index);
            }
            index--;
        }

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FileDiffCallback(oldFiles, files));
        result.dispatchUpdatesTo(this);
    }

    public void toggleSelection(int position) {
        LocalMediaFile file = files.get(position);
        file.setSelected(!file.isSelected());
        // The payload routes the rebind through bindPayloads, so only the background and tick are
        // redrawn.
        notifyItemChanged(position, PayloadType.ITEM_BACKGROUND_CHANGE);
    }

    /**
     * Keeps at most one row selected through this path. With 3 chosen, calling with 3 clears it,
     * while calling with 5 toggles 3 off, records 5 and toggles 5 on.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == -1)
            selectedPosition = position;
        else if (selectedPosition == position)
            selectedPosition = -1;
        else {
            toggleSelection(selectedPosition);
            selectedPosition = position;
        }
        toggleSelection(position);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Read only when a holder is constructed, so holders that already exist keep whichever
        // click setup they got.
        this.selectionMode = selectionMode;
    }


    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateView;
        TextView timeView;
        TextView durationView;
        TextView sizeView;
        ImageView thumbnailView;
        ImageView tickView;
        RelativeLayout containerView;

        protected FileViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.tv_date);
            timeView = v.findViewById(R.id.tv_time);
            durationView = v.findViewById(R.id.tv_duration);
            sizeView = v.findViewById(R.id.tv_size);
            thumbnailView = v.findViewById(R.id.img_media_file);
            containerView = v.findViewById(R.id.rl_img_file_container);
            tickView = v.findViewById(R.id.img_selection_tick);

            // Only in selection mode does the container get its own listener, which onClick
            // recognises by its id and reports as a selection toggle.
            if(selectionMode) {
                containerView.setOnClickListener(this);
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION appears when the row has been removed or the adapter is waiting for a
            // layout pass, and then the click is dropped.
            if(position != RecyclerView.NO_POSITION) {
                LocalMediaFile file = files.get(position);
                if(v.getId() == R.id.rl_img_file_container) {
                    listener.onSelectionToggled(position, file);
                } else {
                    listener.onFileClicked(position, file);
                }
            }
        }

        public void bindFile(LocalMediaFile file) {
            if(file.isSelected()) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.media_files_row_selected_color));
                tickView.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.main_color));
                // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not
                // shift when selection changes.
                tickView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
