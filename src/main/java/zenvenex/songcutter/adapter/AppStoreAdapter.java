/*
 * Feeds an app list to an AdapterView, where each row shows a title and an image that Glide loads
 * from a URL, with the launcher icon as placeholder. The row count follows items, while titles and
 * imageUrls are read at the same position, so the three lists run in parallel. Rows are recycled,
 * and a ViewHolder kept in each row's tag saves repeated view lookups.
 */
package zenvenex.songcutter.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import zenvenex.songcutter.R;

import java.util.ArrayList;

public class AppStoreAdapter extends BaseAdapter
{
int screenWidth;
    ArrayList<String> items = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    SparseBooleanArray checkedStates ;
    private static LayoutInflater inflater ;
    private Activity activity;

    /**
     * Keeps the caller's list objects, not copies, so changes to them appear after
     * notifyDataSetChanged.
     */
    public AppStoreAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imgUrl, ArrayList<String> title)
    {
        this.activity=activity;
        this.items=items;
        this.titles = title;
        this.imageUrls = imgUrl;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new SparseBooleanArray(items.size());

    }

    @Override
    public int getCount() {

        // Counted from items alone; getView reads titles and imageUrls at the same position, so
        // each needs at least this many entries.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than a list element.
        return i;
    }
    @Override
    public long getItemId(int i)
    {
        return i;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        final ViewHolder holder;

        if(view == null)
        {

            // attachToRoot is false because the ListView adds the row itself; the parent is passed
            // so the layout's own size params apply.
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.list_appstore, viewGroup, false);

            holder = new ViewHolder();
            holder.logoView = (ImageView) view.findViewById(R.id.imglogo);
            holder.nameView = (TextView) view.findViewById(R.id.txtname);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(titles.get(pos));
        Glide.with(activity).load(imageUrls.get(pos)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logoView);
        System.gc();


        return view;
    }
    /**
     * Static and package-visible, so AppStoreSplashAdapter caches its rows with this same holder.
     */
    static class ViewHolder{
        ImageView logoView;
        TextView nameView;
    }



}
