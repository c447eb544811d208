package com.lanravik.crbt2.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from assets/fonts/<name>.ttf, each created once and then shared.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface get(Context context, String name) {
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
