package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Reports a shared link to the server's share statistics.
 */
public class ShareStatClient {
    private final Context context;

    public ShareStatClient(Context context) {
        this.context = context;
    }

    /** to: the channel ("11" copy, "10" web, "2" WeChat); throws with the server's reason. */
    public void reportShare(String to, String url) throws IOException {
        ResponseInfo info = ServerRequest.post(context, "reportShare", "to", to, "url", url);
        if (!"0".equals(info.getStatus())) {
            throw new IOException(info.getDesc());
        }
    }
}
