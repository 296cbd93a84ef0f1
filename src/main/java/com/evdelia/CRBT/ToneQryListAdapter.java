/*
 * Adapter over a Tone list owned by the caller. Each row view is inflated once and then reused for
 * other positions. getView rebinds every field on each call, including whether the caller line is
 * visible, because a recycled row keeps the previous tone's state. The action button and the
 * loading indicator are hidden on every bind. Thumbnails come through the app-wide ImageLoader,
 * and the row id is the position.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * MyZone's rows of Tone: title, album, artist, caller (unless "all") and thumbnail; no action.
 */
public class ToneQryListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Tone> toneList;

    /**
     * Read from the Application singleton when the adapter is built, so AppController must already
     * exist at that point.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ToneQryListAdapter(Activity activity, ArrayList<Tone> toneList) {
        this.activity = activity;
        this.toneList = toneList;
    }

    @Override
    public int getCount() {
        return toneList.size();
    }

    @Override
    public Object getItem(int position) {
        return toneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; a recycled row is reused and fully rebound below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_tone_query_element, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        thumbNail.setDefaultImageResId(R.drawable.rnb_love_icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView album = (TextView) convertView.findViewById(R.id.album);
        TextView artist = (TextView) convertView.findViewById(R.id.artist);
        TextView callerId = (TextView) convertView.findViewById(R.id.callerId);
        // MyZone only lists the tones: no Replace button
        convertView.findViewById(R.id.btnAction).setVisibility(View.GONE);
        // The loading indicator is hidden as well, so no row ever shows progress here.
        convertView.findViewById(R.id.replace_loading).setVisibility(View.GONE);

        // getting tone data for the element
        Tone tone = toneList.get(position);
        title.setText(tone.getContent_name());
        album.setText("Album: " + tone.getAlbum_name());
        artist.setText(tone.getArtist_name());
        // getCaller_id must not be null, since equals is called on it. The value "all" hides the
        // line, and any other value X shows "Caller: X".
        if (!tone.getCaller_id().equals("all")) {
            // Visibility is set in both branches because a recycled row may have hidden the line
            // for an earlier "all" tone.
            callerId.setVisibility(View.VISIBLE);
            callerId.setText("Caller: " + tone.getCaller_id());
        } else {
            callerId.setVisibility(View.GONE);
        }

        // thumbnail image
        thumbNail.setImageUrl(tone.getContentImagePath(), imageLoader);

        return convertView;
    }

}
