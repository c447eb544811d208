/*
 * ActiveAndroid model for the AdLogs table; each row holds an ad ID and three int counters named
 * heard, click and video. The class only stores and exposes these values, and any counting or
 * saving happens in the code that uses it.
 */
package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AdLogs")
public class TblAdLog extends Model {

    @Column(name = "adID")
    private int adID;
    @Column(name = "heard")
    private int heard;
    @Column(name = "click")
    private int click;
    @Column(name = "video")
    private int video;

    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public int getHeard() {
        return heard;
    }

    public void setHeard(int heard) {
        this.heard = heard;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }
}
