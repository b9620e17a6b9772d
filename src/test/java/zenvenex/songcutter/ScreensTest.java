/*
 * Robolectric tests for two screens and for the store request helper. Each screen test builds its
 * activity through the full lifecycle, checks the header text (and, for the web screen, the URL
 * the WebView last loaded), then clicks the back arrow, which must finish the activity. The
 * request test points AppConfig.storeUrl at a local server that answers every path with 404. It
 * makes one request while that server runs and one after it stops, and expects both to reach
 * onFailure in that order.
 */
package zenvenex.songcutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvenex.songcutter.Activity.CutterSelectionActivity;
import zenvenex.songcutter.Activity.WebActivity;
import zenvenex.songcutter.d.AppConfig;
import zenvenex.songcutter.util.WebServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void cutterSelectionClosesOnBackArrow() {
        CutterSelectionActivity activity = Robolectric.buildActivity(CutterSelectionActivity.class).setup().get();

        assertEquals(AppConfig.appName, ((TextView) activity.findViewById(R.id.tvHeader)).getText());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPageShowsTheBlogAddress() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();

        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.tvHeader)).getText());
        assertEquals(AppConfig.blogUrl, shadowOf((WebView) activity.findViewById(R.id.wvPage)).getLastLoadedUrl());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeErrorsAndRefusedConnectionsReachOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when storeUrl is built
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "missing".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> failures = new ArrayList<>();
        WebServiceHelper.ResponseCallback callback = new WebServiceHelper.ResponseCallback() {
            @Override
            public void onSuccess(int code, String response) {
                failures.add("success " + code);
            }

            @Override
            public void onFailure(int code, String response) {
                // A failure with code 0 records only the code, so the assertion does not depend on
                // whatever text the helper passes with it.
                failures.add(code + " " + (code == 0 ? "" : response));
            }
        };
        // storeUrl is a static field that nothing here resets, so later tests in the same run see
        // this address.
        AppConfig.storeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        WebServiceHelper.request("", "splash_1/75", false, callback);
        // Stopping the server first makes the second request fail to connect, and the test expects
        // that failure to be reported with code 0.
        server.stop(0);
        WebServiceHelper.request("a=1", "splash_1/75", true, callback);

        // The list is read straight after the calls, so both callbacks must have run before
        // request returns.
        assertEquals("404 missing", failures.get(0));
        assertEquals("0 ", failures.get(1));
    }
}
