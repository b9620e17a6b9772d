/*
 * Shows a header titled with AppConfig.appName whose back arrow closes the screen through
 * onBackPressed. initViews has to run after setContentView, because it looks up the header inside
 * the inflated layout.
 */
package zenvenex.songcutter.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvenex.songcutter.R;
import zenvenex.songcutter.d.AppConfig;

/**
 * Opened by Start on the main screen; the back arrow closes it and returns there.
 */
public class CutterSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout headerLayout;
    private TextView headerText;
    private ImageView backButton;

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        // Searching inside headerLayout takes the arrow belonging to this header, even if the
        // layout has other views with the same id.
        backButton = (ImageView) headerLayout.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        headerText = (TextView) headerLayout.findViewById(R.id.tvHeader);
        headerText.setText(AppConfig.appName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // Only the back arrow is handled; any other click falls through the switch and
                // does nothing.
                onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter_selection);
        initViews();
    }
}
