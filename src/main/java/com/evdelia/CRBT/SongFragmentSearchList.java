/*
 * Lists the song results from SearchActivity.songList and drives the activity's shared static
 * player from taps. A tap chooses between pausing, resuming and loading a track, using
 * currentSongPosition, pagerPlayingCurrentSong and the player's state. playAudio replaces the
 * player, starts an asynchronous load of the track's file path and fills the slide-up panel. The
 * prepared callback then starts playback and expands the panel. currentSongPosition is static so
 * that SearchActivity's Buy Now button can read it.
 */
package com.evdelia.CRBT;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.IOException;
import java.util.ArrayList;

public class SongFragmentSearchList extends Fragment {
    ProgressDialog progressDialog;
    public CustomListAdapter songListAdapter;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The index in SearchActivity.songList of the loaded track, or -1 when none is loaded.
     */
    static int currentSongPosition;

    public SongFragmentSearchList()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reset each time the view is created, so a recreated page forgets its loaded track even
        // though the player may still hold it.
        currentSongPosition = -1;

        // This is the same list object as the activity's field, so re-sorting there reorders what
        // this list shows.
        final ArrayList<Song> songList = SearchActivity.songList;

        View v = inflater.inflate(R.layout.activity_search, container, false);
        // View shown when the list has no results
        TextView emptyView = (TextView) v.findViewById(R.id.search_list_empty);
        ListView listView = (ListView) v.findViewById(R.id.lv_searchdata);
        // Creating a new custom list adapter to feed ListView
        songListAdapter = new CustomListAdapter(getActivity(), songList);
        // Bind the ListView to the adapter
        listView.setAdapter(songListAdapter);
        // The empty view is shown in place of the list while songList has no entries.
        listView.setEmptyView(emptyView);
        songListAdapter.notifyDataSetChanged();

        //Sets the behavior of click on the item in the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                //if the last song came from the artist or album list, stop it if it plays and forget its position
                if (SearchActivity.pagerPlayingCurrentSong.equals("artist") || SearchActivity.pagerPlayingCurrentSong.equals("album")) {
                    if (SearchActivity.mp.isPlaying()) SearchActivity.mp.stop();
                    currentSongPosition = -1;
                }
                //change list tracker to this list
                SearchActivity.pagerPlayingCurrentSong = "songs";
                SearchActivity.mLayout.setEnabled(true);
                //play the song selected in the list
                progressDialog = ProgressDialog.show(getActivity(),
                        null, getString(R.string.wait_msg), true);
                progressDialog.setTitle(null);
                // pagerPlayingCurrentSong was just set to "songs", so the position and player
                // state decide the branch. Tapping the playing track pauses it. A tapped track
                // that is stopped at 0 is reloaded, and one paused mid-track resumes. Any other
                // position loads the new track.
                if (SearchActivity.pagerPlayingCurrentSong.equals("songs")
                        && currentSongPosition == position
                        && SearchActivity.mp.isPlaying()) {
                    progressDialog.dismiss();
                    pauseAudio();
                } else if (currentSongPosition == position
                        && !SearchActivity.mp.isPlaying()
                        && SearchActivity.mp.getCurrentPosition() == 0) {
                    playAudio(position);
                } else if (SearchActivity.pagerPlayingCurrentSong.equals("songs")
                        && currentSongPosition == position
                        && !SearchActivity.mp.isPlaying()) {
                    SearchActivity.mp.start();
                    progressDialog.dismiss();
                    SearchActivity.musicPlayerPlayPause.setBackground(
                            getResources().getDrawable(R.drawable.music_player_pause));
                } else {
                    playAudio(position);
                }
            }
        });

        return v;
    }

    /**
     * Function to pause the media playback
     * */
    public void pauseAudio() {
        // Acts only while the player is playing, and switches the button icon to play.
        if (SearchActivity.mp.isPlaying()) {
            SearchActivity.mp.pause();
            SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(
                    R.drawable.music_player_play));
        }
    }
    /**
     * Function to play media on media player
     */
    public void playAudio(int pos){
        if(SearchActivity.mp.isPlaying()){
            SearchActivity.mp.stop();
        }
        // Releasing and recreating the player puts it back in its idle state, which setDataSource
        // requires, and frees the previous track's resources.
        SearchActivity.mp.release();
        SearchActivity.mp = new MediaPlayer();
        SearchActivity.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentSongPosition = pos;
        try {
            // Failures show a toast (an IOException is only logged), and the method goes on to
            // prepareAsync.
            SearchActivity.mp.setDataSource(SearchActivity.songList.get(currentSongPosition).getFile_path());
        } catch (IllegalArgumentException e) {
            Toast.makeText(getActivity(),R.string.url_error,Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            Toast.makeText(getActivity(),R.string.url_error,Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(getActivity(),R.string.url_error,Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepareAsync returns at once and playback begins in onPrepared. The panel is filled
            // with the item at pos in the meantime, with the price shown after a naira sign.
            SearchActivity.mp.prepareAsync();
            SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(
                    R.drawable.music_player_pause));
            SearchActivity.musicPlayerSongThumb.setImageUrl(SearchActivity.songList.get(pos).getImage_file_path(),imageLoader);
            SearchActivity.musicPlayerSongTitle.setText(SearchActivity.songList.get(pos).getTitle());
            SearchActivity.musicPlayerSongPrice.setText("\u20A6" + SearchActivity.songList.get(pos).getPrice());

        } catch (IllegalStateException e) {
            // Only this failure path dismisses the wait dialog here.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.url_error,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.url_error,Toast.LENGTH_LONG).show();
        }
        // The listeners are set on the new player instance created above, after prepareAsync has
        // been called.
        SearchActivity.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // media player can be set to play on preparation completion
                progressDialog.dismiss();
                SearchActivity.mp.start();
                SearchActivity.mLayout.setPanelState(PanelState.EXPANDED);
            }
        });

        //Any error in MediaPlayer, display error
        SearchActivity.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),R.string.tone_play_error,Toast.LENGTH_LONG).show();
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets the icon and collapses the panel.
                return false;
            }
        });

        //On completion, slide the slider
        SearchActivity.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a track ends, the icon goes back to play and the panel collapses.
                SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(
                        R.drawable.music_player_play));
                //Slide down the panel
                SearchActivity.mLayout.setPanelState(PanelState.COLLAPSED);
            }
        });
    }
}
