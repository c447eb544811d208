/*
 * Bottom sheet with two rows that hand off to other apps: one composes an email to the address
 * from AppOptions, and the other opens the Telegram link from AppOptions. The view is inflated and
 * wired once, then cached for later onCreateView calls.
 */
package com.lanravik.crbt2.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

public class DialogContactUs extends BottomSheetDialogFragment {
    View view;
    LinearLayout layoutEmail, layoutTelegram;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_crbt_contant_us, container, false);
            Utils.overrideFonts(getContext(), view, Typefaces.get(getContext(), "iransans"));
            // Initializes the options before any click handler reads the email address or the
            // Telegram link.
            AppOptions.init(getContext());
            findViews(view);
            initViews();
        }
        return view;
    }

    private void findViews(View view) {
        layoutEmail = view.findViewById(R.id.layout_contact_us_email);
        layoutTelegram = view.findViewById(R.id.layout_contact_us_telegram);
    }

    private void initViews() {
        layoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        layoutTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTelegram();
            }
        });
    }

    /**
     * send email to us
     */
    private void sendEmail() {
        // ACTION_SEND with an EXTRA_EMAIL array holding one address; no subject or body is added,
        // and the text/html type lets apps that accept that type appear.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppOptions.getEmailLink()});

        // The chooser is shown every time, titled Send Email, even if the user has set a default
        // app for this intent.
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * open telegram page
     */
    private void openTelegram() {
        // The stored link is parsed as given, so it needs to be a full URI that an installed app
        // can view.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppOptions.getTelegramLink()));
        startActivity(intent);

    }
}
