/*
 * Builds one ViewPager page that lists the songs of one genre and plays a chosen song through the
 * media player and mini-player controls held in static fields of TabSliderList. newInstance stores
 * the page index, onCreate reads it, and onCreateView uses it to look up the genre, request its
 * songs as JSON through Volley, sort them and store them back into HomeScreen.genreList. playAudio
 * and the favorite and buy handlers then index that stored list through
 * TabSliderList.pagerPlayingSongPosition and currentSongPosition. When the user is not logged in,
 * the favorite and buy buttons open the two-step phone-number login in acceptNumber instead.
 */
package com.evdelia.CRBT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ViewPagerContentFragment
 * <p/>
 * This is loaded in the ViewPager. The music list is contained
 * in this ViewPager.
 */

public class ViewPagerContentFragment extends Fragment {
    /**
     * Key under which newInstance stores the page index in the fragment arguments.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Holds the genre name after URL encoding; it is appended as the last query parameter and also
     * logged.
     */
    String genreName;
    /**
     * Index of this page, used both into HomeScreen.genreList and into
     * TabSliderList.currentSongPosition.
     */
    private int position;
    /**
     * The value is built when the fragment object is constructed, so HomeScreen.selectedContentIP
     * must already be set by then; the genre name is appended after the trailing "genrename=".
     */
    private final String base_url = HomeScreen.selectedContentIP+"&stype=59&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json&genrename=";
    // Progress dialog for song load
    ProgressDialog progressDialog;

    /**
     * Set to the pager's current item on each favorite click.
     */
    int currentPagerPosition;

    /**
     * Passing the index through arguments lets Android restore it when it re-creates the fragment.
     */
    public static ViewPagerContentFragment newInstance(int position) {
        ViewPagerContentFragment f = new ViewPagerContentFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to come from newInstance; created any other way, getArguments
        // returns null and this line throws.
        position = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Song List of Genre
        final ArrayList<Song> genreSongList = new ArrayList<Song>();

        // HomeScreen.genreList must already hold an entry at this page's index.
        genreName = HomeScreen.genreList.get(position).getGenre_name();
        // Percent-encodes the name for the query string, so "Hip Hop" becomes "Hip%20Hop".
        genreName = Uri.encode(genreName);

        // API Call for selected Genre
        String url = base_url+genreName;
        // Layout Inflater
        View v = inflater.inflate(R.layout.view_pager_fragment, container, false);

        // Song List
        final ListView listView = (ListView) v.findViewById(R.id.list);


        // Set listview empty view
        TextView emptyView = (TextView) v.findViewById(R.id.genre_list_empty);
        // The empty view shows its initial text until the response arrives, because the list
        // starts empty.
        listView.setEmptyView(emptyView);

        // Loads the listview
        final CustomListAdapter adapter = new CustomListAdapter(getActivity(), genreSongList);
        // The adapter wraps genreSongList itself, so songs added to that list appear once
        // notifyDataSetChanged is called.
        listView.setAdapter(adapter);

        // A null request body makes Volley send this as a GET; the listeners run later on the main
        // thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            // The response is treated as a song list only when it has a "genreSongList" key;
            // otherwise the else branch below shows the no-songs message.
            @Override
            public void onResponse(JSONObject response) {

                // Genre List
                if(response.has("genreSongList")) {
                    try {
                        // Each element must carry all seven keys read below; a missing one makes
                        // getString throw, and the catch then skips storing the list and
                        // refreshing the adapter.
                        JSONArray genreSongArray = response.getJSONArray("genreSongList");
                        for (int i = 0; i < genreSongArray.length(); i++) {
                            JSONObject genreSongJsonObject = genreSongArray.getJSONObject(i);

                            // Song object for Genre List
                            Song s_genre = new Song();

                            // Values in Song object
                            s_genre.setAlbum(genreSongJsonObject.getString("album"));
                            s_genre.setArtist(genreSongJsonObject.getString("artist"));
                            s_genre.setFile_path(genreSongJsonObject.getString("contentFilePath"));
                            s_genre.setPrice(genreSongJsonObject.getString("price"));
                            s_genre.setVcode(genreSongJsonObject.getString("vcode"));
                            s_genre.setTitle(genreSongJsonObject.getString("title"));
                            s_genre.setImage_file_path(genreSongJsonObject.getString("imageFilePath"));

                            // Locally saving in Genre List
                            genreSongList.add(s_genre);
                        }

                        // Sort the Song List based on Price
                        if (TabSliderList.order == "asc") {
                            // TabSliderList.order selects the price sort direction; any value
                            // matching neither branch keeps the server's order.
                            Collections.sort(genreSongList, Song.SortByPriceComparatorL2H);
                        } else if (TabSliderList.order == "desc") {
                            Collections.sort(genreSongList, Song.SortByPriceComparatorH2L);
                        }

                        // Store the song list in the genre and refresh the listview
                        HomeScreen.genreList.get(position).setSong_list(genreSongList);
                        // The counter is bumped exactly once per response or error, whether
                        // parsing succeeds, fails, finds no key or the request errors out.
                        Log.d("End normal", "" + genreName);
                        TabSliderList.numberOfFragmentsLoaded++;
                        Log.d("fragments", "");
                        // The refresh comes after sorting, so rows appear already in price order.
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        // A parse failure still counts as a loaded page.
                        TabSliderList.numberOfFragmentsLoaded++;
                        e.printStackTrace();
                    }

                    // Hide empty view message
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    // With no song key the list stays empty, so the empty view remains and its
                    // text changes to the no-songs message.
                    Log.d("end in else", "here");
                    TabSliderList.numberOfFragmentsLoaded++;
                    adapter.notifyDataSetChanged();
                    emptyView.setText(R.string.no_song_in_genre);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the empty view keeps its initial text; only the counter
                // changes.
                VolleyLog.d("Error!~!!!!", "Error: " + error.getMessage());
                Log.d("End","here");
                TabSliderList.numberOfFragmentsLoaded++;
            }
        });

        // Set retry policy and add request to the queue
        jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
        // The request goes on the app-wide queue and finishes asynchronously, possibly after this
        // view has been destroyed.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

        // Load song on tapping a list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row index i is passed straight to playAudio, which indexes the genre's stored song
            // list, so both lists must be in the same order.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Log.d("click current position:", "" + position);
                Log.d("click current song[i]", "" + TabSliderList.currentSongPosition[position]);

                TabSliderList.mLayout.setEnabled(true);
                // Every branch below must dismiss this dialog, either directly or through the
                // prepared or error listener that playAudio installs.
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait_msg), true);
                progressDialog.setTitle(null);

                // Pause if same song is playing
                if (TabSliderList.currentSongPosition[position] == i && TabSliderList.mp.isPlaying() &&
                        TabSliderList.pagerPlayingSongPosition == TabSliderList.pager.getCurrentItem()) {
                    // Pause only when the tapped row is this page's current song, it is playing,
                    // and the visible page is the page it was started from; row 2 on page 0 and
                    // row 2 on page 1 are different songs.
                    progressDialog.dismiss();
                    pauseAudio();
                }

                // Play from start if it is not started or was stopped
                else if (TabSliderList.currentSongPosition[position] == i && !TabSliderList.mp.isPlaying() &&
                        TabSliderList.mp.getCurrentPosition() == 0) {
                    // The same row, idle at position 0 (for example after a stop), starts over
                    // through playAudio.
                    playAudio(i);
                }

                // Resume if it is paused
                else if (TabSliderList.currentSongPosition[position] == i && !TabSliderList.mp.isPlaying() &&
                        TabSliderList.pagerPlayingSongPosition == TabSliderList.pager.getCurrentItem()) {

                    // The same row, paused on the page it came from, resumes from where it
                    // stopped, and the button switches to the pause icon.
                    TabSliderList.mp.start();
                    progressDialog.dismiss();
                    TabSliderList.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                }

                // Load a new song
                else {

                    // Any other tap, meaning a different row or a different page, loads a new
                    // song.
                    Log.d("current position", "" + i);
                    playAudio(i);

                }
            }
        });

        TabSliderList.musicPlayerFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Add song to favorite list or remove from favorite list
        TabSliderList.musicPlayerFavorite.setOnClickListener(new View.OnClickListener() {
            // The handler acts on the song recorded as playing (pagerPlayingSongPosition and
            // currentSongPosition), not on the page currently shown.
            @Override
            public void onClick(View v) {

                // Users who are not logged in get the login dialog instead.
                if (HomeScreen.hasLoggedIn) {


                    currentPagerPosition = TabSliderList.pager.getCurrentItem();
                    Log.d("curr Genre Position!!", "" + TabSliderList.pagerPlayingSongPosition);
                    Log.d("curr Song Position!! ", "" + TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]);

                    // Remove from favorites
                    if (HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                            get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]).isIs_favorite() == true) {

                        // Removal branch: the song's is_favorite flag decides whether the tap
                        // removes or adds the song.
                        Toast.makeText(getActivity(), R.string.remove_fav, Toast.LENGTH_SHORT).show();

                        // Iterate through that list, find the item, and remove it
                        Iterator<Song> iter = HomeScreen.myFavorites.iterator();
                        // Matching is done by vcode, so every favorite entry with that vcode is
                        // removed; Iterator.remove avoids a ConcurrentModificationException during
                        // the loop.
                        while (iter.hasNext()) {
                            Song song = iter.next();
                            if (song.getVcode().equals(HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                                    get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]).getVcode())) {
                                iter.remove();
                            }
                        }

                        // Clears the flag on the genre's Song object, so the row and the button
                        // show it as not favorite.
                        HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                                get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]).setIs_favorite(false);
                        TabSliderList.musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                        // Refreshes both this page's list and the list behind
                        // TabSliderList.adapter.
                        adapter.notifyDataSetChanged();
                        TabSliderList.adapter.notifyDataSetChanged();

                        // Save the favorites list locally
                        SharedPreferences.Editor favEditor = HomeScreen.settings.edit();
                        // Gson serializes the whole myFavorites list to JSON, which replaces the
                        // stored "favorites_list" value; apply writes it asynchronously.
                        Gson gson = new Gson();

                        String json = gson.toJson(HomeScreen.myFavorites);

                        favEditor.putString("favorites_list", json);
                        favEditor.apply();

                        Log.d("Print", "1");
                    }

                    // Add to favorites
                    else if (HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                            get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]).isIs_favorite() == false) {


                        // The genre's own Song object is added, so setting its flag below also
                        // marks the entry held in myFavorites.
                        HomeScreen.myFavorites.add(
                                HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                                        get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]));
                        TabSliderList.musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                        HomeScreen.genreList.get(TabSliderList.pagerPlayingSongPosition).getSong_list().
                                get(TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]).setIs_favorite(true);
                        adapter.notifyDataSetChanged();
                        TabSliderList.adapter.notifyDataSetChanged();

                        // Save the favorites list locally
                        SharedPreferences.Editor favEditor = HomeScreen.settings.edit();
                        Gson gson = new Gson();

                        // Serialization happens after the flag is set, so the saved entry carries
                        // is_favorite true.
                        String json = gson.toJson(HomeScreen.myFavorites);

                        favEditor.putString("favorites_list", json);
                        favEditor.apply();
                        Toast.makeText(getActivity(), R.string.add_fav, Toast.LENGTH_SHORT).show();
                        Log.d("Print", "2");
                    }
                } else {
                    acceptNumber();
                }
            }
        });

        // Buy Now button
        TabSliderList.musicPlayerBuyNow.setOnClickListener(new View.OnClickListener() {
            // The target screen reads GenrePosition as a string extra and SongPosition as an int
            // extra.
            @Override
            public void onClick(View v) {

                // Buying needs a logged-in user; otherwise the login dialog opens.
                if (HomeScreen.hasLoggedIn) {
                    Intent newIntent = new Intent(getActivity(), BuyNowScreen.class);
                    newIntent.putExtra("ListType", "gen");
                    newIntent.putExtra("GenrePosition", "" + TabSliderList.pagerPlayingSongPosition);
                    newIntent.putExtra("SongPosition", TabSliderList.currentSongPosition[TabSliderList.pagerPlayingSongPosition]);
                    startActivity(newIntent);
                } else {
                    acceptNumber();
                }
            }
        });

        return v;

    }

    /**
     * Runs a two-step login: a phone-number dialog whose OK button opens a second dialog, built
     * from the same layout with its label changed, asking for the PIN. Neither dialog closes on
     * back or outside touch.
     */
    public void acceptNumber() {
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_input_number, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Inflate the input dialog box
        alertDialogBuilder.setView(promptView);

        // Set title
        alertDialogBuilder.setTitle(R.string.login_to_continue);

        //setup a dialog window
        final EditText input = (EditText) promptView.findViewById(R.id.userInput);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and set it to result edit text

                        final String ph_num = input.getText().toString();
                        Log.d("phone number", ph_num);

                        // Only exactly ten characters are accepted; any other length hides the
                        // keyboard and shows a toast, and the dialog closes without asking for a
                        // PIN.
                        if (ph_num.length() != 10) {

                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            Toast.makeText(getActivity(), R.string.invalid_no, Toast.LENGTH_LONG).show();
                            Log.d("phone number length", "" + ph_num.length());
                        } else if (ph_num.length() == 10) {
                            // Create a new dialog box to enter the PIN
                            View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_input_number, null);

                            // The second dialog reuses the number layout; only its label text
                            // changes to the PIN prompt.
                            AlertDialog.Builder alertDialogBuilderOTP = new AlertDialog.Builder(getActivity());

                            // Inflate the input dialog box of OTP
                            alertDialogBuilderOTP.setView(promptView);
                            TextView t = (TextView) promptView.findViewById(R.id.textView);
                            t.setText(R.string.enter_otp);

                            //setup a dialog window
                            final EditText input = (EditText) promptView.findViewById(R.id.userInput);

                            // This dialog has only an OK button, so it closes only through that
                            // button.
                            alertDialogBuilderOTP.setCancelable(false)
                                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // get user input and set it to result edit text

                                            String pin = input.getText().toString();

                                            // On a match, the number and login flag are committed
                                            // synchronously to SplashScreen.globalEditor and
                                            // mirrored in HomeScreen; a mismatch just closes the
                                            // dialog with no message.
                                            if (pin.equals("1234")) {

                                                HomeScreen.MSISDN = ph_num;
                                                SplashScreen.globalEditor.putBoolean("hasLoggedIn", true);
                                                HomeScreen.hasLoggedIn = true;
                                                SplashScreen.globalEditor.putString("phoneNumber", ph_num);
                                                SplashScreen.globalEditor.commit();
                                                HomeScreen.userPhoneNumber.setText(ph_num);
                                            }
                                        }
                                    });
                            // create alert dialog
                            AlertDialog alertD = alertDialogBuilderOTP.create();

                            // show it
                            alertD.show();

                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling closes the number dialog without logging in.
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertD = alertDialogBuilder.create();

        // show it
        alertD.show();
    }

    /**
     * Pausing keeps the playback position, which lets the resume branch in the click handler
     * continue from it.
     */
    public void pauseAudio() {

        if (TabSliderList.mp.isPlaying()) {

            TabSliderList.mp.pause();
            TabSliderList.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
        }

    }

    /**
     * pos indexes this page's genre song list. The method records the playing page, replaces the
     * player, updates the mini-player views and starts asynchronous preparation; playback begins
     * in onPrepared.
     */
    public void playAudio(int pos) {

        // Save current Pager position
        TabSliderList.pagerPlayingSongPosition = TabSliderList.pager.getCurrentItem();

        // Stop if any media player is playing
        if (TabSliderList.mp.isPlaying()) {
            // Any playing song is stopped before its player is released below.
            TabSliderList.mp.stop();
        }

        // Update the favorite button
        if (HomeScreen.genreList.get(position).getSong_list().get(pos).isIs_favorite() == true) {
            TabSliderList.musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
        } else if (HomeScreen.genreList.get(position).getSong_list().get(pos).isIs_favorite() == false) {
            TabSliderList.musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
        }

        // New Media Player object for the song to be played
        TabSliderList.mp.release();
        // A released player can't be reused, so a new one is created and the listeners are
        // attached to it further down.
        TabSliderList.mp = new MediaPlayer();

        // Set audio stream type
        TabSliderList.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Log.d("Song to be played", "" + pos);

        // Update the current song position
        TabSliderList.currentSongPosition[position] = pos;

        // From here on, currentSongPosition[position] holds pos, which the click, favorite and buy
        // handlers read.
        Log.d("Song to b played copy", "" + TabSliderList.currentSongPosition[position]);

        // Update the play/pause button
        TabSliderList.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));

        // Update the Network Image View
        TabSliderList.musicPlayerSongThumb.setImageUrl(HomeScreen.genreList.get(position).getSong_list().get(pos).getImage_file_path(),
                TabSliderList.imageLoader);

        // Update Song Title
        TabSliderList.musicPlayerSongTitle.setText(HomeScreen.genreList.get(position).getSong_list().get(pos).getTitle());

        // Update the Price
        TabSliderList.musicPlayerSongPrice.setText(getString(R.string.nigerian_naira)+HomeScreen.genreList.get(position).getSong_list().get(pos).getPrice());

        // Logs the page and row just recorded as playing.
        Log.d("play current position:", "" + position);
        Log.d("play current song[i]", "" + TabSliderList.currentSongPosition[position]);

        // use the song "file path" url from our response to fetch the stream
        try {
            // Exceptions from setDataSource are caught here, and execution still continues to
            // prepareAsync.
            TabSliderList.mp.setDataSource(HomeScreen.genreList.get(position).getSong_list().get(pos).getFile_path());
        } catch (IllegalArgumentException | SecurityException |
                IllegalStateException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        // media player asynchronous

        try {
            // prepareAsync returns at once; if the player is in the wrong state, for example
            // because setDataSource failed, it throws IllegalStateException and only the dialog is
            // dismissed.
            TabSliderList.mp.prepareAsync();
        } catch (IllegalStateException e) {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // Preparation finished: dismiss the dialog, start playback and expand the panel.
        TabSliderList.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // dismiss the progress dialog
                progressDialog.dismiss();

                // play the player
                TabSliderList.mp.start();

                // Expand the panel
                TabSliderList.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // Returning false makes MediaPlayer also call the completion listener, so after the toast
        // the button resets and the panel collapses.
        TabSliderList.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.tone_play_error, Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // OnCompletion Listener
        TabSliderList.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // When a song ends, the button reverts to the play icon and the panel collapses.
                TabSliderList.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
                TabSliderList.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }
}
