package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one call to the conference server: base URL (setting MyApplication.KEY_CONF_SERVER) + "/"
 * + the call's name, with the parameters form-encoded and "me" = the own bound number. The server
 * answers JSON {"status", "desc", "obj", "obj2"}. A call that cannot be made gives status "-1" and
 * the reason as desc, so no call throws.
 */
final class ServerRequest {
    static final String FAILED = "-1";

    static String baseUrl(Context context) {
        return MyApplication.settings(context).getString(MyApplication.KEY_CONF_SERVER,
                System.getProperty("oncon.conf.server", ""));
    }

    /** params: name, value, name, value, ...; null values are sent as "". */
    static ResponseInfo post(Context context, String call, String... params) {
        ResponseInfo info = new ResponseInfo();
        String base = baseUrl(context);
        if (TextUtils.isEmpty(base)) {
            info.setStatus(FAILED);
            info.setDesc("The conference server is not set");
            return info;
        }
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder("me=")
                    .append(URLEncoder.encode(AccountData.getInstance().getBindphonenumber(), "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(base + "/" + call).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " from " + call);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            info.setStatus(answer.optString("status", FAILED));
            info.setDesc(answer.optString("desc"));
            info.setObj(answer.opt("obj"));
            info.setObj2(answer.opt("obj2"));
        } catch (Exception e) {
            info.setStatus(FAILED);
            info.setDesc(e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }
}
