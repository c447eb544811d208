package com.lanravik.crbt2.models;

/**
 * A shown notification reported to the server.
 */
public class ShowedNotificationTo {

    private int id;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
