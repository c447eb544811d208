/*
 * ActiveAndroid model for the table named SKD, holding a set of need flags, server-provided texts,
 * ad timing values, contact links, score weights and a push token. Field initializers give a newly
 * constructed instance its defaults: software id 3, a play interval of 30, an update delay of 24
 * and scores of 5, 10 and 1. The need flags start false, as Java booleans do. Every member after
 * the fields is a plain getter or setter with no checks, so callers must keep any range or null
 * rules themselves.
 */
package com.lanravik.crbt2.dbModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SKD")
public class TblSDK extends Model {

    /**
     * A new instance starts with software id 3 unless setSoftwareId replaces it.
     */
    @Column(name = "softwareId")
    private int softwareId = 3;
    /**
     * Each need flag is a plain boolean with no initializer, so it stays false until its setter
     * runs.
     */
    @Column(name = "needDownloadAds")
    private boolean needDownloadAds;
    @Column(name = "needSendLogs")
    private boolean needSendLogs;
    @Column(name = "needSendPersonCalls")
    private boolean needSendPersonCalls;
    @Column(name = "needSendNotificationLogs")
    private boolean needSendNotificationLogs;
    @Column(name = "needSetActivation")
    private boolean needSetActivation;
    @Column(name = "needUpdateAds")
    private boolean needUpdateAds;
    @Column(name = "needUpdateCharities")
    private boolean needUpdateCharities;
    @Column(name = "needUpdateContents")
    private boolean needUpdateContents;
    @Column(name = "needUpdateNotifications")
    private boolean needUpdateNotifications;
    @Column(name = "needUpdateProfile")
    private boolean needUpdateProfile;
    /**
     * The three text fields have no initializer and are null on a new instance until they are set.
     */
    @Column(name = "aboutUs")
    private String aboutUs;
    @Column(name = "activationText")
    private String activationText;
    @Column(name = "awards")
    private String awards;
    /**
     * Kept as a long, unlike the int interval fields; the class attaches no unit and never
     * compares it with playAdInterval.
     */
    @Column(name = "lastPlayedAdTime")
    private long lastPlayedAdTime;
    /**
     * Defaults to 30, and updateDelay to 24. The class never converts or validates these numbers,
     * so the code that reads them decides their units.
     */
    @Column(name = "playAdInterval")
    private int playAdInterval = 30;
    @Column(name = "updateDelay")
    private int updateDelay = 24;
    /**
     * Unlike the contact links, appUrl has no initializer and stays null until it is set.
     */
    @Column(name = "appurl")
    private String appUrl;
    /**
     * Both contact links have built-in defaults, so a new instance holds non-null values before
     * any server data replaces them.
     */
    @Column(name = "telegram")
    private String telegram = "https://telegram.me/ExampleChannel";
    @Column(name = "email")
    private String email = "info@mail.example";
    /**
     * The score defaults are clickScore 5, videoScore 10 and callScore 1, all plain ints that this
     * class never combines.
     */
    @Column(name = "clickScore")
    private int clickScore = 5;
    @Column(name = "videoScore")
    private int videoScore = 10;
    @Column(name = "callScore")
    private int callScore = 1;
    /**
     * Starts as an empty string rather than null, so a new instance can be read and compared
     * without a null check.
     */
    @Column(name = "fcmToken")
    private String fcmToken = "";

    public int getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(int softwareId) {
        this.softwareId = softwareId;
    }


    public boolean isNeedDownloadAds() {
        return needDownloadAds;
    }

    public void setNeedDownloadAds(boolean needDownloadAds) {
        this.needDownloadAds = needDownloadAds;
    }

    public boolean isNeedSendLogs() {
        return needSendLogs;
    }

    public void setNeedSendLogs(boolean needSendLogs) {
        this.needSendLogs = needSendLogs;
    }

    public boolean isNeedSendPersonCalls() {
        return needSendPersonCalls;
    }

    public void setNeedSendPersonCalls(boolean needSendPersonCalls) {
        this.needSendPersonCalls = needSendPersonCalls;
    }

    public boolean isNeedSetActivation() {
        return needSetActivation;
    }

    public void setNeedSetActivation(boolean needSetActivation) {
        this.needSetActivation = needSetActivation;
    }

    public boolean isNeedUpdateAds() {
        return needUpdateAds;
    }

    public void setNeedUpdateAds(boolean needUpdateAds) {
        this.needUpdateAds = needUpdateAds;
    }

    public boolean isNeedUpdateCharities() {
        return needUpdateCharities;
    }

    public void setNeedUpdateCharities(boolean needUpdateCharities) {
        this.needUpdateCharities = needUpdateCharities;
    }

    public boolean isNeedUpdateContents() {
        return needUpdateContents;
    }

    public void setNeedUpdateContents(boolean needUpdateContents) {
        this.needUpdateContents = needUpdateContents;
    }

    public boolean isNeedUpdateNotifications() {
        return needUpdateNotifications;
    }

    public void setNeedUpdateNotifications(boolean needUpdateNotifications) {
        this.needUpdateNotifications = needUpdateNotifications;
    }

    public boolean isNeedUpdateProfile() {
        return needUpdateProfile;
    }

    public void setNeedUpdateProfile(boolean needUpdateProfile) {
        this.needUpdateProfile = needUpdateProfile;
    }

    public boolean isNeedSendNotificationLogs() {
        return needSendNotificationLogs;
    }

    public void setNeedSendNotificationLogs(boolean needSendNotificationLogs) {
        this.needSendNotificationLogs = needSendNotificationLogs;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public String getActivationText() {
        return activationText;
    }

    public void setActivationText(String activationText) {
        this.activationText = activationText;
    }

    public String getAwards() {
        return awards;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public long getLastPlayedAdTime() {
        return lastPlayedAdTime;
    }

    /**
     * Stores the value exactly as given; nothing here checks that it moves forward.
     */
    public void setLastPlayedAdTime(long lastPlayedAdTime) {
        this.lastPlayedAdTime = lastPlayedAdTime;
    }

    public int getPlayAdInterval() {
        return playAdInterval;
    }

    public void setPlayAdInterval(int playAdInterval) {
        this.playAdInterval = playAdInterval;
    }

    public int getUpdateDelay() {
        return updateDelay;
    }

    /**
     * Accepts any int, including zero or a negative value, with no check.
     */
    public void setUpdateDelay(int updateDelay) {
        this.updateDelay = updateDelay;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getTelegram() {
        return telegram;
    }

    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getClickScore() {
        return clickScore;
    }

    public void setClickScore(int clickScore) {
        this.clickScore = clickScore;
    }

    public int getVideoScore() {
        return videoScore;
    }

    public void setVideoScore(int videoScore) {
        this.videoScore = videoScore;
    }

    public int getCallScore() {
        return callScore;
    }

    public void setCallScore(int callScore) {
        this.callScore = callScore;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    /**
     * Accepts null, which would undo the empty-string default.
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
