package com.lanravik.crbt2.models;

/**
 * An ad as the server sends it; startTime and endTime are the hours (0-23) of its window.
 */
public class AdTo {

    private int id;
    private int priority;
    private int ppd;
    private int startTime;
    private int endTime;
    private String url;
    private String imageUrl;
    private String songUrl;

    public int getID() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getPpd() {
        return ppd;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSongUrl() {
        return songUrl;
    }
}
