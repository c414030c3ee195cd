/*
 * Low and High automatic download resolutions, each tied to a label string resource. The constant
 * names are mixed case, so valueOf needs exactly Low or High.
 */
package com.telteren.myk.model;

import com.telteren.myk.R;

public enum VideoAutoDownloadResolution {
    Low(R.string.download_video_resolution_low),
    High(R.string.download_video_resolution_high);

    private int resourceId;

    VideoAutoDownloadResolution(int resourceId) {
        this.resourceId = resourceId;
    }


    public int getResourceId() {
        return resourceId;
    }
}
