/*
 * Home screen of the cutter app. It creates the storage folders, copies the ffmpeg binary, shows
 * ads, and sends taps to the cutter selection or the saved-creations screen after a runtime
 * permission check. A cached JSON list of other apps fills a grid and decides whether Back opens
 * an exit screen; the list is fetched again from a web service when it is missing or six or more
 * hours old. The fetch runs on its own thread and hands control back to the UI thread. The pending
 * flags carry a tapped destination across the asynchronous permission request.
 */
package zenvenex.songcutter.Activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import zenvenex.songcutter.R;
import zenvenex.songcutter.adapter.AppStoreSplashAdapter;
import zenvenex.songcutter.d.AppConfig;
import zenvenex.songcutter.util.FirstLaunchTask;
import zenvenex.songcutter.util.PreferenceHelper;
import zenvenex.songcutter.util.WebServiceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the start, creation and more buttons. The grid box and the grid
 * items have their own listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    

     private LinearLayout startButton,  myCreationButton,  moreButton,bannerLayout,gridBox;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private InterstitialAd interstitialAd;
    /**
     * Record which button started a permission request, so onRequestPermissionsResult can open
     * that screen once all four permissions are granted. onClick sets exactly one of them true and
     * the other false.
     */
    private boolean cutterPending, creationPending;
    
    // FragmentActivity of support library 23 takes only 8-bit permission request codes.
    protected static final int PERMISSIONS_REQUEST = 200;

    /**
     * Holds the cached app-list JSON and its fetch time. prefs is the package-named
     * SharedPreferences that holds the "gm" key.
     */
    private PreferenceHelper prefsHelper;
    private SharedPreferences prefs;
    private String gmValue;
    /**
     * Editor that runOnceTask uses to mark the first-launch task as started.
     */
    static SharedPreferences.Editor prefsEditor;

    /**
     * Asset names to copy out at startup. onCreate opens only the first entry and passes the whole
     * array to AppConfig.extractAssets.
     */
    String[] binaryFiles = {"ffmpeg"};

    /**
     * loadSplashData sets this true when the cached list has at least one app. It shows the grid
     * box and makes Back open BackActivity, and nothing shown here sets it back to false.
     */
    private boolean hasMoreApps;
    /**
     * Icon URLs, names and store links, kept at matching indices. loadSplashData clears and
     * refills all three together, and the grid click handler looks up a link by position. Being
     * static, they outlive any one instance of this activity.
     */
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> appLinks = new ArrayList<String>();
    GridView moreAppsGrid;
    TextView moreText;
    ImageView giftBox;
    /**
     * runOnceTask writes the default "gm" value only while this is 0.
     */
    int startCount = 0;
    int pendingCount = 0;
    /**
     * onBackPressed opens BackActivity only while this is 0, and onCreate resets it to 0.
     */
    int exitMode = 0;
    /**
     * checkSplashTimeout sets the age of the cached app list here, in milliseconds, and as whole
     * hours in splashHours.
     */
    private long splashElapsedMillis = 0;
    private int splashHours = 0;
    /**
     * The first successful fetch sets this. After that, an empty "data" array in the fresh
     * response does not start another fetch.
     */
    private boolean splashLoaded = false;

    /**
     * True for 2000 ms after a first Back press on the double-press exit path. A second press
     * within that window finishes the activity.
     */
    boolean backPressedOnce = false;

    /**
     * Runs FirstLaunchTask once per install with the app name, tracked through the "gm"
     * preference: an empty value becomes "0", and "0" becomes "1" once the task has started.
     * Offline, "gm" stays "0", so the task is tried again on a later launch with a network. An
     * exception while starting the task is swallowed and also leaves "0".
     */
    private void runOnceTask(String appName) {

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmValue = prefs.getString("gm","");
        // Seeds "0" only when no value is stored, so a stored "1" is never reset.
        if(startCount == 0 && gmValue.equals("")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("gm","0");
            ed.commit();
            gmValue = prefs.getString("gm","");

        }
        if (isNetworkAvailable()) {
            try {
                if(gmValue.equals("0")) {
                    new FirstLaunchTask(getApplicationContext()).execute(appName);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm","1");
                    prefsEditor.commit();

                }

            } catch (Exception e) {

            }
        }
    }


    /**
     * Will show a alert dialog with the given message
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    /**
     * Chooses between the cached list and a fresh fetch by the age of the stored fetch time. The
     * current time goes through the same second-resolution pattern that saveSplashTime writes, so
     * both dates are compared alike. Example: saved 10:00:00 and now 17:30:00 give 27,000,000 ms,
     * which integer division by 3,600,000 cuts to 7 hours, so it fetches. Now 15:59:59 gives 5
     * hours, so it loads the cache.
     */
    private void checkSplashTimeout() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTimeString = dateFormat.format(cal.getTime());

        String savedTimeString;
        savedTimeString = prefsHelper.getString("time_of_get_app_splash");

        try {
            Date currentDateTime = dateFormat.parse(currentTimeString);
            Date savedDateTime = dateFormat.parse(savedTimeString);
            splashElapsedMillis = currentDateTime.getTime() - savedDateTime.getTime();
            splashHours = (int) (splashElapsedMillis / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            splashHours = 0;
        }
        // Offline, the cache is used whatever its age. A negative age, as after the clock moves
        // back, fails the first test and forces a fetch when online.
        if ((splashHours >= 0 && splashHours < 6) || !isNetworkAvailable()) {
            loadSplashData();
        } else {
            //get data from server
            fetchSplashData();
        }
    }
    /**
     * Online, this hides the banner, shows the native ad container and requests a native ad that
     * fills an inflated ad_unit layout when it loads. Offline, it shows the banner and removes the
     * container from the layout. Load errors are ignored and leave the container empty.
     */
    private void loadNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getString(R.string.native_fb));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Create native UI using the ad metadata.
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    // The layout is inflated without attaching (false) and then added once, so
                    // each loaded ad adds one view to the container.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(nativeAdView);

                    ImageView adIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text.
                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);


                    adMedia.setNativeAd(nativeAd);

                    // This container is looked up on the activity, not inside the inflated ad
                    // view.
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    // Only the title and the call-to-action button respond to taps; the icon,
                    // media and body do not.
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Initiate a request to load an ad.
            nativeAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the three buttons to this activity's onClick, starts the blinking gift box animation,
     * and makes the grid box open the developer page when online. It must run before loadNativeAd
     * and checkSplashTimeout, which use bannerLayout, moreAppsGrid and gridBox.
     */
    private void initViews() {
        startButton = (LinearLayout) findViewById(R.id.llStart);
        startButton.setOnClickListener(this);
        
        myCreationButton = (LinearLayout) findViewById(R.id.llMyCreation);
        myCreationButton.setOnClickListener(this);
        moreButton = (LinearLayout) findViewById(R.id.llmore);
        moreButton.setOnClickListener(this);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        moreAppsGrid = (GridView) findViewById(R.id.gvMoreApps);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        giftBox = (ImageView) findViewById(R.id.giftbox);
        giftBox.startAnimation(myFadeInAnimation);

        moreText = (TextView) findViewById(R.id.textviewmore);
        gridBox = (LinearLayout) findViewById(R.id.llGridBox);
        gridBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    openPlayStore();
                }
                else{
                    Toast.makeText(MainActivity.this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Opens AppConfig.developerUrl, which loadSplashData may have replaced with the cached
     * "ac_link". If no app handles the view intent, the exception is caught and shown as a toast.
     */
    private void openPlayStore() {

        Uri uri = Uri.parse(AppConfig.developerUrl);
        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(gotoPlayStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts the cutter screen, then shows a ready interstitial over it. This activity stays in
     * the back stack.
     */
    private void openCutterSelection() {
        Intent cutterActivity = new Intent(this, CutterSelectionActivity.class);
        startActivity(cutterActivity);
        showInterstitialAd();
    }

    /**
     * Finishes this activity after starting MyCreationActivity, whose Back handling starts
     * MainActivity again.
     */
    private void openMyCreation() {
        Intent myCreationActivity = new Intent(this, MyCreationActivity.class);
        startActivity(myCreationActivity);
        finish();
        
    }

    /**
     * Builds the interstitial with a listener that loads a new ad each time one is closed, so the
     * next openCutterSelection can find one ready.
     */
    private InterstitialAd createInterstitialAd() {
        // Create an ad.
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));

        ad.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing.
            }

            @Override
            public void onAdOpened() {
                // Do nothing.
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }
        });

        return ad;
    }

    /**
     * Needs interstitialAd already set, which is why onCreate calls createInterstitialAd first.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // Shown only when an ad exists and reports ready through isLoaded(). Otherwise navigation goes
        // ahead without an ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        
    }


    /**
     * Method to check the Android Marshmallow permissions
     */
    private boolean checkPermissions() {
        // Requests only the storage and contacts permissions that are not yet granted, under
        // PERMISSIONS_REQUEST. It returns true only when all four are already held. Example: if
        // only READ_CONTACTS is missing, the requested array holds just that one name.
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionReadContact = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int permissionWriteContact = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionReadContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }

        if (permissionWriteContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Returning false lets onClick skip navigation for now. The pending flag set before
            // this call picks the screen once the result arrives.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST);
            return false;
        }

        return true;
    }

    /**
     * Fills the static name, link and icon lists from the cached JSON and binds them to the grid.
     * It runs on the UI thread, from onCreate or posted there by the fetch.
     */
    private void loadSplashData() {


        // Reads the cached response. An empty cache starts a fetch, whose success comes back into
        // this method through checkSplashTimeout.
        String receivedJson = prefsHelper.getString("splash1_json");
        if (!TextUtils.isEmpty(receivedJson)) {
         try {
            JSONObject js = new JSONObject(receivedJson);
            // Non-empty "ac_link" and "privacy_link" values overwrite the static
            // AppConfig.developerUrl and AppConfig.blogUrl.
            if (js.optString("ac_link") != null && !TextUtils.isEmpty(js.optString("ac_link"))) {
                AppConfig.developerUrl = js.optString("ac_link");
            }
            if (js.optString("privacy_link") != null && !TextUtils.isEmpty(js.optString("privacy_link"))) {
                AppConfig.blogUrl = js.optString("privacy_link");
            }

            // getJSONArray throws when "data" is missing. The catch below then skips the rest of
            // the parsing and leaves the lists and the adapter as they were.
            JSONArray arr = js.getJSONArray("data");
            if (arr.length() != 0) {
                hasMoreApps = true;
                // All three lists are cleared together so their indices keep matching.
                imageUrls.clear();
                appNames.clear();
                appLinks.clear();

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject app = arr.getJSONObject(i);

                    String appName = app.getString("application_name");
                    String appLink = app.getString("application_link");
                    String iconName = app.getString("icon");

                    System.out.println("photo_name -" + appName);
                    System.out.println("photo_link -" + appLink);
                    System.out.println("photo_icon -" + iconName);

                    // Icon names are relative to AppConfig.storeUrl. For example, an "icon" of
                    // a.png becomes storeUrl followed by "images/a.png".
                    imageUrls.add(AppConfig.storeUrl + "images/" + iconName);
                    appNames.add(appName);
                    appLinks.add(appLink);
                }
                  final AppStoreSplashAdapter adapter = new AppStoreSplashAdapter(
                        MainActivity.this, appLinks, imageUrls,
                        appNames);
                moreAppsGrid.setAdapter(adapter);

            } else {
                // splashLoaded stops a loop. Without it, an empty list from the server would
                // fetch, come back here and fetch again without end.
                if(!splashLoaded) {
                    fetchSplashData();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
         }
    } else {
            fetchSplashData();
    }
        // The listener is set on every call. position indexes appLinks, which was passed to the
        // adapter in the same order as the names and icons.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(appLinks.get(position));
                Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                try{
                    startActivity(gotoPlayStore);
                }
                catch (ActivityNotFoundException e){
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The grid box is shown only online and with at least one app. Because hasMoreApps is
        // never cleared, the box stays shown while online after one non-empty load.
        if(!isNetworkAvailable() || !hasMoreApps){
            gridBox.setVisibility(View.GONE);
        } else {
            gridBox.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Runs on a background thread. On success it stores the response and its time, then re-enters
     * checkSplashTimeout on the UI thread. That call now sees 0 hours and goes to loadSplashData.
     * Failures are ignored, so the grid keeps its current state.
     */
    private void fetchSplashData() {
        

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request path is "splash_1/" followed by AppConfig.imageQuality.
                WebServiceHelper.request("", "splash_1/" + AppConfig.imageQuality, false, new WebServiceHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        splashLoaded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        
                        // The response is cached before the time is stored, so the re-entry reads
                        // the new JSON with an age of 0 hours.
                        prefsHelper.putString("splash1_json", response);
                        saveSplashTime();
                        // Views may only be touched on the UI thread, so the re-entry is posted there.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                checkSplashTimeout();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int code, String response) {

                    }
                });
            }
        }).start();
    }


    /**
     * Writes the banner drawable into the device image store through
     * MediaStore.Images.Media.insertImage. It then shares the returned URI, with a caption of the
     * app name and store URL, through a chooser. On Android M and later, the share menu item calls
     * this only once READ_EXTERNAL_STORAGE is granted.
     */
    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, AppConfig.appName + " Created By :" + AppConfig.playStoreUrl);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.banner), null, null)));
        startActivity(Intent.createChooser(share, "Share Image using"));

    }

    /**
     * Opens AppConfig.playStoreUrl for the rate item. NEW_TASK together with CLEAR_TASK clears any
     * existing task of the target before it starts.
     */
    public void openDeveloperPage() {
        Uri uri = Uri.parse(AppConfig.playStoreUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True while an active network is connected or connecting. A null active network means none is
     * up.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Must use the same dd-MM-yyyy HH:mm:ss pattern as checkSplashTimeout, which parses this value
     * back; a different pattern would make every age fall to 0 hours.
     */
    void saveSplashTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTimeString = dateFormat.format(cal.getTime());
        prefsHelper.putString("time_of_get_app_splash", currentTimeString);
    }

    /**
     * Online with a non-empty app list, each press opens BackActivity while exitMode is 0, and
     * this activity stays open. Inside the online branch the test comes down to hasMoreApps,
     * because isNetworkAvailable is already true there. Otherwise Back works as a double press:
     * the first press sets backPressedOnce and shows a snackbar, and a second press within 2000 ms
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()) {

            if ((!TextUtils.isEmpty(prefsHelper.getString("exit_json")) || isNetworkAvailable()) && hasMoreApps) {
                if (exitMode == 0) {
                    Intent backDialog = new Intent(getApplicationContext(), BackActivity.class);
                    startActivity(backDialog);
                }
            } else {
                if (backPressedOnce) {
                    finish();
                    super.onBackPressed();
                }
                this.backPressedOnce = true;
                Snackbar snackbar = Snackbar.make(bannerLayout, "click BACK again to exit", Snackbar.LENGTH_SHORT);
                // The snackbar's own text view is found by R.id.snackbar_text so its text can be
                // coloured white.
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
                Toast.makeText(MainActivity.this, "click BACK again to exit", Toast.LENGTH_LONG);

                // Clears the flag after 2000 ms, so presses further apart each count as a first
                // press.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // Offline, the exit screen is skipped even when a cached list exists, and only the
            // double-press path runs.
            if (backPressedOnce) {
                finish();
                super.onBackPressed();
            }
            this.backPressedOnce = true;
            Snackbar snackbar = Snackbar.make(bannerLayout, "click BACK again to exit", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            Toast.makeText(MainActivity.this, "click BACK again to exit", Toast.LENGTH_LONG);

            new Handler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * The pending flag is set before checkPermissions, because when a request is made the screen
     * opens later from onRequestPermissionsResult. Below Android M, permissions are granted at
     * install, so the screen opens directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llStart:
                cutterPending = true;
                creationPending = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermissions()) {
                        openCutterSelection();
                    }
                } else {
                    openCutterSelection();
                }
                break;
            
            case R.id.llMyCreation:
                cutterPending = false;
                creationPending = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermissions()) {
                        openMyCreation();
                    }
                } else {
                    openMyCreation();
                }

                break;
            
            // The more button behaves like the grid box and the "more" menu item.
            case R.id.llmore:
                if(isNetworkAvailable()) {
                    openPlayStore();
                }
                else{
                    Toast.makeText(this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Order matters here. The interstitial is created before it is loaded, and prefsHelper is set
     * before checkSplashTimeout reads it. initViews also runs before the ad and splash code use
     * its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        exitMode = 0;

        AdSettings.addTestDevice(getResources().getString(R.string.testId));
        prefsHelper = PreferenceHelper.getInstance(this);
        runOnceTask(getString(R.string.app_name));
        initViews();

        loadNativeAd();
        checkSplashTimeout();

        // Both pending flags start false, so a permission result that comes before any button tap
        // opens nothing.
        cutterPending = false;
        creationPending = false;

        // Creates the root folder and its video and audio subfolders if they are absent. mkdirs
        // also creates any missing parent folders.
        File rootDir= new File(AppConfig.appRootDir);
        if(!rootDir.exists()){
            rootDir.mkdirs();
        }

        File videoRootDir= new File(AppConfig.appRootDir, AppConfig.videoDirName);
        if(!videoRootDir.exists()){
            videoRootDir.mkdirs();
        }

        File audioRootDir= new File(AppConfig.appRootDir, AppConfig.audioDirName);
        if(!audioRootDir.exists()){
            audioRootDir.mkdirs();
        }


        Display display = getWindowManager().getDefaultDisplay();

        // The screen size in pixels is stored in static AppConfig fields.
        AppConfig.screenWidth = display.getWidth();
        AppConfig.screenHeight = display.getHeight();

        // copy the ffmpeg binary from the assets
        try {
            // Only the first asset is opened. An IOException from opening or extracting is logged,
            // and startup continues.
            InputStream inputStream = getAssets().open(binaryFiles[0]);
            AppConfig.extractAssets(binaryFiles, inputStream);

        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Every branch reports the item as handled by returning true, including unknown ids. Privacy
     * policy while offline breaks out of the switch to the no-connection toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.more:
                if(isNetworkAvailable()) {
                    openPlayStore();
                }
                else{
                    Toast.makeText(this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.rate:
                openDeveloperPage();
                return true;
            case R.id.share:
                // On Android M and later without READ_EXTERNAL_STORAGE, this requests it under
                // code 3 and returns without sharing. onRequestPermissionsResult has no case for
                // code 3, so the user taps Share again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    3);
                        }
                        return true;
                    }
                }
                shareImage();
               
                return true;

            case R.id.privacy_policy:
                if (isNetworkAvailable()) {
                    Intent privacyPolicy = new Intent(getApplicationContext(), WebActivity.class);
                    startActivity(privacyPolicy);
                    return true;
                }
                break;
            default:
                return true;
        }

        Toast.makeText(this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * The map starts with all four permissions marked granted, so any that checkPermissions left
     * out because they were already held still pass, and the results overwrite the requested ones.
     * Example: a request for only WRITE_CONTACTS that is granted yields four grants and opens the
     * pending screen. An empty grantResults, as when the request is cancelled, does nothing.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the requested permissions
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                        // cutterPending is checked first. onClick never sets both flags true.
                        if (cutterPending) {
                            openCutterSelection();
                        } else if (creationPending) {
                            openMyCreation();
                        }


                    } else {
                        // If the system would still show a rationale for any of the four, a dialog
                        // explains. OK calls checkPermissions again, which repeats the request and
                        // comes back here; Cancel does nothing. Otherwise the user can only enable
                        // the permissions in settings, as the toast says.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_CONTACTS)) {
                            showAlertDialog("Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            checkPermissions();
                                            break;

                                    }
                                }
                            });


                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
