/*
 * Lists artist search results and plays their tones through the mini-player that SearchActivity
 * holds in static fields. It shares with the other search tabs the MediaPlayer mp, the
 * pagerPlayingCurrentSong tag, the sliding panel mLayout and the player views. A row click either
 * pauses, resumes or starts a fresh play. playAudio discards the old player, builds and prepares a
 * new one and fills the player views. Its listeners start playback and expand the panel once
 * prepared, or collapse it at the end.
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;

public class ArtistFragmentSearchList extends Fragment {
    /**
     * Shown anew on every click; closed by the pause and resume branches, the prepare and error
     * callbacks, or the IllegalStateException catch in playAudio.
     */
    ProgressDialog progressDialog;
    public CustomListAdapter artistListAdapter;
    /**
     * Row index of the loaded tone, -1 when none. It is static, so shared by all instances of this
     * class, and kept apart from the album tab's value.
     */
    static int currentSongPosition;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set back to -1 whenever the view is built, so the next click starts a fresh play.
        currentSongPosition=-1;
        ArrayList<Song> artistList = SearchActivity.artistList;
        View v = inflater.inflate(R.layout.activity_search, container, false);

        final ListView listView = (ListView)v.findViewById(R.id.lv_searchdata);
        TextView emptyView = (TextView)v.findViewById(R.id.search_list_empty);
        // This list is the same object playAudio reads through SearchActivity.artistList when a
        // row is clicked.
        artistListAdapter = new CustomListAdapter(getActivity(), artistList);
        listView.setAdapter(artistListAdapter);
        listView.setEmptyView(emptyView);
        artistListAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the album or songs tab was the last to play, stop its tone and clear the
                // position so this click plays from scratch.
                if(SearchActivity.pagerPlayingCurrentSong.equals("album") || SearchActivity.pagerPlayingCurrentSong.equals("songs")){
                    if(SearchActivity.mp.isPlaying()) SearchActivity.mp.stop();
                    currentSongPosition = -1;
                }

                // Because the tag becomes "artist" before the checks, their tag tests are always
                // true; the outcome rests on position and player state.
                SearchActivity.pagerPlayingCurrentSong="artist";
                SearchActivity.mLayout.setEnabled(true);

                progressDialog = ProgressDialog.show(getActivity(), null, "Please Wait", true);
                progressDialog.setTitle(null);

                // Tracing row 2 clicked with currentSongPosition 2: a playing tone is paused; a
                // stopped player at position 0 is played again through playAudio; a paused tone
                // resumes with start. Any other row goes to playAudio.
                if(SearchActivity.pagerPlayingCurrentSong.equals("artist") && currentSongPosition == position && SearchActivity.mp.isPlaying()){
                    progressDialog.dismiss();
                    pauseAudio();
                } else if(currentSongPosition == position && !SearchActivity.mp.isPlaying() && SearchActivity.mp.getCurrentPosition() == 0){
                    playAudio(position);
                }else if(SearchActivity.pagerPlayingCurrentSong.equals("artist") && currentSongPosition == position && !SearchActivity.mp.isPlaying()){
                    SearchActivity.mp.start();
                    progressDialog.dismiss();
                    SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
                } else {
                    playAudio(position);
                }
            }
        });
        return v;
    }

    public void pauseAudio(){
        if (SearchActivity.mp.isPlaying()) {
            SearchActivity.mp.pause();
            SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
        }
    }

    public void playAudio(int position){
        if (SearchActivity.mp.isPlaying()) {
            SearchActivity.mp.stop();
        }
        // The old native player is freed, and a fresh instance follows, since a released one
        // cannot be used again.
        SearchActivity.mp.release();

        SearchActivity.mp = new MediaPlayer();
        SearchActivity.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Set before loading, so even a failed load leaves this row counted as current.
        currentSongPosition = position;
        try {
            SearchActivity.mp.setDataSource(SearchActivity.artistList.get(currentSongPosition).getFile_path());
        } catch (IllegalArgumentException e) {
            Toast.makeText(getActivity(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            Toast.makeText(getActivity(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(getActivity(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // An IOException here is printed but shows no message to the user.
            e.printStackTrace();
        }
        try {
            SearchActivity.mp.prepareAsync();
            SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
            SearchActivity.musicPlayerSongThumb.setImageUrl(SearchActivity.artistList.get(position).getImage_file_path(), imageLoader);
            SearchActivity.musicPlayerSongTitle.setText(SearchActivity.artistList.get(position).getTitle());
            SearchActivity.musicPlayerSongPrice.setText("\u20A6" + SearchActivity.artistList.get(position).getPrice());
        } catch (IllegalStateException e) {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.url_error, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.url_error, Toast.LENGTH_LONG).show();
        }

        // Set after prepareAsync. Events are delivered on the looper of the creating thread, the
        // UI thread still running this method, so they cannot arrive first.
        SearchActivity.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                SearchActivity.mp.start();
                SearchActivity.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        SearchActivity.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.tone_play_error, Toast.LENGTH_LONG).show();
                // A false return also triggers the completion listener, so the icon goes back to
                // play and the panel collapses.
                return false;
            }
        });

        SearchActivity.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp){
                SearchActivity.musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
                SearchActivity.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }
}
