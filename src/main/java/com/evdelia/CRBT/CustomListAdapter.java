/*
 * Adapter over a Song list owned by the caller. It keeps the reference rather than a copy, so
 * changes to that list appear after notifyDataSetChanged. Each row view is inflated once and then
 * reused for other positions. For that reason getView rebinds every field on each call, since a
 * recycled row still holds the previous song's values. Thumbnails load through the app-wide
 * ImageLoader, and the row id is simply the position.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * The Song rows of SongList, ViewPagerContentFragment and the three search fragments:
 * thumbnail, title, artist, album, price and the favourite mark.
 */
public class CustomListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Song> songList;
    /**
     * Read from the Application singleton when the adapter is built, so AppController must already
     * be created at that point.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public CustomListAdapter(Activity activity, List<Song> songList) {
        this.activity = activity;
        this.songList = songList;
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int location) {
        return songList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched on the first getView call and kept for the rows after it.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; a recycled row is reused as is and fully
        // overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        // This drawable is shown while the network image loads.
        thumbNail.setDefaultImageResId(R.drawable.jazz_icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView artist = (TextView) convertView.findViewById(R.id.artist);
        TextView album = (TextView) convertView.findViewById(R.id.album);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        ImageView favorite = (ImageView) convertView.findViewById(R.id.favorite);

        // getting song data for the row
        Song m = songList.get(position);

        // Setting the URL on every call keeps a reused row from showing the picture of the song it
        // held before.
        thumbNail.setImageUrl(m.getImage_file_path(), imageLoader);
        title.setText(m.getTitle());
        artist.setText(m.getArtist());
        album.setText("Album: " + m.getAlbum());
        // The currency symbol string and the price are joined with no space; for example, a symbol
        // S and a price 10 give "S10".
        price.setText(activity.getString(R.string.currency_symbol) + m.getPrice());
        // The icon is chosen on each bind in both directions, so a recycled row never keeps the
        // previous song's favourite mark.
        favorite.setImageResource(m.isIs_favorite() ? R.drawable.favorite_filled : R.drawable.favorite_hollow);

        return convertView;
    }

}
