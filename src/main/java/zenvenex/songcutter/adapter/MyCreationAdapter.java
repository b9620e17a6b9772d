/*
 * Lists saved media files as cards and wires up play, share and delete on each. With mode 1 the
 * rows are audio with a fixed icon, and play opens a dialog with a seek bar; with mode 0 Glide
 * draws a thumbnail from the file, and play starts a video activity with the path. The dialog, the
 * seek listener and progressRunnable share the mediaPlayer field and the view fields, and the
 * runnable reposts itself on handler every 100 ms until removeCallbacks stops it. Share first
 * scans the file into the media store to get a content Uri; delete asks first, then removes both
 * the file and the row.
 */
package zenvenex.songcutter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import zenvenex.songcutter.Activity.PlayVideoFromMyCreationActivity;
import zenvenex.songcutter.R;
import zenvenex.songcutter.c.MediaItem;
import zenvenex.songcutter.d.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyCreationAdapter extends BaseAdapter {
    private ArrayList<MediaItem> items;
    private Context context;
    private int mode;
    /**
     * These views are reassigned on every getView, so they hold only the last row bound; the click
     * listeners rely on the captured position, not on these fields.
     */
    private CardView container;
    private ImageView imageView, playView, shareView, deleteView;
    /**
     * Read by progressRunnable; showPlayDialog replaces it with each new player.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set from the open dialog each time showPlayDialog runs, and written by progressRunnable.
     */
    SeekBar progressBar;
    TextView fileNameView, totalDurationView, currentDurationView, closeView;
    /**
     * Runs progressRunnable on the looper of the thread that built the adapter.
     */
    private Handler handler = new Handler();

    public MyCreationAdapter(ArrayList<MediaItem> items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.mode = mode;
    }


    /**
     * Counts from items, which confirmDelete shrinks.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.my_creation_item, null);
        }

        container = (CardView) view.findViewById(R.id.cvMyCreationItemContainer);
        // Height is half of AppConfig.screenWidth, e.g. 1080 px gives 540 px cards.
        container.getLayoutParams().height = AppConfig.screenWidth / 2;
        imageView = (ImageView) view.findViewById(R.id.ivMyCreationItemImage);
        playView = (ImageView) view.findViewById(R.id.ivPlay);
        shareView = (ImageView) view.findViewById(R.id.ivShare);
        deleteView = (ImageView) view.findViewById(R.id.ivDelete);

        // mode 1 lists audio files, mode 0 lists videos
        if (mode == 1) {
            imageView.setImageResource(R.drawable.mp3);
        } else {
            Glide.with(context).load(new File(items.get(position).path)).into(imageView);
        }

        // position is final, so each listener keeps the row index it was bound with; recycled rows
        // get new listeners on their next getView.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 1) {
                    showPlayDialog(position);

                } else if (mode == 0) {
                    context.startActivity(new Intent(context, PlayVideoFromMyCreationActivity.class)
                            .putExtra("video_uri", items.get(position).path));
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(new File(items.get(position).path).getName(), items.get(position).path);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(items.get(position).path, position);
            }
        });


        return view;
    }


    private void showPlayDialog(final int position) {
        final MediaPlayer player = new MediaPlayer();
        // Published to the field so progressRunnable reads this player's times.
        mediaPlayer = player;
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_audio_in_dialog);
        // Not cancelable, so the Close label is the only way out, and that handler is what stops
        // updates and releases the player.
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        progressBar = (SeekBar) dialog.findViewById(R.id.songProgressBar);
        fileNameView = (TextView) dialog.findViewById(R.id.tvFileName);
        closeView = (TextView) dialog.findViewById(R.id.tvClose);
        totalDurationView = (TextView) dialog
                .findViewById(R.id.tvsongTotalDurationLabel);
        currentDurationView = (TextView) dialog
                .findViewById(R.id.tvsongCurrentDurationLabel);

        File file = new File(items.get(position).path);
        String fileName = file.getName();
        fileNameView.setText(fileName);
        // Scheduled before prepare; on failure the catch removes this pending update so it never
        // reads the failed player.
        startProgressUpdates();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri uri = Uri.parse(items.get(position).path);

        try {
            player.setDataSource(context, uri);
            player.prepare();
        } catch (IOException e) {
            // A file that cannot be prepared is not played: the updates stop and no dialog opens.
            e.printStackTrace();
            handler.removeCallbacks(progressRunnable);
            player.release();
            return;
        }
        player.start();

        // The times are shown once right away; progressRunnable keeps them current afterwards.
        int duration = player.getDuration();
        long currentDuration = player.getCurrentPosition();
        totalDurationView.setText("" + formatTime(duration));
        currentDurationView.setText("" + formatTime(currentDuration));

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates pause while dragging so the runnable does not move the thumb under the
                // finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                int totalDuration = player.getDuration();
                // Converts the 0 to 100 bar value back to milliseconds before seeking.
                int currentPosition = toPosition(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                player.seekTo(currentPosition);

                // update timer progress again
                startProgressUpdates();
            }
        });


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates are removed before release so the runnable never queries a released
                // player; stop and reset happen only while playing, and release happens always.
                handler.removeCallbacks(progressRunnable);
                if (player.isPlaying()) {
                    player.stop();
                    player.reset();
                }
                player.release();

                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * Reads the shared mediaPlayer and dialog views, so it must run only while a prepared player
     * is open; each run schedules the next one.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Displaying Total Duration time
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            totalDurationView.setText("" + formatTime(totalDuration));

            // Displaying time completed playing
            currentDurationView.setText("" + formatTime(currentDuration));

            // Updating progress bar
            int progress = toProgress(currentDuration,
                    totalDuration);
            progressBar.setProgress(progress);

            // Run again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Works in whole seconds: progress 50 of 185000 ms gives 185 s, then 92.5 truncated to 92,
     * returned as 92000 ms.
     */
    public int toPosition(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((progress / 100.0) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Also in whole seconds: 92500 of 185000 ms gives 92/185 = 49.7, truncated to 49. Under one
     * second both counts are 0, 0.0/0 is NaN, and intValue turns it into 0.
     */
    public int toProgress(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Hours appear only when nonzero, and seconds are padded to two digits but minutes are not:
     * 65000 ms gives 1:05 and 3725000 ms gives 1:2:05.
     */
    public String formatTime(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    public void startProgressUpdates() {
        // Each call adds one more pending run on handler; onStopTrackingTouch removes callbacks
        // before calling it so only one chain runs.
        handler.postDelayed(progressRunnable, 100);
    }


    private void confirmDelete(final String filePath, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation !");
        builder.setMessage("Are you sure you want to delete this file ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row leaves the list only when the file existed and was deleted; the dialog
                // closes either way.
                File file = new File(filePath);
                if (file.exists()) {
                    if (file.delete()) {
                        // position is the row index at bind time; notifyDataSetChanged rebinds the
                        // visible rows so their listeners pick up the shifted indexes.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();

    }

    public void shareVideo(final String fileName, String filePath) {
        // Scanning adds the file to the media store, and the callback's content Uri is what gets
        // shared rather than a file path.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType(mode == 1 ? "audio/*" : "video/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, fileName);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    }
                });
    }

}
