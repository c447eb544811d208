package info.ixvavio.instadownloader.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Source {

    /**
     * The first group of regex's first match in html, or "" when nothing matches.
     */
    public static String getURL(String html, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        return matcher.find() ? matcher.group(1) : "";
    }
}
