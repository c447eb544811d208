package com.lanravik.crbt2.models;

public class CharityTo {

    private int id;
    private String pictureUrl;
    private String url;
    private boolean first;

    public int getId() {
        return id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFirst() {
        return first;
    }
}
