/*
 * Activity shown as a titleless dialog that asks the user to enable the feature. Yes marks the
 * user active in AppOptions, schedules an AlarmRecieverSetActivation broadcast, shows a toast,
 * writes a log entry and closes the window. No just closes it, and the back key is ignored, so the
 * user must press one of the two buttons.
 */
package com.lanravik.crbt2.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.BaseActivity;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSetActivation;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

public class DialogActivationText extends BaseActivity {
    TextView textviewActivationText;
    Button buttonYes, buttonNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crbt_activation);

        Utils.overrideFonts(this, findViewById(android.R.id.content), Typefaces.get(this, "iransans"));

        // Loads the options before initViews reads the activation text from them.
        AppOptions.init(this);
        findViews();
        initViews();
    }

    private void findViews() {
        textviewActivationText = findViewById(R.id.txtview_activation_text);
        buttonYes = findViewById(R.id.btn_activation_yes);
        buttonNo = findViewById(R.id.btn_activation_no);
    }

    private void initViews() {
        textviewActivationText.setText(AppOptions.getActivationText());
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeCrbt();
                finish();
            }
        });
    }

    private void activeCrbt() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Set before the alarm and the log line, so the logged Activation value already reads
        // true.
        AppOptions.setUserActive(true);
        // enqueue alarm manager
        long alarmTime = System.currentTimeMillis() + 10;
        Intent intent = new Intent(this, AlarmRecieverSetActivation.class);
        // Uses request code 0 and no flags. A second tap creates an equal PendingIntent, and
        // AlarmManager.set then replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this,
                0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        Toast.makeText(this, R.string.crbt_enable_crbt_message, Toast.LENGTH_SHORT).show();
        TextLog.log("Set " + AlarmRecieverSetActivation.class.getSimpleName() + " at " + Utils.getDateString(10L) + " Activation = " + AppOptions.isUserActive());
    }

    @Override
    public void onBackPressed() {
        // prevent from user exit from this window
    }
}
