/*
 * ActiveAndroid model mapped to the Ads table, where each annotated field becomes the named
 * column. Server data arrives through fromGson, which fills only the id, priority, ppd, start and
 * end times and the three URLs. Download flags, local file paths, play count and selection are
 * local state changed only through their own setters. Nothing here writes to the database; saving
 * is left to the inherited Model methods called by other code.
 */
package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lanravik.crbt2.models.AdTo;

@Table(name = "Ads")
public class TblAd extends Model {

    @Column(name = "adID")
    private int adID;
    @Column(name = "priority")
    private int priority;
    @Column(name = "ppd")
    private int ppd;
    @Column(name = "starttime")
    private int startTime;
    @Column(name = "endtime")
    private int endTime;
    @Column(name = "url")
    private String url;
    @Column(name = "imageurl")
    private String imageUrl;
    @Column(name = "songurl")
    private String songUrl;
    @Column(name = "songPath")
    private String songPath;
    @Column(name = "imagePath")
    private String imagePath;
    /**
     * Both download flags start false on a new row, so a fresh ad counts as not yet fetched until
     * a setter marks it.
     */
    @Column(name = "imageDownloaded")
    private boolean imageDownloaded = false;
    @Column(name = "songDownloaded")
    private boolean songDownloaded = false;
    @Column(name = "playedTimes")
    private int playedTimes;
    /**
     * Stored as an int rather than a boolean, and it defaults to 0.
     */
    @Column(name = "selected")
    private int selected = 0;


    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPpd() {
        return ppd;
    }

    public void setPpd(int ppd) {
        this.ppd = ppd;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public boolean isImageDownloaded() {
        return imageDownloaded;
    }

    public void setImageDownloaded(boolean imageDownloaded) {
        this.imageDownloaded = imageDownloaded;
    }

    public boolean isSongDownloaded() {
        return songDownloaded;
    }

    public void setSongDownloaded(boolean songDownloaded) {
        this.songDownloaded = songDownloaded;
    }

    public int getPlayedTimes() {
        return playedTimes;
    }

    public void setPlayedTimes(int playedTimes) {
        this.playedTimes = playedTimes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    /**
     * Returns the int column, not a boolean, even though the name starts with is; callers compare
     * the value themselves.
     */
    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Copies the eight server-side fields from an AdTo onto this row. It leaves the download
     * flags, paths, playedTimes and selected alone, so calling it again on an existing row
     * refreshes the ad data without losing its local progress. The row still has to be saved
     * separately.
     */
    public void fromGson(AdTo ad) {
        this.adID = ad.getID();
        this.priority = ad.getPriority();
        this.ppd = ad.getPpd();
        this.startTime = ad.getStartTime();
        this.endTime = ad.getEndTime();
        this.url = ad.getUrl();
        this.songUrl = ad.getSongUrl();
        this.imageUrl = ad.getImageUrl();
    }
}
