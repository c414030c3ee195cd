/*
 * Shows a RecyclerView list of camera media downloads, one row per CameraMediaProxy in a list the
 * caller supplies and keeps. The adapter only reads each proxy's state, progress and sizes; it
 * does no download work itself. Row clicks become DownloadListener calls (start, cancel, open,
 * duration request), and the listener also supplies the Context used for string formatting. Full
 * binds fill every field, while the payload bind lets the caller refresh only progress, duration
 * or state by passing a DownloadQueueChange to notifyItemChanged.
 */
package com.telteren.myk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telteren.myk.App;
import com.telteren.myk.R;
import com.telteren.myk.model.CameraMediaProxy;
import com.telteren.myk.util.MediaInfoUtils;
import com.torterex.wsdk.domain.camera.operation.media.filename.MediaType;

import java.util.List;

public class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueAdapter.DownloadViewHolder> {

    /**
     * Payload markers for notifyItemChanged; each one makes the partial bind re-run just the
     * matching holder update instead of rebinding the whole row.
     */
    public enum DownloadQueueChange {
        DOWNLOAD_PROGRESS_CHANGE, VIDEO_DURATION_CHANGE, DOWNLOAD_STATE_CHANGED
    }

    /**
     * Callbacks to the hosting screen. getContext is called during every bind to format strings,
     * so it must return a usable Context whenever rows are bound.
     */
    public interface DownloadListener {

        void onFileClicked(int index);

        void cancelDownload(CameraMediaProxy proxy);

        void startDownload(CameraMediaProxy proxy);

        void requestDuration(CameraMediaProxy proxy);

        Context getContext();
    }

    /**
     * The caller's list is stored as given, and rows and clicks look items up by position in it,
     * so any change to it needs a matching notify call to keep the rows in step.
     */
    private List<CameraMediaProxy> mediaList;
    /**
     * Shared Glide options: the grey color is shown while a thumbnail loads and also when loading
     * fails.
     */
    private RequestOptions requestOptions;

    private final DownloadListener listener;

    public DownloadQueueAdapter(List<CameraMediaProxy> mediaList, DownloadListener listener) {
        this.mediaList = mediaList;
        this.listener = listener;

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.color.download_queue_grey);
        requestOptions.error(R.color.download_queue_grey);
    }

    public List<CameraMediaProxy> getMediaList() {
        return mediaList;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_queue_row, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        final CameraMediaProxy proxy = getItem(position);

        holder.dateText.setText(proxy.getCreatedDate());
        holder.timeText.setText(proxy.getCreatedTime());

        // The size shown follows the chosen resolution: isHighRes picks the high-res size,
        // otherwise the low-res size is used, and the double is formatted through the
        // download_file_size string resource.
        double size = proxy.isHighRes() ? proxy.getHighResFileSize() : proxy.getLowResFileSize();
        holder.sizeText.setText(listener.getContext().getString(R.string.download_file_size, size));

        // A full bind runs all four updates so that a recycled row carries nothing over from the
        // item it showed before.
        holder.loadThumbnail(proxy);
        holder.updateDuration(proxy);
        holder.updateProgress(proxy);
        holder.updateState(proxy);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView can merge several payloads for one row into this list, so each marker is
        // tested on its own and more than one update may run. An empty list means a full rebind,
        // which super routes to the two-argument onBindViewHolder.
        if (!payloads.isEmpty()) {
            if (payloads.contains(DownloadQueueChange.DOWNLOAD_PROGRESS_CHANGE)) {
                holder.updateProgress(getItem(position));
            }

            if (payloads.contains(DownloadQueueChange.VIDEO_DURATION_CHANGE)) {
                holder.updateDuration(getItem(position));
            }

            if (payloads.contains(DownloadQueueChange.DOWNLOAD_STATE_CHANGED)) {
                holder.updateState(getItem(position));
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private CameraMediaProxy getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView percentText;
        ProgressBar progressBar;
        TextView dateText;
        TextView timeText;
        TextView durationText;
        TextView sizeText;
        ImageView mediaImage;
        ImageView stateIcon;
        ImageView playIcon;

        private DownloadViewHolder(View view) {
            super(view);
            percentText = (TextView) view.findViewById(R.id.tv_progress_percent);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            sizeText = (TextView) view.findViewById(R.id.tv_size);

            mediaImage = (ImageView) view.findViewById(R.id.img_media_file);
            stateIcon = (ImageView) view.findViewById(R.id.img_download_state);
            playIcon = (ImageView) view.findViewById(R.id.img_media_play_icon);

            // setOnClickListener marks a view clickable, so setClickable(false) has to come after
            // it. The thumbnail then ignores taps until updateState or updateProgress enables it
            // for a downloaded video.
            stateIcon.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            mediaImage.setOnClickListener(this);
            mediaImage.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the data changed since the last
            // layout, so the click is dropped rather than indexing the list.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            CameraMediaProxy proxy = mediaList.get(adapterPosition);
            switch (v.getId()) {
                case R.id.img_download_state:
                    // DOWNLOADING asks the listener to cancel and leaves the state and icon to a
                    // later state update. FAILED or CANCELED is set to DOWNLOADING and shown as
                    // cancellable at once, before any rebind. A DOWNLOADED item has no case here,
                    // so tapping its icon does nothing.
                    switch (proxy.getDownloadState()) {
                        case DOWNLOADING:
                            listener.cancelDownload(proxy);
                            break;
                        case FAILED:
                        case CANCELED:
                            proxy.setDownloadState(CameraMediaProxy.DownloadState.DOWNLOADING);
                            listener.startDownload(proxy);
                            stateIcon.setImageResource(R.drawable.download_queue_cancel);
                            break;
                    }
                    break;
                case R.id.img_media_file:
                    // The thumbnail opens the file only once it is downloaded, while the play icon
                    // opens it without a check; the update methods make that icon visible only for
                    // downloaded videos.
                    if (CameraMediaProxy.DownloadState.DOWNLOADED.equals(proxy.getDownloadState())) {
                        listener.onFileClicked(proxy.getFileId());
                    }
                    break;
                case R.id.img_media_play_icon:
                    listener.onFileClicked(proxy.getFileId());
                    break;
            }
        }

        public void loadThumbnail(CameraMediaProxy proxy) {
            Glide.with(mediaImage)
                    .setDefaultRequestOptions(requestOptions)
                    .load(proxy.getThumbnailUrl())
                    .into(mediaImage);
        }

        /**
         * The progress value goes to both the bar and the percent text. When the proxy is already
         * DOWNLOADED, the finished look is applied here too, so a DOWNLOAD_PROGRESS_CHANGE payload
         * alone is enough to show the checkmark and, for a video, the play icon.
         */
        public void updateProgress(CameraMediaProxy proxy) {
            progressBar.setProgress(proxy.getDownloadProgress());
            percentText.setText(listener.getContext().getString(R.string.download_percentage, proxy.getDownloadProgress()));

            if (CameraMediaProxy.DownloadState.DOWNLOADED.equals(proxy.getDownloadState())) {
                stateIcon.setImageResource(R.drawable.download_queue_checkmark);
                if (proxy.getFileType().getMediaType().equals(MediaType.VIDEO)) {
                    // INVISIBLE keeps the percent text's space in the row, whereas the play icon
                    // is removed with GONE in the other states.
                    percentText.setVisibility(View.INVISIBLE);
                    playIcon.setImageResource(R.drawable.video_play);
                    playIcon.setVisibility(View.VISIBLE);
                    mediaImage.setClickable(true);
                } else if (proxy.getFileType().getMediaType().equals(MediaType.PHOTO)) {
                    percentText.setVisibility(View.VISIBLE);
                    // Resource id 0 clears the image, so a recycled row shows no leftover play
                    // icon.
                    playIcon.setImageResource(0);
                    playIcon.setVisibility(View.GONE);
                    mediaImage.setClickable(false);
                }
            }
        }

        /**
         * Maps the download state to the state icon, percent visibility, play icon and thumbnail
         * clickability: a cancel icon while downloading, a retry icon when canceled or failed, and
         * a checkmark when downloaded. A downloaded item whose media type is neither VIDEO nor
         * PHOTO only gets the checkmark and keeps the other visuals it already had.
         */
        public void updateState(CameraMediaProxy proxy) {
            switch (proxy.getDownloadState()) {
                case DOWNLOADING:
                    stateIcon.setImageResource(R.drawable.download_queue_cancel);
                    percentText.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(0);
                    playIcon.setVisibility(View.GONE);
                    mediaImage.setClickable(false);
                    break;
                case CANCELED:
                case FAILED:
                    stateIcon.setImageResource(R.drawable.download_queue_retry);
                    percentText.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(0);
                    playIcon.setVisibility(View.GONE);
                    mediaImage.setClickable(false);
                    break;
                case DOWNLOADED:
                    stateIcon.setImageResource(R.drawable.download_queue_checkmark);
                    if (proxy.getFileType().getMediaType().equals(MediaType.VIDEO)) {
                        percentText.setVisibility(View.INVISIBLE);
                        playIcon.setImageResource(R.drawable.video_play);
                        playIcon.setVisibility(View.VISIBLE);
                        mediaImage.setClickable(true);
                    } else if (proxy.getFileType().getMediaType().equals(MediaType.PHOTO)) {
                        percentText.setVisibility(View.VISIBLE);
                        playIcon.setImageResource(0);
                        playIcon.setVisibility(View.GONE);
                        mediaImage.setClickable(false);
                    }
                    break;
            }
        }

        /**
         * For videos, the duration comes from the App counter map keyed by the camera file path. A
         * null or zero entry shows the default text and asks the listener for the duration. Any
         * other value is passed to MediaInfoUtils.formatDurationSeconds. Rows that are not videos
         * hide the field with INVISIBLE.
         */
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
    }


}
