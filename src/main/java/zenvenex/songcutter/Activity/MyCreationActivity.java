/*
 * Saved-creations screen with a header and two tabs, Videos and Audios, whose pages come from
 * TabPagerAdapter in a ViewPager. Tab taps move the pager and pager swipes move the tab selection,
 * so the two stay in step. Leaving by Back or the header arrow starts MainActivity again, because
 * MainActivity finished itself when it opened this screen.
 */
package zenvenex.songcutter.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvenex.songcutter.R;
import zenvenex.songcutter.adapter.TabPagerAdapter;

public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout headerLayout;
    private TextView headerText;
    private ImageView backButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        backButton = (ImageView) headerLayout.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        headerText = (TextView) headerLayout.findViewById(R.id.tvHeader);
        headerText.setText("My Creation");
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Audios"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is given the tab count, which is 2 after the two addTab calls.
        final TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * super finishes this screen. A new MainActivity is then started, because the previous one
     * called finish before opening this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The header arrow reuses onBackPressed, so both exits return to MainActivity.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        initViews();
    }
}
