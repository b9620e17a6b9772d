/*
 * Builds the exit screen from three static lists kept by MainActivity: links, image URLs and
 * names. The list and the click handler share one index, so a tapped row at position 1 opens
 * appLinks.get(1) as a view intent. onCreate must set the layout before initViews, since every
 * view is found with findViewById.
 */
package zenvenex.songcutter.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import zenvenex.songcutter.R;
import zenvenex.songcutter.adapter.AppStoreAdapter;

/**
 * The exit screen opened by back on the main screen: the more-apps list that MainActivity loaded,
 * Exit to close the app, and Cancel or back to return to the main screen.
 */
public class BackActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView appList;

    private void initViews() {
        appList = (ListView) findViewById(R.id.lvMoreApps);
        appList.setAdapter(new AppStoreAdapter(this, MainActivity.appLinks, MainActivity.imageUrls,
                MainActivity.appNames));
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position comes straight from the tapped row, so appLinks has to line up with
                // the rows the adapter builds from the same lists.
                Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.appLinks.get(position)));
                try {
                    startActivity(gotoPlayStore);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExit:
                // Closes the main screen below this one too.
                ActivityCompat.finishAffinity(this);
                break;
            case R.id.btnCancel:
                // Cancel takes the same path as the back key, which finishes this screen.
                onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        initViews();
    }
}
