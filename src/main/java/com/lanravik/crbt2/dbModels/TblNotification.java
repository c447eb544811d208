package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid row of a notification from the server.
 */
@Table(name = "Notifications")
public class TblNotification extends Model {

    @Column(name = "notificationId")
    private int notificationId;
    @Column(name = "text")
    private String text;
    @Column(name = "startTime")
    private String startTime;
    @Column(name = "endTime")
    private String endTime;
    @Column(name = "type")
    private int type;
    /**
     * 0 until shown, then 1.
     */
    @Column(name = "showed")
    private int showed = 0;
    /**
     * Opened when the notification is tapped; none when empty.
     */
    @Column(name = "url")
    private String url;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShowed(int showed) {
        this.showed = showed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
