package info.ixvavio.instadownloader.Utils;

import info.ixvavio.instadownloader.R;

/**
 * The host app's theme and toolbar colour.
 */
public class Constant {
    public static int theme = R.style.AppTheme;
    public static int color = 0xFF3F51B5;
}
