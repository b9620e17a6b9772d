/*
 * Makes one blocking HTTP call and reports it through ResponseCallback, so the caller must not be
 * on the UI thread. request builds the target, writes the form body for a POST, and reads the
 * whole answer as UTF-8, from the error stream for codes of 400 and up. It then picks the callback
 * from the status code.
 */
package zenvenex.songcutter.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenvenex.songcutter.d.AppConfig;

/**
 * Calls the store service on the calling thread. The path is resolved against AppConfig.storeUrl
 * (an absolute URL passes through); params go as a form body, or a GET's query string. A 2xx
 * answer reaches onSuccess, any other code onFailure, and a failed connection onFailure with code
 * 0 and its message.
 */
public class WebServiceHelper {

    public interface ResponseCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    public static void request(String params, String path, boolean post, ResponseCallback callback) {
        int code;
        String body;
        try {
            // A GET of "splash" with params "a=1" becomes "splash?a=1"; a POST, or empty params,
            // keeps the path as it is.
            String target = post || params.isEmpty() ? path : path + "?" + params;
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(AppConfig.storeUrl), target).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            // getInputStream throws for error codes, so codes of 400 and up read the error stream
            // instead, which may be null when there is no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream skips the loop and leaves body as "".
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body = bytes.toString("UTF-8");
            connection.disconnect();
        } catch (Exception e) {
            // Any exception, including a 10 s timeout or a bad URL, reports code 0 with the
            // exception's message, which may be null.
            callback.onFailure(0, e.getMessage());
            return;
        }
        // The callbacks run outside the try, so an exception thrown inside one is not turned into
        // onFailure. Codes outside 200 to 299, such as 404, reach onFailure together with the body
        // that was read.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }
}
