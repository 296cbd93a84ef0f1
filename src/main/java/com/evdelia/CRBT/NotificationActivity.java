/*
 * Lists the static HomeScreen.notificationList through an anonymous adapter that reads the count
 * and each row straight from it. Nothing is copied, so the list must hold the gifts before this
 * screen opens. The click positions stay valid only while the list is unchanged. Rows reuse
 * list_tone_query_element with the action button and the loader hidden, and the caller line shows
 * who sent the gift. A tap passes the tone's fields as extras to BuyNowScreen.
 */
package com.evdelia.CRBT;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The gift inbox: the tones received as gifts; tapping one opens BuyNowScreen with that tone.
 */
public class NotificationActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.gifts_title);

		ListView listView = (ListView) findViewById(R.id.notification_list_view);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return HomeScreen.notificationList.size();
			}

			@Override
			public Object getItem(int position) {
				return HomeScreen.notificationList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated against the list as parent, without attaching, so the row's XML
					// layout parameters are applied while the ListView adds the view itself.
					convertView = getLayoutInflater().inflate(R.layout.list_tone_query_element, parent, false);
				}
				Tone gift = HomeScreen.notificationList.get(position);
				NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
				// This drawable is shown while the tone's image loads.
				thumbNail.setDefaultImageResId(R.drawable.rnb_love_icon);
				thumbNail.setImageUrl(gift.getContentImagePath(), AppController.getInstance().getImageLoader());
				((TextView) convertView.findViewById(R.id.title)).setText(gift.getContent_name());
				((TextView) convertView.findViewById(R.id.album)).setText(gift.getAlbum_name());
				((TextView) convertView.findViewById(R.id.artist)).setText(gift.getArtist_name());
				((TextView) convertView.findViewById(R.id.callerId)).setText(getString(R.string.gift_from) + gift.getGifter_id());
				// Hidden on every bind because this shared row layout has these controls, and the
				// gift list offers no action on them.
				convertView.findViewById(R.id.btnAction).setVisibility(View.GONE);
				convertView.findViewById(R.id.replace_loading).setVisibility(View.GONE);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the clicked position is the same index as in
				// notificationList.
				Tone gift = HomeScreen.notificationList.get(position);
				Intent intent = new Intent(NotificationActivity.this, BuyNowScreen.class);
				intent.putExtra("ListType", "contact");
				intent.putExtra("toneName", gift.getContent_name());
				intent.putExtra("vcode", gift.getVcode());
				// Each extra keeps the type its getter returns, so BuyNowScreen must read it with
				// the matching getter.
				intent.putExtra("price", gift.getTone_price());
				intent.putExtra("album", gift.getAlbum_name());
				intent.putExtra("artist", gift.getArtist_name());
				startActivity(intent);
			}
		});
	}
}
