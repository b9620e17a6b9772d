/*
 * Covers MyCreationActivity, its MyCreationAdapter rows and PlayVideoFromMyCreationActivity under
 * Robolectric. Before each test the video and audio folders are emptied and one empty clip.mp4 is
 * written, so the video list has exactly one row and the audio list none unless a test adds
 * song.mp3. song() registers a create listener that keeps the last MediaPlayer's shadow, so a test
 * can check that the player was released. ScannerShadow answers media scans at once with a fixed
 * content Uri.
 */
package zenvenex.songcutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvenex.songcutter.MainActivityTest.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import zenvenex.songcutter.Activity.MainActivity;
import zenvenex.songcutter.Activity.MyCreationActivity;
import zenvenex.songcutter.Activity.PlayVideoFromMyCreationActivity;
import zenvenex.songcutter.adapter.MyCreationAdapter;
import zenvenex.songcutter.c.MediaItem;
import zenvenex.songcutter.d.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private File video;
    private File audioDir = new File(AppConfig.appRootDir + AppConfig.audioDirName);

    /** The device's media scanner: answers each scan with a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Answers synchronously, so the share intent is started before performClick returns.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/video/media/7"));
        }
    }

    @Before
    public void makeOneVideo() throws Exception {
        // Both folders are created if needed and emptied, so files left by earlier tests cannot
        // add rows.
        for (File dir : new File[]{new File(AppConfig.videoDir), audioDir}) {
            dir.mkdirs();
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        video = new File(AppConfig.videoDir, "clip.mp4");
        // An empty file is enough, since the list works from paths.
        new FileOutputStream(video).close();
        // Set by hand, since no MainActivity launch comes before these tests.
        AppConfig.screenWidth = 480;
        // Support 23's TintResources loads drawable classes through the system class loader, which
        // under Robolectric is not the sandbox's; one spinner built on the application's resources
        // caches the framework's spinner drawable for the lists' progress dialogs.
        new ProgressBar(RuntimeEnvironment.getApplication());
    }

    private MyCreationActivity open() {
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private View videoRow(MyCreationActivity activity) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.gvVideoList);
        // The adapter is set only after the files are listed, so its arrival is awaited before row
        // 0 is built outside the grid.
        waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter().getView(0, null, grid);
    }

    @Test
    public void tabsFollowThePagerAndBackReopensMainScreen() {
        MyCreationActivity activity = open();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);

        assertEquals("My Creation", ((TextView) activity.findViewById(R.id.tvHeader)).getText());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Audios", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Back here starts MainActivity again and finishes this screen.
        activity.findViewById(R.id.ivBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoListPlaysAFileAndAudioListSaysItIsEmpty() throws Exception {
        MyCreationActivity activity = open();
        // Play passes the file's absolute path as the "video_uri" extra.
        videoRow(activity).findViewById(R.id.ivPlay).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoFromMyCreationActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("video_uri"));
        // The audio page is the grid's parent, which also holds the message; with no audio files
        // the message shows and the grid is hidden.
        View audioPage = (View) activity.findViewById(R.id.gvAudioList).getParent();
        assertEquals(View.VISIBLE, audioPage.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(View.GONE, audioPage.findViewById(R.id.gvAudioList).getVisibility());
    }

    private ShadowMediaPlayer lastPlayer;

    private File song() throws Exception {
        File song = new File(audioDir, "song.mp3");
        new FileOutputStream(song).close();
        // EMULATE makes a call in the wrong state behave as a real player would rather than throw;
        // each new player's shadow is kept in lastPlayer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            lastPlayer = shadow;
        });
        return song;
    }

    @Test
    public void audioListPlaysAFileInTheDialogUntilClosed() throws Exception {
        File song = song();
        // Media of 125700 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
                new ShadowMediaPlayer.MediaInfo(125700, 0));
        MyCreationActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gvAudioList);
        waitFor(() -> grid.getAdapter() != null);
        View row = grid.getAdapter().getView(0, null, grid);
        ImageView icon = (ImageView) row.findViewById(R.id.ivMyCreationItemImage);
        // Audio rows show the mp3 icon.
        assertEquals(R.drawable.mp3, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.ivPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("song.mp3", ((TextView) dialog.findViewById(R.id.tvFileName)).getText());
        // 125700 ms is 2 min 5.7 s, shown cut down to 2:05.
        assertEquals("2:05", ((TextView) dialog.findViewById(R.id.tvsongTotalDurationLabel)).getText());
        assertEquals("0:00", ((TextView) dialog.findViewById(R.id.tvsongCurrentDurationLabel)).getText());
        dialog.findViewById(R.id.tvClose).performClick();
        assertFalse(dialog.isShowing());
        // Close dismisses the dialog and releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer.getState());
    }

    @Test
    public void audioThatCannotBePreparedOpensNoDialog() throws Exception {
        // Preparing this source throws IOException, so the play click must not open the player
        // dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song().getPath())),
                new IOException("corrupt"));
        MyCreationActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gvAudioList);
        waitFor(() -> grid.getAdapter() != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivPlay).performClick();
        // Lets any delayed dialog appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The latest dialog is not the player, since the player dialog would contain tvFileName.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.tvFileName));
        // The player that failed to prepare is released all the same.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer.getState());
    }

    @Test
    @Config(shadows = ScannerShadow.class)
    public void shareSendsTheScannedFileThroughAChooser() throws Exception {
        MyCreationActivity activity = open();
        videoRow(activity).findViewById(R.id.ivShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("clip.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("content://media/external/video/media/7"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem());
        items.get(0).path = new File(audioDir, "song.mp3").getPath();
        new MyCreationAdapter(items, activity, 1).getView(0, null, null).findViewById(R.id.ivShare).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
    }

    @Test
    public void deleteAsksAndKeepsTheFileOnNoOrWhenItIsGone() throws Exception {
        MyCreationActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gvVideoList);
        View row = videoRow(activity);

        row.findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirmation !", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        // No keeps both the file and its row.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        assertEquals(1, grid.getAdapter().getCount());

        row.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void deleteOfAFileAlreadyGoneKeepsItsRow() {
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem());
        // A path that never existed, so the delete fails.
        items.get(0).path = new File(AppConfig.videoDir, "gone.mp4").getPath();
        MyCreationActivity activity = open();
        MyCreationAdapter adapter = new MyCreationAdapter(items, activity, 0);
        adapter.getView(0, null, null).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The row stays when the file could not be deleted.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void timesAndSeekPositionsAreConverted() {
        MyCreationAdapter adapter = new MyCreationAdapter(new ArrayList<MediaItem>(), RuntimeEnvironment.getApplication(), 1);

        // 3725000 ms is 1 h 2 min 5 s; hours and minutes are not padded but seconds are, giving
        // 1:2:05.
        assertEquals("1:2:05", adapter.formatTime(3725000));
        // Under an hour there is no hour part: 65000 ms is 1:05.
        assertEquals("1:05", adapter.formatTime(65000));
        // 50% of 125700 ms is 62850; the expected 62000 shows the result is cut to whole seconds.
        assertEquals(62000, adapter.toPosition(50, 125700));
        // 62900 of 125700 is 50.04%, yet 49 is expected: cut to whole seconds, 62 of 125 is 49.6,
        // which truncates to 49.
        assertEquals(49, adapter.toProgress(62900, 125700));
        // 900 ms is 0 whole seconds, so 0 over 0 is NaN, which the int cast turns into 0.
        assertEquals(0, adapter.toProgress(0, 900));
        // Over a divisor of 0, a position of 1 s gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, adapter.toProgress(1500, 900));
    }

    @Test
    public void playVideoScreenPlaysTheUriAndClosesOnBack() {
        // The screen reads the path to play from the "video_uri" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoFromMyCreationActivity.class)
                .putExtra("video_uri", video.getAbsolutePath());
        PlayVideoFromMyCreationActivity activity = Robolectric.buildActivity(PlayVideoFromMyCreationActivity.class, intent).setup().get();

        assertEquals("Play Video", ((TextView) activity.findViewById(R.id.tvHeader)).getText());
        // The VideoView gets the path unchanged as its Uri string.
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) activity.findViewById(R.id.vvVideoView)).getVideoURIString());
        activity.findViewById(R.id.ivBack).performClick();
        // Back finishes the player screen.
        assertTrue(activity.isFinishing());
    }
}
