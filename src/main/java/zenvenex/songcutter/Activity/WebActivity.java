/*
 * Loads AppConfig.blogUrl into a WebView under a fixed "Privacy Policy" header whose back arrow
 * closes the screen. The URL is read once, in initViews, so a later change to AppConfig.blogUrl
 * does not reach a screen that is already open.
 */
package zenvenex.songcutter.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvenex.songcutter.R;
import zenvenex.songcutter.d.AppConfig;

/**
 * Shows the privacy policy page at AppConfig.blogUrl, which loadSplashData may have replaced with
 * the server's "privacy_link".
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout headerLayout;
    private TextView headerText;
    private ImageView backButton;
    private WebView webView;

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        backButton = (ImageView) headerLayout.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        headerText = (TextView) headerLayout.findViewById(R.id.tvHeader);
        // The title is fixed text here, unlike other screens that take AppConfig.appName.
        headerText.setText("Privacy Policy");

        webView = (WebView) findViewById(R.id.wvPage);
        // Loads inside this WebView; whether the device is online is checked before this screen is
        // started, not here.
        webView.loadUrl(AppConfig.blogUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
    }
}
