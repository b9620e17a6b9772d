/*
 * Supplies the tab pages: position 0 gets a new video list fragment, 1 a new audio list fragment,
 * and any other position falls back to a video list. The page count comes from the constructor,
 * not from the two cases.
 */
package zenvenex.songcutter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import zenvenex.songcutter.b.AudioListFragment;
import zenvenex.songcutter.b.VideoListFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    int pageCount ;

    public TabPagerAdapter(FragmentManager fm,int pagecount) {
        super(fm);
        pageCount = pagecount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new VideoListFragment();
            case 1:
                return new AudioListFragment();

        }
        return new VideoListFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
