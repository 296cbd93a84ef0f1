/*
 * Reads every phone-number row from the contacts provider, sorted by display name, into Contact
 * objects and lists them through BuddyListAdapter. A tap opens a dialog of request types, and the
 * chosen type plus the contact's name and number go as extras to HomeScreen. This screen then
 * finishes.
 */
package com.evdelia.CRBT;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The phone's contacts that have a number; a tap chooses a special tone or a gift for the contact on HomeScreen.
 */
public class BuddyList extends ActionBarActivity {

	/**
	 * Filled once in onCreate and read by the click listener by position, so its order must stay
	 * the same as the adapter's rows.
	 */
	ArrayList<Contact> buddyList = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddy_list);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.drawer_item_4);

		// One row per phone number, so a contact with two numbers appears twice; the columns are
		// read by index 0 and 1 below, which follows the order of this projection.
		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// ContentResolver.query can return null; the list then stays empty and the empty view is
		// shown instead of the rows.
		if (phones != null) {
			while (phones.moveToNext()) {
				Contact contact = new Contact();
				contact.setContact_name(phones.getString(0));
				contact.setContact_phone_number(phones.getString(1));
				buddyList.add(contact);
			}
			// Closed as soon as the rows are copied, since nothing reads the cursor afterwards.
			phones.close();
		}

		ListView listView = (ListView) findViewById(R.id.buddy_list);
		listView.setEmptyView(findViewById(R.id.buddy_list_empty));
		listView.setAdapter(new BuddyListAdapter(this, buddyList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseRequest(buddyList.get(position));
			}
		});
	}

	/** Asks whether to set a special tone for the contact or to gift one, then goes to HomeScreen to pick the tone. */
	void chooseRequest(final Contact contact) {
		new AlertDialog.Builder(this)
				.setTitle(contact.getContact_name())
				.setItems(R.array.contact_request_types, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BuddyList.this, HomeScreen.class);
						// If a HomeScreen is already in the back stack, the activities above it
						// are removed, so repeated picks do not pile up screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isSelectedFromContact", true);
						// which is the index of the tapped entry in contact_request_types: 0 gives
						// "special", and any other index gives "gift".
						intent.putExtra("requestType", which == 0 ? "special" : "gift");
						intent.putExtra("contactName", contact.getContact_name());
						intent.putExtra("contactNumber", contact.getContact_phone_number());
						startActivity(intent);
						// Finished so that Back from HomeScreen does not return to the contact
						// list.
						finish();
					}
				})
				.create().show();
	}
}
