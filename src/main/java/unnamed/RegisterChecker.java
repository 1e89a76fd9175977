package unnamed;

import android.content.Context;

/**
 * Asks the server whether a number is a registered user.
 */
public class RegisterChecker {
    public static final String RESULT_REGISTERED = "registered";
    public static final String RESULT_NOT_REGISTERED = "not_registered";
    /** The server could not answer. */
    public static final String RESULT_ERROR = "error";

    private final Context context;
    private final String username;

    /** username: the user who asks. */
    public RegisterChecker(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    public String check(String mobile) {
        ResponseInfo info = ServerRequest.post(context, "checkUser", "mobile", mobile,
                "username", username);
        if (!"0".equals(info.getStatus())) {
            return RESULT_ERROR;
        }
        return "1".equals(info.getObj()) ? RESULT_REGISTERED : RESULT_NOT_REGISTERED;
    }
}
