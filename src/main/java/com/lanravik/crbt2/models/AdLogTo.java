package com.lanravik.crbt2.models;

/**
 * One ad's counters sent to the server, which answers with the entries it accepted.
 */
public class AdLogTo {

    private int id;
    private int heard;
    private int click;
    private int video;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHeard(int heard) {
        this.heard = heard;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public void setVideo(int video) {
        this.video = video;
    }
}
