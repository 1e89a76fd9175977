package unnamed;

import android.content.Context;

/**
 * Asks the conference server to call members into a conference.
 */
public class CallClient {
    private final Context context;

    public CallClient(Context context) {
        this.context = context;
    }

    /** mobile may be a comma-joined list. */
    public ResponseInfo callMember(String mobile, String confId, String callMode) {
        return ServerRequest.post(context, "callMember", "mobile", mobile, "confno", confId,
                "callmode", callMode);
    }
}
