/*
 * Tracks a free user's download usage: a download count, a bonus count and a reset time, plus
 * separate flags for first mixing and for the first, second and fourth downloads. All values are
 * plain fields with setters. Nothing here resets counts at resetDate or compares them with any
 * limit, so callers must do that.
 */
package com.telteren.myk.model;

public class FreeUserLimitation {
    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getBonusDownloadCount() {
        return bonusDownloadCount;
    }

    public void setBonusDownloadCount(int bonusDownloadCount) {
        this.bonusDownloadCount = bonusDownloadCount;
    }

    public long getResetDate() {
        return resetDate;
    }

    public void setResetDate(long resetDate) {
        this.resetDate = resetDate;
    }

    private int downloadCount;
    private int bonusDownloadCount;
    private long resetDate;

    /**
     * Adds one with no upper bound and leaves the bonus count unchanged. Example: 2 becomes 3.
     */
    public void increaseDownloadCount() {
        downloadCount++;
    }

    public boolean isFirstMixingDone() {
        return isFirstMixingDone;
    }

    public void setFirstMixingDone(boolean firstMixingDone) {
        isFirstMixingDone = firstMixingDone;
    }

    private boolean isFirstMixingDone;

    public boolean isFirstDownloadDone() {
        return isFirstDownloadDone;
    }

    public void setFirstDownloadDone(boolean firstDownloadDone) {
        isFirstDownloadDone = firstDownloadDone;
    }

    /**
     * Writes only isSecondDownloadDone; isFirstMixingDone is a separate flag.
     */
    public void setSecondDownloadDone(boolean secondtMixingDone) {
        isSecondDownloadDone = secondtMixingDone;
    }

    public boolean isSecondDownloadDone() {
        return isSecondDownloadDone;
    }

    private boolean isSecondDownloadDone;

    public void setForthDownloadDone(boolean forthDownloadDone) {
        isForthDownloadDone = forthDownloadDone;
    }

    public boolean isForthDownloadDone() {
        return isForthDownloadDone;
    }

    private boolean isForthDownloadDone;
    private boolean isFirstDownloadDone;
}
