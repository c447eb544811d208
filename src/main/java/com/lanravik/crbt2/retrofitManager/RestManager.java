package com.lanravik.crbt2.retrofitManager;

import android.content.Context;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.models.ActivationTo;
import com.lanravik.crbt2.models.AdLogTo;
import com.lanravik.crbt2.models.AdTo;
import com.lanravik.crbt2.models.CharityTo;
import com.lanravik.crbt2.models.ContentsTo;
import com.lanravik.crbt2.models.LinkTo;
import com.lanravik.crbt2.models.NotificationTo;
import com.lanravik.crbt2.models.PersonCallLogTo;
import com.lanravik.crbt2.models.ProfileTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.models.ShowedNotificationTo;
import com.lanravik.crbt2.models.WinnerTo;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The CRBT server's calls, at the base URL of the crbt_base_url setting. Every request carries the
 * software id and the stored user id, read when the call is made.
 */
public class RestManager {

    interface Api {
        @GET("ads")
        Call<ResponseTo<ArrayList<AdTo>>> getAds(@Query("softwareId") int softwareId, @Query("userId") int userId);

        @GET("charities")
        Call<ResponseTo<ArrayList<CharityTo>>> getCharities(@Query("softwareId") int softwareId, @Query("userId") int userId);

        @GET("contents")
        Call<ResponseTo<ContentsTo>> getContents(@Query("softwareId") int softwareId, @Query("userId") int userId);

        @GET("notifications")
        Call<ResponseTo<ArrayList<NotificationTo>>> getNotifications(@Query("softwareId") int softwareId, @Query("userId") int userId);

        @GET("winners")
        Call<ResponseTo<ArrayList<WinnerTo>>> getWinners(@Query("softwareId") int softwareId, @Query("userId") int userId);

        @GET("videoLink")
        Call<ResponseTo<LinkTo>> getVideoLink(@Query("softwareId") int softwareId, @Query("userId") int userId, @Query("adId") int adId);

        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String url, @Query("softwareId") int softwareId, @Query("userId") int userId);

        @FormUrlEncoded
        @POST("profile")
        Call<ResponseTo<ProfileTo>> setProfile(@Field("softwareId") int softwareId, @Field("userId") int userId,
                                               @Field("imei") String imei, @Field("imsi") String imsi, @Field("phone") String phone,
                                               @Field("ageRange") String ageRange, @Field("gender") int gender, @Field("state") int state,
                                               @Field("active") boolean active, @Field("manufacturer") String manufacturer,
                                               @Field("model") String model, @Field("sdk") String sdk, @Field("referId") int referId,
                                               @Field("ics") String ics, @Field("operator") String operator);

        @FormUrlEncoded
        @POST("activation")
        Call<ResponseTo<ActivationTo>> setActivation(@Field("softwareId") int softwareId, @Field("userId") int userId, @Field("active") boolean active);

        @FormUrlEncoded
        @POST("adLogs")
        Call<ResponseTo<ArrayList<AdLogTo>>> sendAdLogs(@Field("softwareId") int softwareId, @Field("userId") int userId, @Field("items") String items);

        @FormUrlEncoded
        @POST("notificationLogs")
        Call<ResponseTo<ArrayList<ShowedNotificationTo>>> sendNotificationLogs(@Field("softwareId") int softwareId, @Field("userId") int userId, @Field("items") String items);

        @FormUrlEncoded
        @POST("personCallLog")
        Call<ResponseTo<PersonCallLogTo>> sendPersonCallLog(@Field("softwareId") int softwareId, @Field("userId") int userId,
                                                            @Field("calls") int calls, @Field("adCalls") int adCalls,
                                                            @Field("startTime") int startTime, @Field("endTime") int endTime,
                                                            @Field("date") long date);
    }

    private Api api;

    public RestManager(Context context) {
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.crbt_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    private static int softwareId() {
        return AppOptions.getSoftwareId();
    }

    private static int userId() {
        return AppOptions.getProfile().getUserid();
    }

    public Call<ResponseTo<ArrayList<AdTo>>> getAds() {
        return api.getAds(softwareId(), userId());
    }

    public Call<ResponseTo<ArrayList<CharityTo>>> getCharities() {
        return api.getCharities(softwareId(), userId());
    }

    public Call<ResponseTo<ContentsTo>> getContents() {
        return api.getContents(softwareId(), userId());
    }

    public Call<ResponseTo<ArrayList<NotificationTo>>> getNotifications() {
        return api.getNotifications(softwareId(), userId());
    }

    public Call<ResponseTo<ArrayList<WinnerTo>>> getWinners() {
        return api.getWinners(softwareId(), userId());
    }

    public Call<ResponseTo<LinkTo>> getVideoLink(int adId) {
        return api.getVideoLink(softwareId(), userId(), adId);
    }

    public Call<ResponseBody> downloadFile(String url) {
        return api.downloadFile(url, softwareId(), userId());
    }

    public Call<ResponseTo<ProfileTo>> setProfile(String imei, String imsi, String phone, String ageRange, int gender, int state,
                                                  boolean active, String manufacturer, String model, String sdk, int referId,
                                                  String ics, String operator) {
        return api.setProfile(softwareId(), userId(), imei, imsi, phone, ageRange, gender, state, active, manufacturer, model,
                sdk, referId, ics, operator);
    }

    public Call<ResponseTo<ActivationTo>> setActivation(boolean active) {
        return api.setActivation(softwareId(), userId(), active);
    }

    public Call<ResponseTo<ArrayList<AdLogTo>>> sendAdLogs(String items) {
        return api.sendAdLogs(softwareId(), userId(), items);
    }

    public Call<ResponseTo<ArrayList<ShowedNotificationTo>>> sendNotificationLogs(String items) {
        return api.sendNotificationLogs(softwareId(), userId(), items);
    }

    public Call<ResponseTo<PersonCallLogTo>> sendPersonCallLog(int calls, int adCalls, int startTime, int endTime, long date) {
        return api.sendPersonCallLog(softwareId(), userId(), calls, adCalls, startTime, endTime, date);
    }
}
