/*
 * Drives MainActivity under Robolectric against an in-process HttpServer on a free port. The
 * server answers the splash path with splashBody and records the bodies posted to
 * storeGCM/example_app. Each test rewires the static AppConfig URLs in @Before, launches through
 * launch(), and waits for background work with waitFor, which idles the main looper so that
 * results posted to the UI thread are applied. splashGate lets a test hold the splash answer back
 * to inspect the screen before the data arrives.
 */
package zenvenex.songcutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenvenex.songcutter.Activity.BackActivity;
import zenvenex.songcutter.Activity.CutterSelectionActivity;
import zenvenex.songcutter.Activity.MainActivity;
import zenvenex.songcutter.Activity.MyCreationActivity;
import zenvenex.songcutter.Activity.WebActivity;
import zenvenex.songcutter.d.AppConfig;
import zenvenex.songcutter.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two apps plus ac_link and privacy_link, which a fetch copies into AppConfig.developerUrl and
     * AppConfig.blogUrl.
     */
    static final String APPS = "{\"ac_link\":\"http://dev.example/\",\"privacy_link\":\"http://privacy.example/\",\"data\":["
            + "{\"application_name\":\"Tuner\",\"application_link\":\"market://tuner\",\"icon\":\"tuner.png\"},"
            + "{\"application_name\":\"Recorder\",\"application_link\":\"market://recorder\",\"icon\":\"recorder.png\"}]}";
    /**
     * One app and no links, so a grid of 1 tile rather than 2 shows that the cache was used
     * instead of a fetch.
     */
    static final String CACHED = "{\"data\":[{\"application_name\":\"Cached\",\"application_link\":\"market://cached\",\"icon\":\"c.png\"}]}";

    private HttpServer server;
    /**
     * volatile because the server thread reads what the test thread sets.
     */
    private volatile String splashBody = APPS;
    /**
     * With a count of 0, await returns at once; a test that sets 1 holds every splash answer until
     * it calls countDown.
     */
    private volatile CountDownLatch splashGate = new CountDownLatch(0);
    /**
     * Counted before the gate, so a request still held back is already included.
     */
    private final AtomicInteger splashHits = new AtomicInteger();
    /**
     * Filled from server threads while the test thread reads it, hence a concurrent list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStore() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "ok".getBytes("UTF-8");
            if (path.startsWith("/splash_1/75")) {
                splashHits.incrementAndGet();
                try {
                    splashGate.await();
                } catch (InterruptedException e) {
                    // Rethrown as IOException, the only checked exception a handler may throw.
                    throw new IOException(e);
                }
                body = splashBody.getBytes("UTF-8");
            } else if (path.equals("/storeGCM/example_app")) {
                // "\\A" as the delimiter makes next() return the whole body as one token.
                reports.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            }
            // Every path answers 200; paths other than the splash path get the body "ok".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 let the system pick a free port. AppConfig is static, so each test must point it
        // at its own server before launching.
        AppConfig.storeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.serviceUrl = AppConfig.storeUrl + "storeGCM/example_app";
    }

    @After
    public void stopStore() {
        // A delay of 0 stops at once, so requests left over from one test cannot delay the next.
        server.stop(0);
    }

    /**
     * Polls at most 100 times, 50 ms apart, for about 5 s, idling the main looper after each sleep
     * so that posted UI work runs. It returns quietly on timeout, leaving the assertion that
     * follows to fail.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainActivity launch() {
        // setup runs the activity through create, start and resume, so the requests made at launch
        // have begun when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void goOffline() {
        // With no active network the activity takes the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Writes the two keys the activity reads: the cached list JSON and the time it was saved.
     */
    private void cache(String json, String savedTime) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        prefs.putString("splash1_json", json);
        prefs.putString("time_of_get_app_splash", savedTime);
    }

    private static String hoursAgo(int hours) {
        // The time is formatted as dd-MM-yyyy HH:mm:ss; 3600000L is one hour in ms, and as a long
        // it keeps hours * 3600000L from overflowing int.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private static String text(View view) {
        // The buttons are LinearLayouts whose first child is the label, so their text comes from
        // child 0.
        return ((TextView) (view instanceof LinearLayout ? ((LinearLayout) view).getChildAt(0) : view)).getText().toString();
    }

    private String gm() {
        // gm is kept in the SharedPreferences file named after the package, not in "song_cutter".
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", "");
    }

    private String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the data string for a view intent such as a
        // market link, and null when nothing was started. Each call consumes one started intent.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void launchShowsButtonsAdAndCreatesFolders() throws Exception {
        MainActivity activity = launch();

        assertEquals("Start", text(activity.findViewById(R.id.llStart)));
        assertEquals("My Creation", text(activity.findViewById(R.id.llMyCreation)));
        assertEquals("More", text(activity.findViewById(R.id.llmore)));
        // The gift box must already be animating after launch.
        assertNotNull(activity.findViewById(R.id.giftbox).getAnimation());
        assertTrue(new File(AppConfig.appRootDir, "Video").isDirectory());
        assertTrue(new File(AppConfig.appRootDir, "Audio").isDirectory());
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        // The bundled ffmpeg asset must be readable, and its first byte must be neither end of
        // stream nor 0.
        assertTrue(activity.getAssets().open("ffmpeg").read() > 0);
        // The native ad takes the banner's place online.
        assertEquals("Test ad", text(activity.findViewById(R.id.native_ad_title)));
        assertEquals("Install", text(activity.findViewById(R.id.native_ad_call_to_action)));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_choices_container)).getChildCount());
        // INVISIBLE rather than GONE while the native ad is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void moreAppsGridIsFetchedCachedAndOpensTiles() throws Exception {
        // Holding the splash answer keeps the grid empty until countDown, so the box can be
        // checked before the data arrives.
        splashGate = new CountDownLatch(1);
        MainActivity activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.gvMoreApps);
        splashGate.countDown();
        // Waits for the fetch thread to store its time stamp, without idling the looper, so
        // nothing it posted to the UI thread has run yet.
        for (int i = 0; i < 100 && PreferenceHelper.getInstance(app).getString("time_of_get_app_splash").isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // The fetch thread leaves the views to the UI thread.
        assertEquals(View.GONE, activity.findViewById(R.id.llGridBox).getVisibility());
        // Idling inside waitFor now runs the posted update that sets the adapter.
        waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llGridBox).getVisibility());
        // An icon name resolves to storeUrl + "images/" + icon.
        assertEquals(AppConfig.storeUrl + "images/recorder.png", MainActivity.imageUrls.get(1));
        assertEquals(APPS, PreferenceHelper.getInstance(app).getString("splash1_json"));
        assertFalse(PreferenceHelper.getInstance(app).getString("time_of_get_app_splash").isEmpty());
        assertEquals("http://dev.example/", AppConfig.developerUrl);
        assertEquals("http://privacy.example/", AppConfig.blogUrl);
        // Position 1 opens the second app's link.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://recorder", nextStarted(activity));
    }

    @Test
    public void freshCacheIsUsedWithoutFetching() throws Exception {
        // Five hours is inside the six-hour window, so no request should reach the server.
        cache(CACHED, hoursAgo(5));
        MainActivity activity = launch();
        // Half a second gives a fetch, if one were started, time to reach the server before
        // splashHits is read.
        Thread.sleep(500);

        assertEquals(0, splashHits.get());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gvMoreApps)).getAdapter().getCount());
    }

    @Test
    public void cacheOlderThanSixHoursIsFetchedAgain() throws Exception {
        // Seven hours is past the six-hour window, so the cache is fetched again.
        cache(CACHED, hoursAgo(7));
        MainActivity activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.gvMoreApps);
        // Waiting for 2 tiles tells the fetched list apart from the single cached tile.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        assertEquals(1, splashHits.get());
        assertEquals("Recorder", MainActivity.appNames.get(1));
    }

    @Test
    public void unparseableSavedTimeUsesTheCache() throws Exception {
        // A saved time that cannot be parsed counts as fresh: the cache is used and nothing is
        // fetched.
        cache(CACHED, "yesterday");
        launch();
        Thread.sleep(500);

        assertEquals(0, splashHits.get());
        assertEquals("Cached", MainActivity.appNames.get(0));
    }

    @Test
    public void emptyAppListIsFetchedOnceAndHidesTheBox() throws Exception {
        // An empty list is still written to the cache, which is what the wait below detects; a
        // single hit shows there is no retry.
        splashBody = "{\"data\":[]}";
        MainActivity activity = launch();
        waitFor(() -> !PreferenceHelper.getInstance(app).getString("splash1_json").isEmpty());
        // Gives posted work time and then runs it before checking that the box stays hidden.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, splashHits.get());
        assertEquals(View.GONE, activity.findViewById(R.id.llGridBox).getVisibility());
    }

    @Test
    public void offlineLaunchKeepsCacheShowsBannerAndRefusesOnlineActions() throws Exception {
        // Offline before launch means no fetch even for a cache 30 hours old. The banner shows
        // instead of the native ad, and gm becomes "0" without a report.
        goOffline();
        cache(CACHED, hoursAgo(30));
        MainActivity activity = launch();
        Thread.sleep(300);

        assertEquals(0, splashHits.get());
        assertEquals("Cached", MainActivity.appNames.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.llGridBox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals("0", gm());
        assertTrue(reports.isEmpty());

        // More and Privacy Policy both check the connection first and only show a toast when
        // offline.
        activity.findViewById(R.id.llmore).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next toast assertion cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void firstLaunchIsReportedOnce() throws Exception {
        // The first launch posts the report and stores gm "1"; the second launch finds gm set and
        // posts nothing.
        launch();
        waitFor(() -> !reports.isEmpty());
        assertEquals("1", gm());
        launch();
        // Allows time for a second report to arrive, if one were sent.
        Thread.sleep(300);

        assertEquals(1, reports.size());
        // Form encoding turns the space into "+".
        assertEquals("app_name=Song+Cutter", reports.get(0));
    }

    @Test
    public void startAsksForPermissionsThenOpensCutterSelection() {
        MainActivity activity = launch();
        activity.findViewById(R.id.llStart).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Four permissions are asked for together: external storage read and write, and contacts
        // read and write.
        assertEquals(4, request.requestedPermissions.length);
        // Nothing opens before the permission result arrives.
        assertNull(nextStarted(activity));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[4] is all 0, PERMISSION_GRANTED, which lets the activity go on and open
        // CutterSelectionActivity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        assertEquals(CutterSelectionActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void refusedPermissionsShowRationaleOrSettingsToast() {
        MainActivity activity = launch();
        activity.findViewById(R.id.llMyCreation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for each of the four.
        int[] denied = {-1, -1, -1, -1};

        // With a rationale due for READ_CONTACTS, a denial opens a dialog whose positive button
        // asks for the permissions again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required for this app", text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object shows that the permissions were requested again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, a denial only shows a toast pointing to settings and opens nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void myCreationOpensOnceGrantedAndFinishesMainScreen() {
        // Granted in advance, so the click skips the request, opens MyCreationActivity at once and
        // finishes the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = launch();
        activity.findViewById(R.id.llMyCreation).performClick();

        assertEquals(MyCreationActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensDeveloperPageOrSaysPlayIsMissing() {
        MainActivity activity = launch();
        activity.findViewById(R.id.llmore).performClick();
        // Online, More opens AppConfig.developerUrl as a view intent.
        assertEquals(AppConfig.developerUrl, nextStarted(activity));

        // checkActivities makes starting an intent with no handler throw
        // ActivityNotFoundException, which the menu's More turns into a toast.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRatesSharesAndOpensPrivacyPolicy() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig.playStoreUrl, rate.getDataString());
        // Rate opens AppConfig.playStoreUrl in a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, rate.getFlags());

        shadowOf(activity).clickMenuItem(R.id.share);
        // Share without storage read permission only asks for it and starts nothing.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextStarted(activity));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.share);
        // The started intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.playStoreUrl));

        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        assertEquals(WebActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void backOpensExitScreenWhenOnlineWithApps() throws Exception {
        MainActivity activity = launch();
        // Back opens the exit screen only once there is an app list, so the grid must be filled
        // first.
        waitFor(() -> ((GridView) activity.findViewById(R.id.gvMoreApps)).getAdapter() != null);
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), exit.getComponent().getClassName());

        // BackActivity is built from the captured intent; it reads MainActivity's static lists,
        // still filled by this fetch.
        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        ListView list = (ListView) back.findViewById(R.id.lvMoreApps);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Row 0 opens the first app's link.
        assertEquals("market://tuner", shadowOf(back).getNextStartedActivity().getDataString());
        back.findViewById(R.id.btnCancel).performClick();
        assertTrue(back.isFinishing());
        // A fresh instance, since the first one is already finishing.
        back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        back.findViewById(R.id.btnExit).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void backWithoutAppsNeedsSecondPressWithinTwoSeconds() {
        // Offline, so there is no app list and back falls back to the double-press rule.
        goOffline();
        MainActivity activity = launch();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click BACK again to exit", text(activity.findViewById(R.id.snackbar_text)));
        assertFalse(activity.isFinishing());

        // 2.1 s is past the two-second window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
