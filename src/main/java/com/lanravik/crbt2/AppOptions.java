/*
 * Static helpers that keep the app's state in an ActiveAndroid database and a few files. init must
 * run first: it initializes ActiveAndroid and makes sure one TblProfile row and one TblSDK row
 * exist, and most methods here read that row with get(0) or executeSingle. Server settings, sync
 * flags and scores live on the TblSDK row, while the user's score and activation live on
 * TblProfile. Activation is also copied into a one-byte file under the root directory. Ad, charity
 * and notification lists are merged into their tables, and file downloads are tracked through
 * findUndownloadedFile and setFileDonwloaded. getAdToShow picks an ad, and one static MediaPlayer
 * plays audio.
 */
package com.lanravik.crbt2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.dbModels.TblAdLog;
import com.lanravik.crbt2.dbModels.TblCharity;
import com.lanravik.crbt2.dbModels.TblNotification;
import com.lanravik.crbt2.dbModels.TblPersonCallLog;
import com.lanravik.crbt2.dbModels.TblProfile;
import com.lanravik.crbt2.dbModels.TblSDK;
import com.lanravik.crbt2.models.AdLogTo;
import com.lanravik.crbt2.models.AdTo;
import com.lanravik.crbt2.models.CharityTo;
import com.lanravik.crbt2.models.ContentsTo;
import com.lanravik.crbt2.models.NotificationTo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppOptions {
    /**
     * Shared by playSong and stopSong. It stays null until a player is created, so stopSong before
     * that only logs the exception it catches.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * The order matters: ActiveAndroid must be initialized before initDB can query, and the root
     * directory must exist before initActivationFile creates a file inside it.
     */
    public static void init(Context applicationContext){
        ActiveAndroid.initialize(applicationContext);
        initDB();
        initDirectories();
        initActivationFile();
    }

    /**
     * mkdir creates only the last path element and returns false without throwing, so the parent
     * of ROOT_FILE_DIRECTORY must already exist.
     */
    private static void initDirectories() {
        File rootDir = new File(Constants.ROOT_FILE_DIRECTORY);
        if(!rootDir.exists())
            rootDir.mkdir();
    }

    /**
     * Creates the player lazily, on the voice-call stream, only when none exists yet.
     */
    private static void initMediaPlayer() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Inserts a default row only when the table is empty, so the get(0) reads elsewhere have a row
     * to return. A second call adds nothing.
     */
    private static void initDB() {
        if(new Select().from(TblProfile.class).execute().size() == 0)
            new TblProfile().save();//Save once for upcoming purposes

        if(new Select().from(TblSDK.class).execute().size() == 0)
            new TblSDK().save();//Save once for upcoming purposes
    }

    /**
     * Leaves an empty file when it is missing, and creation failures are only logged. An empty
     * file makes readBoolean hit end-of-file in isUserDeactivatedBefore, which then answers false.
     */
    private static void initActivationFile() {
        File activationFile = new File(Constants.ROOT_FILE_DIRECTORY + "/activation.txt");
        if(!activationFile.exists())
            try {
                activationFile.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * FileOutputStream truncates the file, so afterwards it holds exactly one byte: 1 for true, 0
     * for false. IO failures are logged and leave the file as it was or truncated.
     */
    private static void writeActivationStatusOnFile(boolean activation) {
        initActivationFile();
        File activationFile = new File(Constants.ROOT_FILE_DIRECTORY + "/activation.txt");

        FileOutputStream out;
        DataOutputStream dos;
        try {
            out = new FileOutputStream(activationFile);
            dos = new DataOutputStream(out);

            //write
            out.write("".getBytes());
            // DataOutputStream has no buffer, so the byte reaches the file here. Closing out
            // before dos therefore loses nothing.
            dos.writeBoolean(activation);

            out.close();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when the file exists and its first byte reads as false, for example after
     * setUserActive(false). A missing, empty or unreadable file, or a byte of 1, gives false.
     */
    public static boolean isUserDeactivatedBefore() {
        boolean active = false;
        File activationFile = new File(Constants.ROOT_FILE_DIRECTORY + "/activation.txt");

        if(activationFile.exists())
        {
            FileInputStream in = null;
            DataInputStream dis;
            try {
                in = new FileInputStream(activationFile);
                dis = new DataInputStream(in);

                //read
                active = dis.readBoolean();

                in.close();
                dis.close();

                if(!active)
                    return true;
            }catch (Exception e){
                e.printStackTrace();
                // On a read failure the underlying stream is closed here. dis wraps that same
                // stream, so it needs no separate close.
                if (in != null)
                    try { in.close(); } catch (IOException ignored) {}
            }
        }
        return false;
    }
    /**
     * Writes the flag as 1 or 0 to the profile row, then mirrors it into the activation file, so
     * the two stay in step when both writes succeed.
     */
    public static void setUserActive(boolean userActive) {
        TblProfile tblProfile = (TblProfile) new Select().from(TblProfile.class).execute().get(0);
        tblProfile.setActive(userActive ? 1 : 0);
        tblProfile.save();

        writeActivationStatusOnFile(userActive);
    }
    /**
     * Reads only the database row, not the activation file.
     */
    public static boolean isUserActive() {
        TblProfile tblProfile = (TblProfile) new Select().from(TblProfile.class).execute().get(0);
        return tblProfile.isActive() == 1;
    }

    /**
     * Like the getters and setters below, this uses execute().get(0), which throws
     * IndexOutOfBoundsException if the TblSDK row is missing, for example before init has run.
     */
    public static int getSoftwareId(){
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.getSoftwareId();
    }

    public static void setSoftwareId(int softwareId){
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setSoftwareId(softwareId);
        sdk.save();
    }

    /**
     * Checks only the first character: "+123" and "0123" pass, "123" fails, and null fails. Length
     * and digits are not examined.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        try {
            if (phoneNumber != null && (phoneNumber.startsWith("+") || phoneNumber.startsWith("0")))
                return true;
        } catch (Exception e){}

        return false;
    }

    /**
     * This method and the set/is pairs after it each load the TblSDK row, change or read one flag,
     * and setters save the whole row.
     */
    public static void setNeedUpdateProfile(boolean needUpdate) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedUpdateProfile(needUpdate);
        sdk.save();
    }
    public static boolean isNeedUpdateProfile() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.isNeedUpdateProfile();
    }

    public static void setNeedUpdateNotifications(boolean needUpdate) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedUpdateNotifications(needUpdate);
        sdk.save();
    }

    public static boolean isNeedUpdateNotifications() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.isNeedUpdateNotifications();
    }

    public static void setNeedUpdateAds(boolean needUpdate) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedUpdateAds(needUpdate);
        sdk.save();
    }
    public static boolean isNeedUpdateAds() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedUpdateAds();
    }

    /**
     * The flag is stored in the needDownloadAds column, although findUndownloadedFile covers
     * charity images too.
     */
    public static void setNeedDownloadFiles(boolean needDownloadAds) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedDownloadAds(needDownloadAds);
        sdk.save();
    }
    public static boolean isNeedDownloadFiles() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedDownloadAds();
    }

    public static void setNeedSendAdLogs(boolean needSendAdLogs) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedSendLogs(needSendAdLogs);
        sdk.save();
    }
    public static boolean isNeedSendAdLogs() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedSendLogs();
    }

    /**
     * This setter and isNeedSendActivation share the needSetActivation column.
     */
    public static void setNeedSetActivation(boolean needSendActivation) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedSetActivation(needSendActivation);
        sdk.save();
    }
    public static boolean isNeedSendActivation() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedSetActivation();
    }

    public static boolean isNeedSendPersonCallLog() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedSendPersonCalls();
    }
    public static void setNeedSendPersonCallLog(boolean needSendPersonCallLog) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedSendPersonCalls(needSendPersonCallLog);
        sdk.save();
    }

    public static boolean isNeedUpdateCharities() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedUpdateCharities();
    }

    public static void setNeedUpdateCharities(boolean needUpdateCharities) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedUpdateCharities(needUpdateCharities);
        sdk.save();
    }

    public static void setNeedUpdateContents(boolean needUpdateContents) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedUpdateContents(needUpdateContents);
        sdk.save();
    }

    public static boolean isNeedUpdateContents() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedUpdateContents();
    }

    public static void setNeedSendNotificationLogs(boolean needSendNotificationLogs) {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);

        sdk.setNeedSendNotificationLogs(needSendNotificationLogs);
        sdk.save();
    }

    public static boolean isNeedSendNotificationLogs() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.isNeedSendNotificationLogs();
    }

    /**
     * This value and the other text, link and score values below are written by setContents.
     */
    public static String getAboutUsText(){
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getAboutUs();
    }

    public static String getActivationText(){
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getActivationText();
    }

    /**
     * Holds the adDelay value that setContents copies from the server contents.
     */
    public static int getPlayAdInterval() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getPlayAdInterval();
    }

    public static int getCallScore() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getCallScore();
    }
    public static int getVideoScore() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getVideoScore();
    }
    public static int getClickScore() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getClickScore();
    }

    /**
     * Adds to the stored score, so a negative argument lowers it: a score of 10 with
     * increaseScore(5) becomes 15. getProfile returns null when no row exists, which makes this
     * throw.
     */
    public static void increaseScore(int score) {
        TblProfile profile = getProfile();
        profile.setScore(profile.getScore()+score);
        profile.save();
    }

    public static String getAppUrl() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getAppUrl();
    }

    public static String getTelegramLink() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getTelegram();
    }
    public static String getEmailLink() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getEmail();
    }


    public static long getUpdateServerInterval() {
        TblSDK tblSDK = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return tblSDK.getUpdateDelay();
    }

    public static String getFcmToken(){
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.getFcmToken();
    }

    public static void setFcmToken(String fcmToken){
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        sdk.setFcmToken(fcmToken);
        sdk.save();
    }

    /**
     * executeSingle returns the first row or null, unlike the get(0) reads, which throw on an
     * empty table.
     */
    public static TblProfile getProfile() {
        TblProfile profile = new Select().from(TblProfile.class).executeSingle();
        return profile;
    }

    /**
     * Copies every server content field onto the TblSDK row and saves it once. Some names differ
     * between the two: adDelay becomes playAdInterval, and getGetAwards becomes awards.
     */
    public static void setContents(ContentsTo contents){
        TblSDK sdk = new Select().from(TblSDK.class).executeSingle();

        sdk.setUpdateDelay(contents.getUpdateDelay());
        sdk.setPlayAdInterval(contents.getAdDelay());
        sdk.setActivationText(contents.getActivationText());
        sdk.setAboutUs(contents.getAboutUs());
        sdk.setAwards(contents.getGetAwards());
        sdk.setClickScore(contents.getClickScore());
        sdk.setVideoScore(contents.getVideoScore());
        sdk.setCallScore(contents.getCallScore());
        sdk.setTelegram(contents.getTelegram());
        sdk.setEmail(contents.getEmail());
        sdk.setAppUrl(contents.getAppUrl());

        sdk.save();
    }

    public static long getLastPlayedAdTime() {
        TblSDK sdk = (TblSDK) new Select().from(TblSDK.class).execute().get(0);
        return sdk.getLastPlayedAdTime();
    }
    public static void setLastPlayedAdTime(long playedTime) {
        TblSDK sdk = new Select().from(TblSDK.class).executeSingle();
        sdk.setLastPlayedAdTime(playedTime);
        sdk.save();
    }

    /**
     * Deletes stored ads that are absent from the server list first, then inserts ads whose ID was
     * not stored. Stored ads that are still present are left untouched, so changed server fields
     * are not applied to them. Example: stored {1,2} and incoming {2,3} delete 1, insert 3 and
     * keep 2.
     */
    public static void updateAds(ArrayList<AdTo> ads) {
        List<TblAd> dbAds = new Select().from(TblAd.class).execute();
        deleteExpiredAds(ads);

        for (AdTo ad : ads){
            boolean save = true;
            for (TblAd dbAd: dbAds) {
                if(dbAd.getAdID() == ad.getID()) {
                    save = false;
                    break;
                }
            }
            if(save){//Need to save in DB
                TblAd tblAd = new TblAd();
                tblAd.fromGson(ad);
                tblAd.save();
            }
        }
    }

    /**
     * Before removing each row it deletes that ad's downloaded image and song files, so no file
     * stays without its row.
     */
    private static void deleteExpiredAds(ArrayList<AdTo> ads) {
        List<TblAd> dbAds = new Select().from(TblAd.class).execute();

        for (TblAd dbAd : dbAds){
            boolean delete = true;
            for (AdTo ad : ads){
                if(dbAd.getAdID() == ad.getID()) {
                    delete = false;
                    break;
                }
            }
            if(delete){//Need to delete from db
                deleteDownloadedFile(dbAd.getImagePath());
                deleteDownloadedFile(dbAd.getSongPath());
                dbAd.delete();
            }
        }
    }

    /**
     * Returns the first URL still to fetch, or null when everything is downloaded. For each ad the
     * image is checked before the song, then charities whose imagePath is null or empty. Once
     * setFileDonwloaded records a URL, the next call moves on to the next one.
     */
    public static String findUndownloadedFile() { //try ads first
        List<TblAd> dbAds = new Select().from(TblAd.class).execute();

        for (TblAd ad : dbAds){
            if(!ad.isImageDownloaded())
                return ad.getImageUrl();
            if(!ad.isSongDownloaded())
                return ad.getSongUrl();
        }

        List<TblCharity> dbCharities = new Select().from(TblCharity.class).execute();

        for(TblCharity charity : dbCharities){
            if(charity.getImagePath() == null || charity.getImagePath().length() == 0)
                return charity.getPictureUrl();
        }

        return null;
    }

    /**
     * A null path means the file was never downloaded. The result of delete is ignored.
     */
    public static void deleteDownloadedFile(String filePath) {
        if(filePath == null) //never downloaded
            return;
        File file = new File(filePath);
        if(file.exists())
            file.delete();
    }

    /**
     * Matches the URL case-insensitively against every ad and every charity, so a URL shared by
     * several rows marks all of them. If one ad's song URL and image URL are equal, only the song
     * is marked, because of the else-if.
     */
    public static void setFileDonwloaded(String fileUrl, String filePath) {
        List<TblAd> dbAds = new Select().from(TblAd.class).execute();

        for (TblAd ad : dbAds){
            if(ad.getSongUrl().equalsIgnoreCase(fileUrl)){
                ad.setSongDownloaded(true);
                ad.setSongPath(filePath);
                ad.save();
            } else if(ad.getImageUrl().equalsIgnoreCase(fileUrl)){
                ad.setImageDownloaded(true);
                ad.setImagePath(filePath);
                ad.save();
            }
        }

        List<TblCharity> dbCharities = new Select().from(TblCharity.class).execute();

        for(TblCharity charity : dbCharities){
            if(charity.getPictureUrl().equalsIgnoreCase(fileUrl)){
                charity.setImagePath(filePath);
                charity.save();
            }
        }

    }

    /**
     * Selects in three tiers, each one tried only when the one before finds nothing: unplayed ads
     * with priority > 0, lowest priority first; then a random ad played fewer than ppd times; then
     * a random ad with ppd = 0. Every tier needs both files downloaded and the current hour inside
     * starttime..endtime. For example, at hour 14 an ad with window 8..20 qualifies, but one with
     * window 15..20 does not. playedTimes is not changed here.
     */
    public static TblAd getAdToShow() {
        int adAllowedTime = getTimeMilliSecHour(System.currentTimeMillis());

        // In SQLite, LENGTH(NULL) is NULL and the comparison is not true, so ads with a null path
        // are excluded along with ads whose path is empty.
        TblAd tblAd = new Select().from(TblAd.class).where("priority > 0")
                .and("playedTimes = 0")
                .and("LENGTH(imagePath) > 0")
                .and("LENGTH(songPath) > 0")
                .and("starttime <= " + adAllowedTime)
                .and("endtime >= " + adAllowedTime)
                .orderBy("priority ASC").executeSingle();

        if(tblAd == null)
             tblAd = new Select().from(TblAd.class).where("ppd > playedTimes")
                     .and("LENGTH(imagePath) > 0")
                     .and("LENGTH(songPath) > 0")
                     .and("starttime <= " + adAllowedTime)
                     .and("endtime >= " + adAllowedTime)
                     .orderBy("RANDOM()").executeSingle();

        if (tblAd == null)
            tblAd = new Select().from(TblAd.class).where("ppd = 0")
                    .and("LENGTH(imagePath) > 0")
                    .and("LENGTH(songPath) > 0")
                    .and("starttime <= " + adAllowedTime)
                    .and("endtime >= " + adAllowedTime)
                    .orderBy("RANDOM()").executeSingle();

        return tblAd;
    }

    /**
     * Keeps one log row per adID, created on the first event. The click and video counters below
     * follow the same pattern.
     */
    public static void increamentAdHeard(TblAd ad) {
        TblAdLog log = new Select().from(TblAdLog.class).where("adID = ?", ad.getAdID()).executeSingle();

        if(log == null){
            log = new TblAdLog();
            log.setAdID(ad.getAdID());
        }

        log.setHeard(log.getHeard()+1);
        log.save();
    }
    public static void increamentAdClick(TblAd ad) {
        TblAdLog log = new Select().from(TblAdLog.class).where("adID = ?", ad.getAdID()).executeSingle();

        if(log == null) {
            log = new TblAdLog();
            log.setAdID(ad.getAdID());
        }

        log.setClick(log.getClick()+1);
        log.save();
    }
    public static void increamentAdVideo(TblAd ad) {
        TblAdLog log = new Select().from(TblAdLog.class).where("adID = ?", ad.getAdID()).executeSingle();

        if(log == null) {
            log = new TblAdLog();
            log.setAdID(ad.getAdID());
        }

        log.setVideo(log.getVideo()+1);
        log.save();
    }

    /**
     * Keeps one row per day, keyed by local midnight in milliseconds. The first call of the day
     * sets startTime to the current hour, and later calls move endTime. Example: calls at 09:10
     * and 17:40 give startTime 9, endTime 17 and calls 2.
     */
    public static void addPersonCall(boolean isAdCalling) {
        Date zeroHour = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(zeroHour);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);//ZEROHOUR
        TblPersonCallLog log = new Select().from(TblPersonCallLog.class).where("date = ?", calendar.getTimeInMillis()).executeSingle();

        if(log == null){
            log = new TblPersonCallLog();
            log.setDate(calendar.getTimeInMillis());
            log.setStartTime(currentHour);
        } else {
            log.setEndTime(currentHour);
        }

        log.setCalls(log.getCalls()+1);
        if(isAdCalling)
            log.setAdCalls(log.getAdCalls()+1);

        log.save();
    }

    /**
     * Returns the first row with selected = 1, or null if there is none.
     */
    public static TblAd getSelectedAd() {
        TblAd selectedAd = new Select().from(TblAd.class).where("selected = 1").executeSingle();
        return selectedAd;
    }
    public static TblAd getAd(int adId) {
        TblAd ad = new Select().from(TblAd.class).where("adID = ?", adId).executeSingle();
        return ad;
    }

    public static List<TblAdLog> getAdLogs() {
        List<TblAdLog> logs = new Select().from(TblAdLog.class).execute();
        return logs;
    }

    /**
     * Deletes logs only for the ad IDs that were sent. The no-argument overload below clears every
     * log.
     */
    public static void deleteAdLogs(ArrayList<AdLogTo> sendedLogs) {
        for (AdLogTo log : sendedLogs)
            new Delete().from(TblAdLog.class).where("adID = ?", log.getId()).execute();
    }

    /**
     * A null incoming list counts as empty, so every stored notification is then deleted.
     * dbNotifications is read before new rows are saved, so rows inserted here are never checked
     * for deletion. Notifications that are kept keep their showed flag.
     */
    public static void updateNotifications(ArrayList<NotificationTo> notifications) {
        List<TblNotification> dbNotifications = new Select().from(TblNotification.class).execute();
        if(dbNotifications == null)
            dbNotifications = new ArrayList<>();
        if(notifications == null)
            notifications = new ArrayList<>();

        for (NotificationTo notification : notifications) { //let's check inserted notifications
            boolean save = true;

            for (TblNotification dbNotification : dbNotifications)
                if(dbNotification.getNotificationId() == notification.getId()) //Already exist
                    save = false;

            if(save) //This is new notification
                saveNotification(notification);
        }

        for (TblNotification dbNotification : dbNotifications){
            boolean delete = true;

            for (NotificationTo notification : notifications) { //let's check deleted notifications
                if (dbNotification.getNotificationId() == notification.getId()) //There is no change in this notification
                    delete = false;
            }

            if(delete) //Notification was deleted
                dbNotification.delete();
        }
    }

    public static TblNotification getNotificationToShow() {
        TblNotification notification = new Select().from(TblNotification.class).where("showed = 0").executeSingle();
        return notification;
    }

    /**
     * Changes nothing when the notification is unknown or already shown.
     */
    public static void setNotificationShowed(int notificationId) {
        TblNotification notification = new Select().from(TblNotification.class).where("notificationId = ?", notificationId).and("showed = 0").executeSingle();

        if(notification != null) {
            notification.setShowed(1);
            notification.save();
        }
    }

    public static List<TblNotification> getShowedNotifications() {
        List<TblNotification> notifications = new Select().from(TblNotification.class).where("showed = 1").execute();
        return notifications;
    }

    private static void saveNotification(NotificationTo notification) {
        TblNotification tblNotification = new TblNotification();
        tblNotification.setNotificationId(notification.getId());
        tblNotification.setText(notification.getText());
        tblNotification.setStartTime(notification.getStartTime());
        tblNotification.setEndTime(notification.getEndTime());
        tblNotification.setType(notification.getType());
        tblNotification.setUrl(notification.getUrl());

        tblNotification.save();
    }

    public static void deleteAdLogs() {
        new Delete().from(TblAdLog.class).execute();
    }

    /**
     * Deletes stored charities that are absent from the incoming list, then inserts those whose
     * charityID is not stored yet. The ordering in the query does not affect the result.
     */
    public static void saveCharities(ArrayList<CharityTo> charities) {
        List<TblCharity> dbCharities = new Select().from(TblCharity.class).orderBy("first DESC").execute();

        for (TblCharity dbCharity : dbCharities) {
            boolean delete = true;
            for (CharityTo charity : charities) {
                if(dbCharity.getCharityID() == charity.getId()) {
                    delete = false;
                    break;
                }
            }

            if(delete)
                dbCharity.delete();
        }

        for (CharityTo charity : charities) { //let's check inserted charities
            if(!charityAlreadyExist(charity)){ //This is new charity
                TblCharity tblCharity = new TblCharity();
                tblCharity.fromGson(charity);
                tblCharity.save();
            }
        }
    }

    /**
     * Queries the table again, so a charity inserted earlier in the same loop counts as existing.
     */
    private static boolean charityAlreadyExist(CharityTo charity) {
        TblCharity dbCharity = new Select().from(TblCharity.class).where("charityID = ?", charity.getId()).executeSingle();

        return dbCharity != null;
    }

    /**
     * Ordered by the first column, descending.
     */
    public static List<TblCharity> getCharities() {
        return new Select().from(TblCharity.class).orderBy("first DESC").execute();
    }

    /**
     * A new player on the voice-call stream, prepared synchronously and played at 80% volume on
     * both channels; the previous player is released. Failures are only logged.
     */
    public static void playSong(String songPath){
        // Releasing the old player before replacing it frees its native resources. prepare blocks
        // until the file is ready.
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.setVolume(0.8f, 0.8f);
            mediaPlayer.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The player is only stopped, not released. The next playSong releases it.
     */
    public static void stopSong() {
        try {
            mediaPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * From API 23, fires exactly even in Doze. On API 21–22 it uses setExact. Below 21 it uses
     * set, which the platform treats as inexact from API 19.
     */
    public static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    pendingIntent);
    }

    /**
     * Reads System.currentTimeMillis() and returns its hour of day, 0–23, at the fixed GMT+04:30
     * offset. Example: 10:00 UTC becomes 14:30, so it returns 14.
     */
    public static int getTimeMilliSecHour( long timeMilliSec){
        Date dateUTC = new Date(System.currentTimeMillis());
        TimeZone timeZone = TimeZone.getTimeZone("GMT+04:30");
        if (timeZone.inDaylightTime(dateUTC))
            dateUTC.setTime(dateUTC.getTime() + 3600000);
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(dateUTC);
        return cal.get(Calendar.HOUR_OF_DAY);
    }
}
