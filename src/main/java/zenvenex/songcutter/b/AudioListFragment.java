/*
 * Lists the app's audio folder in a grid. onCreateView inflates the layout, and initViews finds
 * the views and calls loadMedia, which lists the folder and starts AudioLoadTask if the folder has
 * entries. The task builds one MediaItem per file path in the background. Then, on the UI thread,
 * it hands the shared mediaItems list to the adapter.
 */
package zenvenex.songcutter.b;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import zenvenex.songcutter.R;
import zenvenex.songcutter.adapter.MyCreationAdapter;
import zenvenex.songcutter.c.MediaItem;
import zenvenex.songcutter.d.AppConfig;

public class AudioListFragment extends Fragment
{
    private GridView gridView;
    private MyCreationAdapter adapter;
    private ArrayList<MediaItem> mediaItems;
    private TextView messageView;
    private View rootView;
    private File files[];
    private Handler handler = new Handler();

    private class AudioLoadTask extends AsyncTask
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            this.progressDialog = new ProgressDialog(AudioListFragment.this.getActivity());
            this.progressDialog.setCancelable(false);
            this.progressDialog.setTitle("Please Wait");
            this.progressDialog.setMessage("Fetching Files");
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // This runs off the UI thread and reads the files array, which loadMedia filled before
            // calling execute.
            for (int i = 0 ; i < files.length ; i++)
            {
                MediaItem mediaItem = new MediaItem();
                mediaItem.path = files[i].getAbsolutePath();
                mediaItems.add(mediaItem);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            // This runs on the UI thread after doInBackground has returned, so mediaItems holds
            // every path by now.
            adapter = new MyCreationAdapter(mediaItems, AudioListFragment.this.getActivity(), 1);
            gridView.setAdapter(adapter);

            this.progressDialog.dismiss();
        }
    }

    private void loadMedia()
    {
        mediaItems = new ArrayList<MediaItem>();
        mediaItems.clear();

        // audioDirName already ends in a slash, so this gives <external
        // storage>/SongCutter/Audio/.
        File parentDir = new File(AppConfig.appRootDir + AppConfig.audioDirName);
        files = parentDir.listFiles();

        // listFiles gives null when the folder is missing or unreadable. In that case neither
        // view's visibility changes and the grid stays empty.
        if (files != null)
        {
            if (files.length > 0)
            {
                gridView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                new AudioLoadTask().execute();
            }

            else
            {
                gridView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View rootView)
    {
        gridView = (GridView)rootView.findViewById(R.id.gvAudioList);
        // Each column is half the screen width, so 1080 pixels gives 540; screenWidth is 0 unless
        // it has been assigned first.
        gridView.setColumnWidth(AppConfig.screenWidth / 2);
        messageView = (TextView)rootView.findViewById(R.id.tvMessage);

        loadMedia();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.tab_fragment_3, container, false);
        initViews(rootView);

        return rootView;
    }
}
