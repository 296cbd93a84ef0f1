/*
 * Turns a list of Contact objects into list rows that show the contact's name and phone number,
 * with a fixed default avatar in the thumbnail. Rows reuse convertView when one is passed in, and
 * the inflater is fetched from the activity the first time a row is built.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Random;

public class BuddyListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Contact> buddyList;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * The list is kept by reference; getCount reads its size on each call, so later changes show
     * once the adapter is notified.
     */
    public BuddyListAdapter(Activity activity, ArrayList<Contact> buddyList) {
        this.activity = activity;
        this.buddyList = buddyList;
    }

    @Override
    public int getCount() {
        return buddyList.size();
    }

    @Override
    public Object getItem(int location) {
        return buddyList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows its slot and not the contact.
        return position;
    }
    TypedArray default_images;
    Random rand = new Random();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The typed array is obtained again on every call because it is recycled below, after
        // which it cannot be read.
        default_images = activity.getResources().obtainTypedArray(R.array.random_images_array);
        Log.d("List Size", ""+ buddyList.size());
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.buddy_list_element, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Picks an index from 0 up to length minus 1, for example 0 to 4 when the array holds 5
        // entries.
        int rndInt = rand.nextInt(default_images.length());
        int imgId = default_images.getResourceId(rndInt, 0);
        default_images.recycle();

        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail_buddy_list);

        // Only a default image is set; this method gives the view no URL.
        thumbNail.setDefaultImageResId(R.drawable.user_avatar_client_2);

        TextView buddy_name = (TextView) convertView.findViewById(R.id.name_buddy_list);
        TextView buddy_phone_number = (TextView) convertView.findViewById(R.id.number_buddy_list);

        // The position must be within the list, or get throws.
        Contact m = buddyList.get(position);
        buddy_name.setText(m.getContact_name());
        buddy_phone_number.setText(m.getContact_phone_number());

        return convertView;
    }


}
