/*
 * Hosts the profile fragment as a standalone screen. The save label writes the fragment's profile
 * to the database, sets AppOptions' need-update flag, and closes the screen. AppOptions is
 * initialized in onCreate before the click listener can use it.
 */
package com.lanravik.crbt2.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.BaseActivity;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.fragments.FragmentProfile;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

public class ActivityProfileCRBT extends BaseActivity
{
    FragmentProfile fragmentProfile;
    TextView textviewSave;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppOptions.init(this);
        setContentView(R.layout.activity_crbt_profile);

        Utils.overrideFonts(this, findViewById(android.R.id.content), Typefaces.get(this, "iransans"));
        fragmentProfile = (FragmentProfile) getSupportFragmentManager().findFragmentById(R.id.fragment_profile);
        textviewSave = (TextView) findViewById(R.id.txtview_profile_save);

        textviewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                fragmentProfile.saveProfileToDb();
                // Raising this flag after the database save marks the stored profile as needing to
                // be sent again. Closing without tapping save writes nothing.
                AppOptions.setNeedUpdateProfile(true);

                finish();
            }
        });
    }
}
