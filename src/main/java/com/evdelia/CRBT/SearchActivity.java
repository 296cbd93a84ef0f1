/*
 * Shows search results for the text passed in the intent as three swipeable tabs (songs, album,
 * artist) above a slide-up preview player. onCreate hides the pager behind a spinner and sends one
 * Volley JSON request. The reply fills the static songList, albumList and artistList, each in
 * ascending price order, and only then attaches the pager adapter so the tab fragments see filled
 * lists. The static player fields (mp, mLayout, the panel views and pagerPlayingCurrentSong) are
 * shared with the tab fragments, which load and play tracks. Buy Now reads pagerPlayingCurrentSong
 * to choose which fragment's currentSongPosition to send.
 */
package com.evdelia.CRBT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity implements
        View.OnClickListener, ActionBar.TabListener {
    private static final String TAG = "DemoActivity";
    /**
     * Static so the tab fragments can enable, expand and collapse the same panel this activity
     * hides and resets.
     */
    static SlidingUpPanelLayout mLayout;
    public static ViewPager viewPager;
    private ActionBar actionBar;
    /**
     * Holds "songs", "album" or "artist" and names the list the loaded track came from. Fragments
     * set it on a tap, and Buy Now reads it.
     */
    public static String pagerPlayingCurrentSong;
    public SearchListAdapter searchAdapter;
    public static TextView musicPlayerSongPrice, musicPlayerSongTitle;
    public static Button musicPlayerPlayPause, musicPlayerBuyNow;
    public static NetworkImageView musicPlayerSongThumb;

    Context context;
    /**
     * The one player shared by this screen and its fragments. Both onCreate and a fragment's
     * playAudio release it and replace it with a new instance.
     */
    public static MediaPlayer mp;
    //Whole screen loading indicator while the search results load
    ProgressBar wholeScreenLoadingSearch;
    /**
     * Built once when the activity is constructed, so it uses the HomeScreen values from that
     * moment. The keyword parameter is sent empty, and the search text is appended URI-encoded
     * after search_parameter=.
     */
    private String url = HomeScreen.selectedContentIP
            +"stype=8"
            +"&uid=YOUR_UID"
            +"&pass=YOUR_PASSWORD"
            +"&msisdn=" + HomeScreen.MSISDN
            +"&keyword=" + "&langName=en&search_parameter=";
    /**
     * The order must match SearchListAdapter's page indices (0 songs, 1 album, 2 artist), because
     * a tab's position is passed straight to setCurrentItem.
     */
    private String[] tabs = {"Songs", "Album", "Artist"};
    /**
     * The fragments read these lists directly. Each onCreate replaces them with new empty lists,
     * so results from an earlier search are not carried over.
     */
    protected static ArrayList<Song> songList, albumList, artistList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tabs);
        context = getApplicationContext();

        viewPager = (ViewPager) findViewById(R.id.pager);
        wholeScreenLoadingSearch = (ProgressBar) findViewById(R.id.whole_screen_loading);
        // The pager stays hidden until the request answers. The success, no-"response" and error
        // paths all make it visible again.
        viewPager.setVisibility(View.INVISIBLE);
        wholeScreenLoadingSearch.setVisibility(View.VISIBLE);

        //Setup actionbar and it's parameters
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#ED1C26")));

        //By default as the user reaches this activity from search
        pagerPlayingCurrentSong = "songs";

        //Initialize the main song list, artist and album. Song list is global because it will be used for sorting
        songList = new ArrayList<>();
        albumList = new ArrayList<>();
        artistList = new ArrayList<>();

        //Slider setups and it's default state and functionality
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel starts hidden and disabled. A fragment enables it when a song is tapped and
        // expands it once playback starts.
        mLayout.setOverlayed(false);
        mLayout.setEnabled(false);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // mp is static and outlives an activity instance, so a player left by an earlier instance
        // is released before it is replaced.
        if (mp != null) mp.release();
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //Accessing the slider layout parameters
        musicPlayerSongPrice = (TextView) findViewById(R.id.music_player_song_price);
        musicPlayerSongThumb = (NetworkImageView) findViewById(R.id.music_player_song_thumb);
        musicPlayerSongThumb
                .setDefaultImageResId(R.drawable.jazz_icon);
        musicPlayerSongTitle = (TextView) findViewById(R.id.music_player_song_title);
        musicPlayerPlayPause = (Button) findViewById(R.id.music_player_play_pause);
        musicPlayerBuyNow = (Button) findViewById(R.id.music_player_buy_now);

        //Sliding Play pause button click
        musicPlayerPlayPause
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Toggles between pause and resume and switches the button icon to match.
                        if (mp.isPlaying()) {
                            mp.pause();
                            musicPlayerPlayPause
                                    .setBackground(getResources()
                                            .getDrawable(
                                                    R.drawable.music_player_play));
                        } else {
                            // Resumes only when the player has a nonzero position, so a track that
                            // has not started yet is not started here. A fragment's prepare
                            // callback starts it instead.
                            if(mp.getCurrentPosition() != 0){
                                mp.start();
                                musicPlayerPlayPause
                                        .setBackground(getResources()
                                                .getDrawable(
                                                        R.drawable.music_player_pause));
                            }
                        }
                    }
                });

        //Sliding Buy Now button click
        musicPlayerBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, the tap does nothing.
                if(HomeScreen.hasLoggedIn) {
                    Intent newIntent = new Intent(SearchActivity.this, BuyNowScreen.class);
                    // Each check sends the list type and position for the tab the current track
                    // came from. For example, "album" sends ListType "searchAlbum" with
                    // AlbumFragmentSearchList.currentSongPosition. The song fragment resets its
                    // position to -1 each time its view is created.
                    if(pagerPlayingCurrentSong.equals("artist")) {
                        newIntent.putExtra("ListType","searchArtist");
                        newIntent.putExtra("SongPosition", ArtistFragmentSearchList.currentSongPosition);
                    }
                    if(pagerPlayingCurrentSong.equals("album")) {
                        newIntent.putExtra("ListType","searchAlbum");
                        newIntent.putExtra("SongPosition", AlbumFragmentSearchList.currentSongPosition);
                    }
                    if(pagerPlayingCurrentSong.equals("songs")) {
                        newIntent.putExtra("ListType","searchSongs");
                        newIntent.putExtra("SongPosition",SongFragmentSearchList.currentSongPosition);
                    }
                    startActivity(newIntent);
                }
            }
        });

        // Created now but given to the pager only after the response, so the fragments are created
        // after the lists are filled.
        searchAdapter = new SearchListAdapter(getSupportFragmentManager());

        //Don't show Home button
        actionBar.setHomeButtonEnabled(false);

        //Sets the navigation mode to tabbed view which contains Tabs
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Each tab reports to this activity, and onTabSelected moves the pager to the tab's
        // position.
        for (String tab_name : tabs) {
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }

        //Get the string to search for from intent and set actionbar title
        final String searchString = getIntent().getStringExtra("searchString");
        actionBar.setTitle("Results for \"" + searchString + "\"");

        //On swiping the page, also select the respective tab
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Together with onTabSelected, this keeps the selected tab and the visible page in
            // step in both directions.
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //start a volley request and feed the search result list into the adapter
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url + Uri.encode(searchString),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response received :: ", response.toString());
                // This logs the search text unencoded, so it can differ from the URL actually
                // requested.
                Log.d("search url", url + searchString);
                // A reply without a "response" object goes to the else branch, which shows the
                // tabs over empty lists.
                if(response.has("response")) {
                    try {
                        JSONObject objResp = response.getJSONObject("response");
                        // The "title", "artist" and "album" arrays are each optional. A missing
                        // key leaves that list empty.
                        if(objResp.has("title")) {
                            JSONArray arrTitles = objResp.getJSONArray("title");
                            // Every entry needs all seven string fields. A missing one makes
                            // getString throw JSONException, which skips to the catch block with
                            // only the earlier entries added.
                            for (int i = 0; i < arrTitles.length(); i++) {
                                Song songResult = new Song();
                                songResult.setTitle(arrTitles.getJSONObject(i).getString("title"));
                                songResult.setPrice(arrTitles.getJSONObject(i).getString("price"));
                                songResult.setFile_path(arrTitles.getJSONObject(i).getString("contentFilePath"));
                                songResult.setImage_file_path(arrTitles.getJSONObject(i).getString("imageFilePath"));
                                songResult.setAlbum(arrTitles.getJSONObject(i).getString("album"));
                                songResult.setArtist(arrTitles.getJSONObject(i).getString("artist"));
                                songResult.setVcode(arrTitles.getJSONObject(i).getString("vcode"));

                                songList.add(songResult);
                                // The list is re-sorted after each add, so it ends in ascending
                                // numeric price order. A price that Double.parseDouble cannot read
                                // throws NumberFormatException, and this catch block does not
                                // handle it.
                                Collections.sort(songList, Song.SortByPriceComparatorL2H);
                            }
                        }
                        // Fills artistList from the "artist" array in the same way.
                        if(objResp.has("artist")) {
                            JSONArray arrArtist = objResp.getJSONArray("artist");
                            for (int i = 0; i < arrArtist.length(); i++) {
                                Song artistResult = new Song();
                                artistResult.setTitle(arrArtist.getJSONObject(i).getString("title"));
                                artistResult.setPrice(arrArtist.getJSONObject(i).getString("price"));
                                artistResult.setFile_path(arrArtist.getJSONObject(i).getString("contentFilePath"));
                                artistResult.setImage_file_path(arrArtist.getJSONObject(i).getString("imageFilePath"));
                                artistResult.setAlbum(arrArtist.getJSONObject(i).getString("album"));
                                artistResult.setArtist(arrArtist.getJSONObject(i).getString("artist"));
                                artistResult.setVcode(arrArtist.getJSONObject(i).getString("vcode"));

                                artistList.add(artistResult);
                                Collections.sort(artistList, Song.SortByPriceComparatorL2H);
                            }
                        }
                        // Fills albumList from the "album" array in the same way.
                        if(objResp.has("album")) {
                            JSONArray arrAlbums = objResp.getJSONArray("album");
                            for (int i = 0; i < arrAlbums.length(); i++) {
                                Song albumResult = new Song();
                                albumResult.setTitle(arrAlbums.getJSONObject(i).getString("title"));
                                albumResult.setPrice(arrAlbums.getJSONObject(i).getString("price"));
                                albumResult.setFile_path(arrAlbums.getJSONObject(i).getString("contentFilePath"));
                                albumResult.setImage_file_path(arrAlbums.getJSONObject(i).getString("imageFilePath"));
                                albumResult.setAlbum(arrAlbums.getJSONObject(i).getString("album"));
                                albumResult.setArtist(arrAlbums.getJSONObject(i).getString("artist"));
                                albumResult.setVcode(arrAlbums.getJSONObject(i).getString("vcode"));

                                albumList.add(albumResult);
                                Collections.sort(albumList, Song.SortByPriceComparatorL2H);
                            }
                        }
                        wholeScreenLoadingSearch.setVisibility(View.INVISIBLE);
                        // Setting the adapter here makes the pager create the tab fragments, and
                        // they read the lists that are now filled.
                        viewPager.setAdapter(searchAdapter);
                        viewPager.setVisibility(View.VISIBLE);
                        searchAdapter.notifyDataSetChanged();
                    } catch ( JSONException e) {
                        // The adapter is not attached on this path, so the pager becomes visible
                        // with no pages even if some entries were already parsed.
                        wholeScreenLoadingSearch.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(),
                                "Sorry could not load the results. Try Later.", Toast.LENGTH_SHORT).show();
                        viewPager.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                } else {
                    wholeScreenLoadingSearch.setVisibility(View.INVISIBLE);
                    // Attaching the adapter to the still-empty lists lets each tab show its empty
                    // view.
                    viewPager.setAdapter(searchAdapter);
                    viewPager.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the pager is shown without an adapter, next to a
                // toast.
                VolleyLog.d("oops!! got search error", "Error: " + error.getMessage());
                wholeScreenLoadingSearch.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(),
                        "Sorry could not load the results. Try Later.", Toast.LENGTH_SHORT).show();
                viewPager.setVisibility(View.VISIBLE);
            }
        });

        // The retry policy comes from VolleyCustomRetryPolicy, and the request goes on the
        // app-wide queue held by AppController.
        jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback on leaving the screen, whether the track is playing or paused mid-track,
        // and hides the panel. A player still at position 0 is left as it is.
        if (mp.isPlaying() || mp.getCurrentPosition() != 0) {
            mLayout.setPanelState(PanelState.HIDDEN);
            mp.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel. Only when the panel is already
        // collapsed or hidden does it stop the player and leave the screen.
        if (mLayout != null
                && (mLayout.getPanelState() == PanelState.EXPANDED || mLayout
                .getPanelState() == PanelState.ANCHORED))
            mLayout.setPanelState(PanelState.COLLAPSED);
        else {
            mp.stop();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Submitting a query starts a new SearchActivity with that text and finishes this one, so
        // the new onCreate rebuilds the lists and the player.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("Text to search", searchView.getQuery().toString());
                String searchText = searchView.getQuery().toString();
                if(searchText.equals(null) ) {
                    onBackPressed();
                    Toast.makeText(getApplicationContext(),R.string.enter_search_keyword,Toast.LENGTH_SHORT).show();
                } else {
                    Intent searchIntent = new Intent(SearchActivity.this,SearchActivity.class);
                    searchIntent.putExtra("searchString", searchText);
                    startActivity(searchIntent);
                    finish();
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("Text Changed", searchView.getQuery().toString());
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The notification item is hidden on this screen.
        menu.findItem(R.id.notification).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and search are reported as handled. The sort items fall through to the superclass
        // result.
        boolean onBackPressedFlag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                onBackPressedFlag = true;
                break;
            case R.id.action_search:
                onBackPressedFlag = true;
                break;

            case R.id.priceLowtoHigh:
                // Only songList is re-sorted, so the album and artist tabs keep their order.
                // Setting the adapter again makes the pager reload its pages over the new order.
                Collections.sort(songList, Song.SortByPriceComparatorL2H);
                viewPager.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                break;
            case R.id.priceHighToLow:
                // Same as the case above but in descending price order. For example, prices 2.5,
                // 10 and 5 become 10, 5, 2.5.
                Collections.sort(songList, Song.SortByPriceComparatorH2L);
                viewPager.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        return onBackPressedFlag || super.onOptionsItemSelected(item);
    }
}
