/*
 * Finds an Instagram profile picture from a typed username or profile URL. The check button turns
 * the input into profileName and stringUrl and ignores taps that come within a second of the
 * previous tap. showContent then fetches the page asynchronously. On success it pulls the og:image
 * address out of the page. If that address contains "150x150", it strips the token and opens
 * FullImageActivity with the address and username. A progress dialog is shown from the request's
 * onStart until its onFinish. The connectivity check at startup only decides whether an error
 * toast appears.
 */
package info.ixvavio.instadownloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanravik.crbt2.CRBT;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.magnetadservices.sdk.MagnetMobileBannerAd;
import com.magnetadservices.sdk.MagnetSDK;

import cz.msebera.android.httpclient.Header;

import info.ixvavio.instadownloader.Utils.Constant;
import info.ixvavio.instadownloader.Utils.Source;

import java.util.ArrayList;

public class InstaDp extends AppCompatActivity {
    ProgressDialog dialogPreview;
    EditText editText;
    Button checkButton;
    String profileName;
    ArrayList<String> stringList;
    public String stringUrl;
    Toolbar mToolbar;
    String instaUrl = "http://www.instagram.com/";
    private String url = "";
    private String html = "";
    private String imageHtml = "";
    /**
     * Holds the elapsedRealtime of the latest tap. Starting at 0 lets the first tap through.
     */
    private long lastCheckedTime = 0;
    boolean onDoubleBackPressed = false;
    private static final int REQUEST_INTERNET = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Constant.theme);
        setContentView(R.layout.activity_insta_dp);
        CRBT.initialize(getApplicationContext(), 3);
        editText = (EditText) findViewById(R.id.editTextField);

        checkButton = (Button) findViewById(R.id.check);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Constant.color);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        MagnetSDK.initialize(this);
        MagnetSDK.getSettings().setTestMode(true);
        FrameLayout adLayout = (FrameLayout)findViewById(R.id.mobileBanner);
        MagnetMobileBannerAd.create(this).load("YOUR_MAGNET_AD_UNIT_ID", adLayout);

        // The dialog can't be cancelled by the user. Only the request callbacks dismiss it.
        dialogPreview = new ProgressDialog(this);
        dialogPreview.setCancelable(false);
        isConnectingToInternet(getApplicationContext());
        // The result only picks the log or the toast. The button still works offline, and a
        // network error then arrives through onFailure.
        if (isConnectingToInternet(getApplicationContext()) == true) {
            Log.d("Status", "Connected");
        } else {

            Toast.makeText(InstaDp.this, "خطا در اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
        }
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final  String value = editText.getText().toString();
                // Input starting with the Instagram host, over http or https, is used as the URL
                // unchanged, and its last path segment is the username; anything else counts as a
                // username.
                if (!editText.getText().toString().startsWith("http://www.instagram.com") && !editText.getText().toString().startsWith("https://www.instagram.com")) {
                    if (editText == null) {
                        Toast.makeText(getApplication(), "نام کاربری را وارد نمایید", Toast.LENGTH_LONG).show();

                    } else {
                        profileName = value;
                        stringUrl = instaUrl + value;
                    }
                } else {
                    stringUrl = value;
                    profileName = Uri.parse(value).getLastPathSegment();

                    Log.d("profileurl", stringUrl);
                }
                //Avoid double click
                if (SystemClock.elapsedRealtime() - lastCheckedTime >= 1000) {
                    showContent(stringUrl);
                }

                lastCheckedTime = SystemClock.elapsedRealtime();
            }
        });
    }

    private void showContent(String stringUrl) {

        // The emptiness check uses the raw field with spaces removed, not the stringUrl argument.
        // Input of only spaces is rejected before any request is made.
        url = editText.getText().toString().replaceAll(" ", "");

        // checking empty edit text

        if (url.isEmpty()) {
            Toast.makeText(InstaDp.this, "نام کاربری خود را وارد کنید", Toast.LENGTH_LONG).show();

        } else {
            url = stringUrl;

            AsyncHttpClient client = new AsyncHttpClient();
            // Every request from this client sends a desktop Chrome user agent string.
            client.setUserAgent(
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
            client.get(url, new TextHttpResponseHandler() {

                @Override
                public void onFailure(final int statusCode,
                                      final Header[] headers, final String responseString,
                                      final Throwable throwable) {
                    // Called for an HTTP error status or a connection failure. onFinish hides the
                    // dialog again afterwards.
                    dialogPreview.hide();
                    Toast.makeText(InstaDp.this, "یوزر یافت نشد", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onSuccess(final int statusCode,
                                      final Header[] headers, final String responseString) {

                    html = responseString;

                    imageHtml = "";

                    // The pattern's single group captures the quoted content value of the og:image
                    // meta tag.
                    imageHtml = Source.getURL(html,
                            "property=\"og:image\" content=\"([^\"]+)\"");

                    String search = "150x150";

                    // Only an address containing the size token opens the viewer. For example,
                    // ".../s150x150/p.jpg" becomes ".../s/p.jpg".
                    if (imageHtml.contains(search)) {
                        String stringHtml = imageHtml.replace("150x150", "");

                        Log.d("HTML", stringHtml);

                        Intent i = new Intent(InstaDp.this, FullImageActivity.class);
                        // sending data to new activity
                        i.putExtra("StringURL", stringHtml);
                        i.putExtra("username", profileName);
                        startActivity(i);

                        Toast.makeText(InstaDp.this, "نام کاربری یافت شد", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(InstaDp.this, "یوزر یافت نشد", Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onStart() {
                    dialogPreview.setMessage("Loading...");
                    dialogPreview.show();
                }

                @Override
                public void onFinish() {
                    dialogPreview.hide();
                }

            });
        }
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow acts like the back button. The super result is still
            // returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
