package unnamed;

import android.util.Base64;

/**
 * The server sends member and live lists as Base64 of JSON.
 */
public class CodecUtil {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
