/*
 * Supplies the search screen's pager with three pages: songs at index 0, album at 1 and artist at
 * 2. getItem builds a new fragment for each index it is asked for, and the pager's FragmentManager
 * keeps the pages that have been created.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class SearchListAdapter extends FragmentPagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private ArrayList<Song> searchList;

    public SearchListAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        // An index outside 0–2 returns null. getCount keeps the pager from asking for one.
        Fragment fragment = null;
        switch (index) {
            case 0:
                // Songs fragment activity
                fragment = new SongFragmentSearchList();
                break;
            case 1:
                // Album fragment activity
                fragment = new AlbumFragmentSearchList();
                break;
            case 2:
                // Artist fragment activity
                fragment = new ArtistFragmentSearchList();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

}
