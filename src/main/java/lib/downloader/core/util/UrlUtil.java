package lib.downloader.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    /**
     * Encodes the characters a url may not carry as they are (spaces and non-ASCII, such as
     * Chinese file names); everything else is kept.
     */
    public static String format(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int c = url.codePointAt(i);
            String s = new String(Character.toChars(c));
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 0x7f) {
                try {
                    sb.append(URLEncoder.encode(s, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(s);
                }
            } else {
                sb.append(s);
            }
            i += Character.charCount(c);
        }
        return sb.toString();
    }
}
