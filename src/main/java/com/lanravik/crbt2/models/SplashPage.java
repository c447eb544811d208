package com.lanravik.crbt2.models;

import java.io.Serializable;

/**
 * One onboarding slide: its image, title, text and call-to-action resource ids.
 */
public class SplashPage implements Serializable {
    private int imageResId;
    private int titleResId;
    private int textResId;
    private int actionResId;

    public SplashPage(int imageResId, int titleResId, int textResId, int actionResId) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.textResId = textResId;
        this.actionResId = actionResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getActionResId() {
        return actionResId;
    }
}
