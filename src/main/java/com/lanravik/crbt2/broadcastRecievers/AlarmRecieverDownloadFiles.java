/*
 * Downloads pending files one at a time, with each run of onReceive handling a single URL. It
 * clears the needs-download flag, asks AppOptions for a file not yet downloaded, fetches it
 * asynchronously through RestManager and streams the body to a file under
 * Constants.ROOT_FILE_DIRECTORY. A saved file is recorded with AppOptions, and the receiver then
 * re-arms itself after DOWNLOAD_NEXT_FILE_INTERVAL to take the next URL. A failed fetch or write
 * re-arms it after RETRY_INTERVAL with a raised retry count; once MAX_RETRY_TIME is reached it
 * sets the flag back to true instead. The fields are filled in onReceive and read later by the
 * network callbacks.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverDownloadFiles extends WakefulBroadcastReceiver {


    Context context;
    String unDownloadedFileUrl;
    /**
     * Attempt count carried between alarms in the "retryTime" intent extra; 0 for a first attempt.
     */
    private int retryTime = 0;
    RestManager restManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        retryTime = intent.getIntExtra("retryTime", 0);
        restManager = new RestManager(context);
        AppOptions.init(context);
        AppOptions.setNeedDownloadFiles(false);
        unDownloadedFileUrl = AppOptions.findUndownloadedFile();
        TextLog.log("Try " + retryTime + "=> Start " + getClass().getSimpleName() + "   Url = " + unDownloadedFileUrl);
        // A null URL means nothing is left to fetch, so no request is made and no further alarm is
        // set, which ends the chain.
        if (unDownloadedFileUrl != null) {
            downloadFile();
        }
    }

    private void downloadFile() {
        restManager.downloadFile(unDownloadedFileUrl).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    TextLog.log("Downloaded " + unDownloadedFileUrl + " Successfully");
                    String filePath = writeResponseBodyToDisk(response.body());
                    // writeResponseBodyToDisk returns null on an I/O failure, so a null or empty
                    // path counts as a failed download and takes the retry path.
                    if (filePath != null && filePath.length() > 0) {
                        AppOptions.setFileDonwloaded(unDownloadedFileUrl, filePath);
                        downloadNextFile();
                    } else {
                        TextLog.log("Downloaded " + unDownloadedFileUrl + " UnSuccessfully");
                        retryDownloadFileLater();
                    }

                } else {
                    retryDownloadFileLater();
                    TextLog.log("Downloaded " + unDownloadedFileUrl + " UnSuccessfully");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                retryDownloadFileLater();
                TextLog.log("Downloaded " + unDownloadedFileUrl + " UnSuccessfully");
            }
        });
    }


    private String writeResponseBodyToDisk(ResponseBody body) {
        try {
            // Takes everything from the last slash on, slash included, as the file name; for a URL
            // ending in "/songs/a.mp3" that gives "/a.mp3".
            String fileName = unDownloadedFileUrl.substring(unDownloadedFileUrl.lastIndexOf("/"));
            File filePath = new File(Constants.ROOT_FILE_DIRECTORY + "/" + fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // The inner finally closes both streams whether or not copying failed; an IOException
            // thrown by close itself is caught by the outer try and also yields null.
            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(filePath);

                // Copies in 4096-byte chunks until read returns -1; fileSize is only used in the
                // log line and is -1 when the body length is unknown.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("ContentValues", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return filePath.getAbsolutePath();
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void downloadNextFile() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent carries no retryTime extra, so the run for the next file starts its count at
        // 0.
        Intent intent = new Intent(context, AlarmRecieverDownloadFiles.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.DOWNLOAD_NEXT_FILE_INTERVAL, alarmIntent);
        TextLog.log("Set " + AlarmRecieverDownloadFiles.class.getSimpleName() + " at " + Utils.getDateString(Constants.DOWNLOAD_NEXT_FILE_INTERVAL));
    }

    private void retryDownloadFileLater() {
        // Example: with a limit of 3, runs carrying counts 0, 1 and 2 each schedule another try
        // with 1, 2 and 3, and the run carrying 3 sets the flag so the download is marked as still
        // needed.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverDownloadFiles.class);
            intent.putExtra("retryTime", retryTime);
            // Request code 0 with the same target class yields the same PendingIntent as
            // downloadNextFile, because extras do not count toward its identity;
            // FLAG_UPDATE_CURRENT replaces the stored extras with the new retry count.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmIntent);
            TextLog.log("Retry " + getClass().getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedDownloadFiles(true);
            TextLog.log("Retry " + getClass().getSimpleName() + " Later");
        }
    }
}
