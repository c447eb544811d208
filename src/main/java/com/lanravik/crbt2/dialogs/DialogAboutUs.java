/*
 * Dialog fragment that shows the about-us text read from AppOptions and closes when the button is
 * pressed. The view is built once and then reused, and the options must be initialized before
 * initViews reads them.
 */
package com.lanravik.crbt2.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

public class DialogAboutUs extends DialogFragment {
    View view;
    TextView textviewAboutUs;
    Button buttonClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog and its view are created, or
        // it has no effect.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caches the inflated view in a field, so later onCreateView calls on the same instance
        // skip inflation, font setup and listener wiring.
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_crbt_about_us, container, false);
            AppOptions.init(getContext());
            Utils.overrideFonts(getContext(), view, Typefaces.get(getContext(), "iransans"));
            findViews(view);
            initViews();
        }
        return view;
    }

    private void findViews(View view) {
        textviewAboutUs = (TextView) view.findViewById(R.id.txtview_about_us);
        buttonClose = (Button) view.findViewById(R.id.btn_about_us_close);
    }

    private void initViews() {
        // Replaces the text only when the stored text is non-null and non-empty; otherwise the
        // text view keeps what the layout gave it.
        if (AppOptions.getAboutUsText() != null && !AppOptions.getAboutUsText().isEmpty())
            textviewAboutUs.setText(AppOptions.getAboutUsText());
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
