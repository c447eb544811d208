package com.lanravik.crbt2.models;

public class LinkTo {

    private String url;

    public String getUrl() {
        return url;
    }
}
