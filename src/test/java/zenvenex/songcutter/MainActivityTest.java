package zenvenex.songcutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvenex.songcutter.Activity.MainActivity;
import zenvenex.songcutter.d.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void pointAtClosedPort() {
        AppConfig.storeUrl = "http://127.0.0.1:9/";
        AppConfig.serviceUrl = AppConfig.storeUrl + "storeGCM/example_app";
    }

    @Test
    public void launchShowsButtonsAndCreatesFolders() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Start", ((TextView) ((LinearLayout) activity.findViewById(R.id.llStart)).getChildAt(0)).getText());
        assertEquals("My Creation", ((TextView) ((LinearLayout) activity.findViewById(R.id.llMyCreation)).getChildAt(0)).getText());
        assertEquals("More", ((TextView) ((LinearLayout) activity.findViewById(R.id.llmore)).getChildAt(0)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStart).getVisibility());
        assertTrue(new File(AppConfig.appRootDir, "Video").isDirectory());
        assertTrue(new File(AppConfig.appRootDir, "Audio").isDirectory());
    }
}
