package com.lanravik.crbt2.models;

public class NotificationTo {

    private int id;
    private String text;
    private String startTime;
    private String endTime;
    private int type;
    private String url;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
