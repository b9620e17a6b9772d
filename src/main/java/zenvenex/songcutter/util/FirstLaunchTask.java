/*
 * Runs on AsyncTask's background thread. It URL-encodes the first execute argument as app_name and
 * posts it as a form body to AppConfig.serviceUrl through WebServiceHelper, ignoring the answer.
 * For example, "A B" is sent as app_name=A+B.
 */
package zenvenex.songcutter.util;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import zenvenex.songcutter.d.AppConfig;

/**
 * Reports the app's first launch: posts the app name it is executed with to AppConfig.serviceUrl.
 */
public class FirstLaunchTask extends AsyncTask<String, Void, Void> {
    private Context context;

    public FirstLaunchTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // serviceUrl is absolute, so resolving it against storeUrl leaves it unchanged.
            WebServiceHelper.request("app_name=" + URLEncoder.encode(params[0], "UTF-8"), AppConfig.serviceUrl, true,
                    new WebServiceHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(int code, String response) {
                        }

                        @Override
                        public void onFailure(int code, String response) {
                        }
                    });
        } catch (Exception e) {
            // An execute call with no argument fails at params[0] and also ends here, only
            // printed.
            e.printStackTrace();
        }
        return null;
    }
}
