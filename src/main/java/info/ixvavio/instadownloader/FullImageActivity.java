/*
 * Shows one image, whose URL arrives in the "StringURL" intent extra, and saves it to external
 * storage when the button is tapped. onCreate copies the URL and the "username" extra into fields,
 * loads the image with Glide, makes sure an InstaKeep folder exists, and wires the button to
 * file_download. file_download builds a file name from the stored username and a random suffix,
 * then hands a request to the system DownloadManager for that same folder. The download runs in
 * the background; the user learns of it from a toast and the system notification.
 */
package info.ixvavio.instadownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import info.ixvavio.instadownloader.Utils.Constant;

import java.io.File;
import java.util.UUID;

public class FullImageActivity extends AppCompatActivity {
    ImageView fullImageView;
    Button downloadBtn;
    private String textURL;
    private String username;
    private String newFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Constant.theme);
        setContentView(R.layout.activity_full_image);
        downloadBtn = (Button) findViewById(R.id.downloadButton);
        Intent i = getIntent();

        textURL = i.getStringExtra("StringURL");
        username = i.getStringExtra("username");
        Log.d("URI", textURL);
        fullImageView = (ImageView) findViewById(R.id.imageView);
        Glide.with(getApplicationContext()).load(textURL).into(fullImageView);
        // mkdir creates only the last folder. The log line below runs whether the folder already
        // existed or was just made.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaKeep/";
        File dir = new File(path);
        boolean isDirectoryCreated = dir.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = dir.mkdir();

        }
        if (isDirectoryCreated) {
            Log.d("Folder", "Already Created");
        }

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file_download(textURL);
            }
        });

    }

    public void file_download(String url) {
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/InstaKeep/");

        // The first five characters of a random UUID are the suffix. For example, username "alice"
        // and suffix "3f9a1" give "alice+instakeep_3f9a1.jpg".
        String random = UUID.randomUUID().toString().substring(0, 5);
        newFilename = username + "+instakeep_" + random + ".jpg";

        // mkdirs also creates missing parent folders. Its result is not checked.
        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // The download may use Wi-Fi or mobile data but not roaming. It is written to the public
        // InstaKeep folder under the generated name.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("InstaKeep")
                .setDescription("دانلود")
                .setDestinationInExternalPublicDir("/InstaKeep/", newFilename);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        Toast.makeText(this, "دانلود شروع شده است", Toast.LENGTH_SHORT).show();
        // enqueue passes the request to the system service, which keeps downloading after this
        // method returns.
        mgr.enqueue(request);
    }
}
