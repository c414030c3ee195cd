/*
 * Plain holder of one listed file's data: each field is set through its setter and read back
 * through its getter, with nothing checked or derived, so a field never set stays null, 0 or
 * false. timeStampInMillis has a setter but no getter, and compareTo is the only code here that
 * reads it.
 */
package com.telteren.myk.model;

/**
 * A video or audio file in the app's local storage as listed by MediaStorage: path, size in MB,
 * creation date and time texts, duration text and millis, and the list selection flag. Lists sort
 * newest first (by last-modified time).
 */
public class LocalMediaFile implements Comparable<LocalMediaFile> {

    private String filePath;
    private double size;
    private String createdDate;
    private String createdTime;
    /**
     * The duration text and durationInMillis are stored separately, so setting one does not update
     * the other.
     */
    private String duration;
    private long durationInMillis;
    /**
     * Sort key in ms; two files with the same value compare as equal.
     */
    private long timeStampInMillis;
    private LocalMediaFileType localMediaFileType;
    private boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public void setTimeStampInMillis(long timeStampInMillis) {
        this.timeStampInMillis = timeStampInMillis;
    }

    public LocalMediaFileType getLocalMediaFileType() {
        return localMediaFileType;
    }

    public void setLocalMediaFileType(LocalMediaFileType localMediaFileType) {
        this.localMediaFileType = localMediaFileType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(LocalMediaFile other) {
        // The arguments are swapped against Long.compare(this, other), which reverses the order:
        // with this at 2000 and other at 1000, compare(1000, 2000) is negative, so the 2000 file
        // sorts first.
        return Long.compare(other.timeStampInMillis, timeStampInMillis);
    }
}
