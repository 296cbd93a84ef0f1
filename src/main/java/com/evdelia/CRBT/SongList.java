/*
 * Shows one of three shared song lists (new releases, top songs or favorites), chosen by an intent
 * extra, and plays a tapped song through a MediaPlayer whose controls sit in a sliding-up panel.
 * onCreate picks the list and wires the listeners; a tap goes to playAudio, which recreates the
 * player, fills the panel from the active list and starts playback once asynchronous preparation
 * finishes. The favorite button edits the static HomeScreen lists and saves the favorites list as
 * Gson JSON in SharedPreferences, while RefreshLists and RemoveFromFavorites update is_favorite
 * flags on the other lists in the background. currentSongPosition is the shared index into the
 * active list: playAudio sets it, and pausing or removing a favorite resets it to -1. Actions that
 * need an account first go through acceptNumber, a two-step phone number then code dialog.
 */
package com.evdelia.CRBT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static com.evdelia.CRBT.HomeScreen.MSISDN;
import static com.evdelia.CRBT.HomeScreen.genreList;
import static com.evdelia.CRBT.HomeScreen.hasLoggedIn;
import static com.evdelia.CRBT.HomeScreen.myFavorites;
import static com.evdelia.CRBT.HomeScreen.newReleasesList;
import static com.evdelia.CRBT.HomeScreen.settings;
import static com.evdelia.CRBT.HomeScreen.topSongsList;
import static com.evdelia.CRBT.SplashScreen.globalEditor;

/**
 * Every index-based lookup in this activity (playback, favorites, buy) picks its HomeScreen list
 * by comparing listType against "top", "new" and "fav".
 */
public class SongList extends ActionBarActivity {

    /**
     * selectedItem is the raw intent extra; onCreate maps it to listType, which playAudio and the
     * favorite and buy handlers branch on.
     */
    String selectedItem, listType;

    ProgressDialog progressDialog;

    /**
     * Static, so the adapter built in onCreate replaces any earlier one and can be reached without
     * a reference to this activity.
     */
    public static CustomListAdapter adapter;

    /**
     * Assigned the same HomeScreen list object that the adapter shows, so sorting it in
     * onOptionsItemSelected reorders the shared list itself.
     */
    ArrayList<Song> songList = new ArrayList<>();

    /**
     * Static and replaced on every new song by playAudio, so the prepared, error and completion
     * listeners are attached to each new instance there.
     */
    public static MediaPlayer mp;

    public NetworkImageView musicPlayerSongThumb;

    public TextView musicPlayerSongTitle;

    public TextView musicPlayerSongPrice;

    public ImageButton musicPlayerFavorite;

    public Button musicPlayerPlayPause;

    public Button musicPlayerBuyNow;

    public Button musicPlayerMyFavorites;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Index of the loaded song in the active list, with -1 meaning none. It starts at Java's
     * default 0, so a first tap on row 0 takes the "same row, not playing, position 0" branch,
     * which also calls playAudio(0).
     */
    int currentSongPosition;

    private ListView listView;

    /**
     * Static handle on the sliding panel that holds the player controls; onBackPressed checks it
     * for null before reading its state.
     */
    static SlidingUpPanelLayout mLayout;

    static final String TAG = "DemoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_song);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));

        selectedItem = getIntent().getStringExtra("selectedItem");

        listView = (ListView) findViewById(R.id.list);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Only these three extras set up a list; the favorites list also gets a zero parallax
        // offset so the list does not shift while the panel slides.
        if (selectedItem.equals("seeMoreNewReleases")) {
            adapter = new CustomListAdapter(SongList.this, HomeScreen.newReleasesList);
            songList = HomeScreen.newReleasesList;
            getSupportActionBar().setTitle("New Releases");
            listType = "new";
        } else if (selectedItem.equals("seeMoreTopHits")) {
            adapter = new CustomListAdapter(SongList.this, HomeScreen.topSongsList);
            songList = HomeScreen.topSongsList;
            getSupportActionBar().setTitle("Top Songs");
            listType = "top";
        } else if (selectedItem.equals("myFavorites")) {
            adapter = new CustomListAdapter(SongList.this, HomeScreen.myFavorites);
            songList = HomeScreen.myFavorites;
            getSupportActionBar().setTitle("My Favorites");
            listType = "fav";
            mLayout.setParalaxOffset(0);
        }

        // The empty view is shown whenever the adapter has no rows, for example when no favorites
        // are saved yet.
        View empty = findViewById(R.id.empty);
        listView.setEmptyView(empty);

        // The panel starts hidden and disabled; an item tap enables it and onPrepared expands it
        // once a song can actually play.
        mLayout.setOverlayed(false);
        mLayout.setEnabled(false);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // A placeholder player so that isPlaying and getCurrentPosition can be called before the
        // first tap; playAudio releases and replaces it.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        musicPlayerFavorite = (ImageButton) findViewById(R.id.music_player_favorite);
        musicPlayerSongPrice = (TextView) findViewById(R.id.music_player_song_price);
        musicPlayerSongThumb = (NetworkImageView) findViewById(R.id.music_player_song_thumb);
        // Shown until the Volley image loader delivers the song thumbnail, or when no URL is set.
        musicPlayerSongThumb.setDefaultImageResId(R.drawable.hip_hop_icon);
        musicPlayerSongTitle = (TextView) findViewById(R.id.music_player_song_title);
        musicPlayerPlayPause = (Button) findViewById(R.id.music_player_play_pause);
        musicPlayerBuyNow = (Button) findViewById(R.id.music_player_buy_now);

        listView.setAdapter(adapter);

        // A tap either toggles the current song or loads a new one. Same row playing pauses; same
        // row stopped at position 0 (never started) loads it again; same row paused midway
        // resumes; any other row loads that row. The progress dialog is dismissed here for pause
        // and resume, and by playAudio's listeners otherwise.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mLayout.setEnabled(true);
                progressDialog = ProgressDialog.show(SongList.this, null, "Please Wait", true);
                progressDialog.setTitle(null);

                // The dialog is shown before branching, so the pause branch has to dismiss it
                // itself.
                if (currentSongPosition == i && mp.isPlaying()) {
                    progressDialog.dismiss();
                    pauseAudio();
                } else if (currentSongPosition == i && !mp.isPlaying() && mp.getCurrentPosition() == 0) {
                    playAudio(i);
                } else if (currentSongPosition == i && !mp.isPlaying()) {
                    mp.start();
                    progressDialog.dismiss();
                    musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                } else {
                    playAudio(i);
                }
            }
        });

        // Resumes only when the position is not 0, i.e. a song has already played part way; with
        // nothing loaded or a fresh player the button does nothing.
        musicPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mp.isPlaying()) {
                    pauseAudio();
                } else if (mp.getCurrentPosition() != 0) {
                    mp.start();
                    musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                }
            }
        });

        // Needs a logged-in user, otherwise the number dialog opens. For "top" and "new" the heart
        // toggles the song's flag and its membership in myFavorites; for "fav" the song is removed
        // outright. Each path rewrites the whole favorites list as JSON under "favorites_list".
        musicPlayerFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasLoggedIn) {
                    if (listType.equals("top")) {
                        if (topSongsList.get(currentSongPosition).isIs_favorite()) {
                            Toast.makeText(getApplicationContext(), R.string.remove_fav, Toast.LENGTH_SHORT).show();
                            // Iterator.remove avoids the ConcurrentModificationException that
                            // removing inside a for-each loop would throw, and drops every entry
                            // with the matching vcode, duplicates included.
                            Iterator<Song> favIterator = myFavorites.iterator();
                            while (favIterator.hasNext()) {
                                if (favIterator.next().getVcode().equals(topSongsList.get(currentSongPosition).getVcode())) {
                                    favIterator.remove();
                                }
                            }
                            topSongsList.get(currentSongPosition).setIs_favorite(false);
                            musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                            adapter.notifyDataSetChanged();
                            // apply writes the preference in the background; the in-memory list
                            // stays the source read by the rest of the screen.
                            SharedPreferences.Editor favEditor = settings.edit();
                            Gson gson = new Gson();
                            String json = gson.toJson(myFavorites);
                            favEditor.putString("favorites_list", json);
                            favEditor.apply();
                            Log.d("Print", "1");
                        } else if (!topSongsList.get(currentSongPosition).isIs_favorite()) {
                            // The same Song object is added, so setting its flag on the next lines
                            // is seen through both myFavorites and topSongsList.
                            myFavorites.add(topSongsList.get(currentSongPosition));
                            musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                            topSongsList.get(currentSongPosition).setIs_favorite(true);
                            adapter.notifyDataSetChanged();
                            SharedPreferences.Editor favEditor = settings.edit();
                            Gson gson = new Gson();
                            String json = gson.toJson(myFavorites);
                            favEditor.putString("favorites_list", json);
                            favEditor.apply();
                            Toast.makeText(getApplicationContext(), R.string.add_fav, Toast.LENGTH_SHORT).show();
                            Log.d("Print", "2");
                        }
                    } else if (listType.equals("new")) {
                        if (newReleasesList.get(currentSongPosition).isIs_favorite()) {
                            Toast.makeText(getApplicationContext(), R.string.remove_fav, Toast.LENGTH_SHORT).show();
                            Iterator<Song> favIterator = myFavorites.iterator();
                            while (favIterator.hasNext()) {
                                if (favIterator.next().getVcode().equals(newReleasesList.get(currentSongPosition).getVcode())) {
                                    favIterator.remove();
                                }
                            }
                            newReleasesList.get(currentSongPosition).setIs_favorite(false);
                            adapter.notifyDataSetChanged();
                            SharedPreferences.Editor favEditor = settings.edit();
                            Gson gson = new Gson();
                            String json = gson.toJson(myFavorites);
                            favEditor.putString("favorites_list", json);
                            favEditor.apply();
                            musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                        } else if (!newReleasesList.get(currentSongPosition).isIs_favorite()) {
                            // As in the top-songs branch, the shared Song object goes into
                            // myFavorites and its flag is set on that same object.
                            myFavorites.add(newReleasesList.get(currentSongPosition));
                            musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                            newReleasesList.get(currentSongPosition).setIs_favorite(true);
                            adapter.notifyDataSetChanged();
                            SharedPreferences.Editor favEditor = settings.edit();
                            Gson gson = new Gson();
                            String json = gson.toJson(myFavorites);
                            favEditor.putString("favorites_list", json);
                            favEditor.apply();
                            Toast.makeText(getApplicationContext(), R.string.add_fav, Toast.LENGTH_SHORT).show();
                        }
                    } else if (listType.equals("fav")) {
                        mp.stop();
                        Toast.makeText(getApplicationContext(), R.string.remove_fav, Toast.LENGTH_SHORT).show();
                        // The vcode is read before removal because after remove(int) that index
                        // points at the next song or past the end.
                        String vCode = myFavorites.get(currentSongPosition).getVcode();
                        RemoveFromFavorites removeFromFavorites = new RemoveFromFavorites();
                        removeFromFavorites.execute(vCode);
                        // currentSongPosition is an int, so this calls remove by index rather than
                        // remove by object.
                        myFavorites.remove(currentSongPosition);
                        // Setting -1 makes the next row tap fall through to the else branch and
                        // call playAudio for that row.
                        currentSongPosition = -1;
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                        adapter.notifyDataSetChanged();
                        SharedPreferences.Editor favEditor = settings.edit();
                        Gson gson = new Gson();
                        String json = gson.toJson(myFavorites);
                        favEditor.putString("favorites_list", json);
                        favEditor.apply();
                    }

                } else {
                    acceptNumber();
                }
            }
        });

        // BuyNowScreen receives only the list type and the index, not the Song, so it has to find
        // the song in the same shared list.
        musicPlayerBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasLoggedIn) {
                    Intent newIntent = new Intent(SongList.this, BuyNowScreen.class);
                    newIntent.putExtra("ListType", listType);
                    newIntent.putExtra("SongPosition", currentSongPosition);
                    startActivity(newIntent);
                } else {
                    acceptNumber();
                }
            }
        });

        // Every callback here only writes a log line; the panel state itself is driven by
        // playAudio, the item taps and onBackPressed.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });

    }

    /**
     * Two chained dialogs: the first takes a phone number, and exactly 10 characters opens a
     * second one asking for a code. A matching code records MSISDN, stores hasLoggedIn and
     * phoneNumber through globalEditor, sets the static flag and shows the number on HomeScreen.
     * An input such as "12345" (5 characters) only hides the keyboard and shows a toast, and the
     * dialog closes without logging in.
     */
    public void acceptNumber() {

        View promptView = LayoutInflater.from(SongList.this).inflate(R.layout.dialog_box_input_number, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SongList.this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle(R.string.login_to_continue);
        final EditText input = (EditText) promptView.findViewById(R.id.userInput);
        // Not cancelable, so back or a tap outside cannot dismiss it; only OK or Cancel closes it.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String ph_num = input.getText().toString();
                        Log.d("phone number", ph_num);
                        // Only the character count is checked here.
                        if (ph_num.length() != 10) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            Toast.makeText(SongList.this, R.string.invalid_no, Toast.LENGTH_LONG).show();
                            Log.d("phone number length", ph_num.length() + "");
                        }
                        else if (ph_num.length() == 10){
                            // The second dialog reuses the number layout, relabelling its text
                            // view to ask for the code.
                            View promptView = LayoutInflater.from(SongList.this).inflate(R.layout.dialog_box_input_number, null);
                            AlertDialog.Builder alertDialogBuilderOTP = new AlertDialog.Builder(SongList.this);
                            alertDialogBuilderOTP.setView(promptView);
                            TextView textView = (TextView)promptView.findViewById(R.id.textView);
                            textView.setText(R.string.enter_otp);
                            // This input shadows the outer one, so the check below reads the code
                            // field, not the phone number field.
                            final EditText input = (EditText) promptView.findViewById(R.id.userInput);
                            alertDialogBuilderOTP.setCancelable(false)
                                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Only the fixed code "1234" is accepted as OTP
                                            if (input.getText().toString().equals("1234")){
                                                // On a wrong code nothing below runs and the dialog
                                                // simply closes, leaving the user logged out.
                                                MSISDN= ph_num;
                                                globalEditor.putBoolean("hasLoggedIn", true);
                                                HomeScreen.hasLoggedIn = true;
                                                globalEditor.putString("phoneNumber", ph_num);
                                                // commit writes synchronously, so the login flag and
                                                // number are stored before the HomeScreen text is
                                                // updated.
                                                globalEditor.commit();
                                                HomeScreen.userPhoneNumber.setText(ph_num);
                                            }
                                        }
                                    });
                            AlertDialog alertD = alertDialogBuilderOTP.create();
                            alertD.show();
                        }
                    }
                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * RefreshLists runs on the thread pool executor, so it is not queued behind other AsyncTasks
     * on the default serial executor, such as RemoveFromFavorites.
     */
    @Override
    public void onResume() {
        super.onResume();
        RefreshLists refreshLists = new RefreshLists();
        refreshLists.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset to -1 so that returning to the screen treats any tap as a new song. Stopping is
        // guarded by isPlaying or a non-zero position, which also covers a paused song.
        currentSongPosition = -1;
        if (mp.isPlaying() || mp.getCurrentPosition() != 0) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the native player; mp is the instance current at this point, since
        // playAudio swaps it on each new song.
        mp.release();
    }

    /**
     * Does nothing if the player is not playing, so the icon only switches to "play" after an
     * actual pause.
     */
    public void pauseAudio() {
        if (mp.isPlaying()) {
            mp.pause();
            musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
        }
    }

    /**
     * A new player is created because setDataSource needs the idle state, and the old one is
     * released first. For example, with listType "top" and position 3, the source is
     * topSongsList.get(3).getFile_path() and the panel shows that song's title, thumbnail and
     * price.
     */
    public void playAudio(int position) {

        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();

        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentSongPosition = position;

        // If setDataSource fails, a toast is shown but execution continues; prepareAsync below
        // then throws IllegalStateException, whose handler dismisses the progress dialog.
        try {
            if (listType.equals("top")) {
                mp.setDataSource(topSongsList.get(position).getFile_path());
            }
            if (listType.equals("new")) {
                mp.setDataSource(newReleasesList.get(position).getFile_path());
            }
            if (listType.equals("fav")) {
                mp.setDataSource(myFavorites.get(position).getFile_path());
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // prepareAsync returns at once; playback starts in onPrepared, so the UI below is
            // filled in before any audio plays.
            mp.prepareAsync();

            if (listType.equals("top")) {
                if (topSongsList.get(position).isIs_favorite()) {
                    Log.d("Changing heart", topSongsList.get(position).getTitle());
                    musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                }
                if (!topSongsList.get(position).isIs_favorite()) {
                    Log.d("Removing heart", "here");
                    musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                }

                // The pause icon is shown ahead of playback, on the expectation that onPrepared
                // will start the song.
                musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                musicPlayerSongThumb.setImageUrl(topSongsList.get(position).getImage_file_path(), imageLoader);
                musicPlayerSongTitle.setText(topSongsList.get(position).getTitle());
                // The price label is the currency symbol string joined directly with the song's
                // price value.
                musicPlayerSongPrice.setText(getResources().getString(R.string.currency_symbol) + topSongsList.get(position).getPrice());
            }

            if (listType.equals("new")) {
                if (newReleasesList.get(position).isIs_favorite()) {
                    musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                }
                if (!newReleasesList.get(position).isIs_favorite()) {
                    musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);
                }
                musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                musicPlayerSongThumb.setImageUrl(newReleasesList.get(position).getImage_file_path(), imageLoader);
                musicPlayerSongTitle.setText(newReleasesList.get(position).getTitle());
                musicPlayerSongPrice.setText(getResources().getString(R.string.currency_symbol) + newReleasesList.get(position).getPrice());
            }

            if (listType.equals("fav")) {
                // Every row in the favorites list is a favorite, so the heart is always shown
                // filled without checking the flag.
                musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
                musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                musicPlayerSongThumb.setImageUrl(myFavorites.get(position).getImage_file_path(), imageLoader);
                musicPlayerSongTitle.setText(myFavorites.get(position).getTitle());
                musicPlayerSongPrice.setText(getResources().getString(R.string.currency_symbol) + myFavorites.get(position).getPrice());
            }

        } catch (IllegalStateException e) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
        }

        // Runs once preparation finishes: closes the progress dialog, starts playback and expands
        // the panel.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                mp.start();
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // Returning false tells MediaPlayer the error was not handled, which makes it also call
        // the completion listener, so the icon resets and the panel collapses.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.tone_play_error, Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Resets the button to the play icon and collapses rather than hides the panel, so the
        // finished song's details stay reachable.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Marks songs in the top and new lists as favorites when their vcode appears in myFavorites.
     * It only ever sets flags to true; clearing them is left to RemoveFromFavorites and the
     * favorite button. For example, favorites with vcodes A and B against a top list of B and C
     * flag only the B entry.
     */
    public class RefreshLists extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Iterates over a snapshot so that favorite edits on the UI thread do not change the
            // list this loop walks.
            List<Song> favorites = new ArrayList<Song>(myFavorites);
            for (int i = 0; i < topSongsList.size(); i++) {
                for (Song song : favorites) {
                    Log.d("Refreshing Top SongList", "Before top");
                    if (song.getVcode().equals(topSongsList.get(i).getVcode())) {
                        Log.d("Refreshing Top List", topSongsList.get(i).getTitle());
                        topSongsList.get(i).setIs_favorite(true);
                    }
                }
            }

            for (int j = 0; j < newReleasesList.size(); j++) {
                for (Song song : favorites) {
                    if (song.getVcode().equals(newReleasesList.get(j).getVcode())) {
                        Log.d("Please print", "true");
                        newReleasesList.get(j).setIs_favorite(true);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.cancel(true);
        }
    }

    /**
     * Clears is_favorite for one vcode across the top list, the new releases list and every
     * genre's song list. It does not touch myFavorites; the caller removes the entry there itself.
     */
    public class RemoveFromFavorites extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String vCode = strings[0];
            Log.d("Removing vCode", vCode);
            Log.d("Removing from favorites", "here");
            for (int i = 0; i < topSongsList.size(); i++) {
                if (topSongsList.get(i).getVcode().equals(vCode)) {
                    topSongsList.get(i).setIs_favorite(false);
                }
            }
            for (int i = 0; i < newReleasesList.size(); i++) {
                if (newReleasesList.get(i).getVcode().equals(vCode)) {
                    newReleasesList.get(i).setIs_favorite(false);
                }
            }
            for (int i = 0; i < genreList.size(); i++) {
                for (int j = 0; j < genreList.get(i).getSong_list().size(); j++) {
                    if (genreList.get(i).getSong_list().get(j).getVcode().equals(vCode)) {
                        genreList.get(i).getSong_list().get(j).setIs_favorite(false);
                    }
                }
            }
            return null;
        }
    }

    /**
     * The notification action from the shared main menu is hidden on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.notification).setVisible(false);

        return true;
    }

    /**
     * Submitting a query opens SearchActivity with the text in the "searchString" extra. Returning
     * false from both callbacks leaves the SearchView to also run its default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("Text to search", searchView.getQuery().toString());
                String searchText = searchView.getQuery().toString();
                if (searchText.equals(null)) {
                    onBackPressed();
                    Toast.makeText(getApplicationContext(), R.string.enter_search_keyword, Toast.LENGTH_SHORT).show();
                } else {
                    Intent searchIntent = new Intent(SongList.this, SearchActivity.class);
                    searchIntent.putExtra("searchString", searchText);
                    startActivity(searchIntent);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("Text Changed", searchView.getQuery().toString());
                return false;
            }
        });

        return true;
    }

    /**
     * Home and search return true directly. The two price items sort the shared list in place with
     * the comparator named by the item, reattach the adapter and redraw; they and any other item
     * then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return handled;
            case R.id.action_search:
                return handled;
            case R.id.priceLowtoHigh:
                Collections.sort(songList, Song.SortByPriceComparatorL2H);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            case R.id.priceHighToLow:
                Collections.sort(songList, Song.SortByPriceComparatorH2L);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        // Reached by the sort items and any unlisted item, whose result comes from the default
        // menu handling.
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * The first back press collapses an expanded or anchored panel; a back press with the panel
     * collapsed or hidden stops playback and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout
                .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            mp.stop();
            super.onBackPressed();
        }
    }
}
