/*
 * Holds app-wide static settings: storage paths under external storage, shared selection fields,
 * screen size and link strings. extractAssets writes bundled files into the app data folder and
 * then marks the ffmpeg file as executable.
 */
package zenvenex.songcutter.d;

import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import zenvenex.songcutter.c.MediaItem;

public class AppConfig
{
    public static String appDirName = "/SongCutter";
    public static String videoDirName = "/Video";
    public static String audioDirName = "/Audio/";

    /**
     * Static fields initialise from top to bottom, so appDirName must stay declared above this
     * line, and appRootDir must stay above every path built from it.
     */
    public static String appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirName;
    public static String videoDir = appRootDir + videoDirName;

    public static int imageQuality = 75;
    public static Uri selectedUri;
    public static String selectedPath;
    public static String selectedName;
    public static int screenWidth, screenHeight;

    public static ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();

    /**
     * All four audio folders resolve to the same <external storage>/SongCutter/Audio/ path.
     */
    public static String audioOutputDir = appRootDir + audioDirName;
    public static String audioCacheDir = appRootDir + audioDirName;
    public static String audioTempDir = appRootDir + audioDirName;
    public static String audioRecordDir = appRootDir + audioDirName;

    public static String appName = "Song Cutter";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=zenvenex.songcutter&hl=en";
    public static String storeUrl = "http://apps.example/store/";
    public static String serviceUrl = "http://appservice.example/service/storeGCM/example_app";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en";
    public static String blogUrl = "http://blog.example/";

    public static void extractAssets(String[] fileArray, InputStream inputStream) throws IOException
    {
        // Each name is written under the app data folder from the same inputStream; a failed file
        // ends the extraction and the failure goes to the caller, before any chmod.
        for (int index=0 ; index<fileArray.length ; index++)
        {
            AssetExtractor assetExtractor = new AssetExtractor(inputStream, "/data/data/zenvenex.songcutter/" + fileArray[index]);
            assetExtractor.extract();
        }

        //CHMOD
        try
        {
            // Mode 750 gives the owner read, write and execute, the group read and execute, and
            // others nothing. An IOException from starting chmod is swallowed, so a failed chmod
            // goes unreported.
            String[] args = {"/system/bin/chmod", "750", "/data/data/zenvenex.songcutter/ffmpeg"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();

            try
            {
                // This blocks until chmod exits. An interrupt is only printed, and the process is
                // still destroyed afterwards.
                process.waitFor();
            }

            catch (InterruptedException e1 )
            {
                e1.printStackTrace();
            }

            process.destroy();
        }

        catch (IOException e)
        {
            //Do Nothing
        }
    }
}
