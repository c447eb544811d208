/*
 * Shows one slide built from a SplashPage passed in the fragment arguments: a title, an image, and
 * a text in which the page's main string is followed by its action string in a second color.
 * newInstance is the way to create it, because initViews reads the SplashPage back from the
 * arguments under the key "splashPage". The view is inflated and filled once, and later
 * onCreateView calls return the same instance.
 */
package com.lanravik.crbt2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.crbt2.BaseFragment;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.models.SplashPage;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

public class FragmentSimpleSplashSlide extends BaseFragment {
    private View view;

    ImageView imageview;
    TextView textviewText, textviewTitle;

    private SplashPage splashPage;

    public static FragmentSimpleSplashSlide newInstance(SplashPage splashPage) {
        Bundle args = new Bundle();
        // This key must match the one initViews reads back.
        args.putSerializable("splashPage", splashPage);

        FragmentSimpleSplashSlide fragment = new FragmentSimpleSplashSlide();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crbt_simple_slide, container, false);
            Utils.overrideFonts(getActivity(), view, Typefaces.get(getActivity(), "iransans"));
            findViews(view);
            initViews();
        }
        return view;
    }

    private void findViews(View view) {
        imageview = (ImageView) view.findViewById(R.id.imgview_simple_splash_slide);
        textviewText = (TextView) view.findViewById(R.id.txtview_simple_splash_slide_text);
        textviewTitle = (TextView) view.findViewById(R.id.txtview_simple_splash_slide_title);
    }

    private void initViews() {
        // Without a SplashPage, the views keep whatever the layout gives them.
        if (getArguments().getSerializable("splashPage") != null) {
            splashPage = (SplashPage) getArguments().getSerializable("splashPage");
            textviewText.setText(buildText());
            textviewTitle.setText(splashPage.getTitleResId());
            imageview.setImageResource(splashPage.getImageResId());
        }
    }

    /**
     * Joins the text string, colored with the primary text color, to the action string, colored
     * with the action color and led by one space so the two pieces don't run together. Each span
     * covers its whole piece, from 0 to its length.
     */
    private SpannableStringBuilder buildText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString text = new SpannableString(getString(splashPage.getTextResId()));
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.CRBTtextColorPrimary)), 0,
                text.length(), 0);
        builder.append(text);
        SpannableString action = new SpannableString(" " + getString(splashPage.getActionResId()));
        action.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.CRBTtextColorAction)), 0,
                action.length(), 0);
        builder.append(action);
        return builder;
    }
}
