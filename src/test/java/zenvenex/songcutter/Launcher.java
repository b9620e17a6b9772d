/*
 * Runs start through JUnitCore so that Robolectric's runner supplies the Android environment; any
 * failure or exception in start becomes exit code 1. Robolectric's main looper runs posted work
 * only when it is idled, so the polling loop is what lets the activity's background results reach
 * its views. The more-apps tiles are printed from the grid's adapter, because print does not walk
 * into a GridView.
 */
package zenvenex.songcutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenvenex.songcutter.d.AppConfig;

/**
 * The start: does the Android host's part through Robolectric. It points AppConfig at the store
 * service named by the "store.url" setting, opens the launcher activity, lets the main looper run
 * until the first-launch report and the more-apps fetch are back (or about 15 s), prints the texts
 * on the screen and exits 0, or 1 when the activity could not start.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The property falls back to a local port when it is absent. serviceUrl is derived from
        // storeUrl, so both must be set before the activity starts its requests.
        AppConfig.storeUrl = System.getProperty("store.url", "http://127.0.0.1:8089/");
        AppConfig.serviceUrl = AppConfig.storeUrl + "storeGCM/example_app";

        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the package's launch intent, so whichever activity the manifest
        // marks as launcher is the one run.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.gvMoreApps);
        // The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor, whose counters
        // show whether background tasks have finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Requiring at least one completed task keeps the loop from stopping before any task
            // has started.
            if (grid.getAdapter() != null && tasks.getActiveCount() == 0 && tasks.getCompletedTaskCount() > 0) {
                break;
            }
        }
        // One last idle applies whatever the final task posted, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
        // getView with a null convert view inflates a fresh tile for each index, so every tile is
        // printed once.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            print(grid.getAdapter().getView(i, null, grid));
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // GridView children are skipped here because start prints the tiles from the adapter;
        // walking them too would print them twice.
        if (view instanceof ViewGroup && !(view instanceof GridView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
