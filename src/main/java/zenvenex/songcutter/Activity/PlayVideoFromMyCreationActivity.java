/*
 * Plays one video from the "video_uri" intent extra in a VideoView, with media controls, under a
 * "Play Video" header, and closes on Back or the header arrow.
 */
package zenvenex.songcutter.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import zenvenex.songcutter.R;

public class PlayVideoFromMyCreationActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout headerLayout;
    private TextView headerText;
    private ImageView backButton;
    private VideoView videoView;
    private String videoUri;

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        backButton = (ImageView) headerLayout.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        headerText = (TextView) headerLayout.findViewById(R.id.tvHeader);
        headerText.setText("Play Video");
       
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        // videoUri must already have been read from the intent, so onCreate sets it before calling
        // initViews.
        videoView.setVideoURI(Uri.parse(videoUri));
        MediaController mediaController = new
                MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // Playback starts at once. The controller anchored to the view gives pause and seek.
        videoView.start();
    }

    /**
     * Returns to whichever screen started this one, without starting a new activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
       
        finish();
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
        setContentView(R.layout.activity_play_video_from_my_creation);
        videoUri =getIntent().getStringExtra("video_uri");
        initViews();
    }
}
