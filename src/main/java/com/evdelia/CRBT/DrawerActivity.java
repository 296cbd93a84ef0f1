/*
 * Base for screens whose layout contains drawer_layout, left_drawer and drawer_list. A subclass
 * sets its content view first and then calls onCreateDrawer. That method links the drawer to the
 * action bar's home button through an ActionBarDrawerToggle and fills the list with four titled
 * items. A tap maps the item's position to a screen to start and then closes the drawer. The
 * lifecycle overrides pass events to the toggle only once it exists, so a subclass that never
 * calls onCreateDrawer acts as a plain activity.
 */
package com.evdelia.CRBT;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.velritix.adapter.NavigationVelritixItemAdapter;

import java.util.ArrayList;

/**
 * An activity with the app's navigation drawer: the user's profile and the items My Zone, My Favorites, Help and Contacts.
 */
public class DrawerActivity extends ActionBarActivity {

	/** The DrawerLayout of the screen. */
	protected DrawerLayout drawerLayout;

	/** The left drawer that opens and closes. */
	protected View leftDrawerLayout;

	/**
	 * Null until onCreateDrawer runs; each override below checks for this before using it.
	 */
	private ActionBarDrawerToggle drawerToggle;

	/** Finds the drawer in the screen's layout, ties it to the action bar and fills its list; safe to call again. */
	protected void onCreateDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawerLayout = findViewById(R.id.left_drawer);
		// The toggle animates the home indicator and uses drawer_open and drawer_close as its
		// accessibility descriptions.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Makes the indicator match whether the drawer is open now; onPostCreate calls it again
		// after the saved state is restored.
		drawerToggle.syncState();

		// Declared final so the anonymous adapter can read each title by position; only the title
		// of each item is used here.
		final ArrayList<NavigationVelritixItemAdapter> items = new ArrayList<NavigationVelritixItemAdapter>();
		items.add(new NavigationVelritixItemAdapter(getString(R.string.drawer_item_1), 0, false, 0));
		items.add(new NavigationVelritixItemAdapter(getString(R.string.drawer_item_2), 0, false, 0));
		items.add(new NavigationVelritixItemAdapter(getString(R.string.drawer_item_3), 0, false, 0));
		items.add(new NavigationVelritixItemAdapter(getString(R.string.drawer_item_4), 0, false, 0));

		ListView drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new ArrayAdapter<NavigationVelritixItemAdapter>(this, R.layout.drawer_list_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ArrayAdapter's getView needs drawer_list_item to have a TextView as its root,
				// and the cast relies on that; the title then replaces the default toString text.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(items.get(position).title);
				return view;
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDrawerItem(position);
			}
		});
	}

	/** Starts the screen of the drawer's item at position and closes the drawer. */
	void openDrawerItem(int position) {
		Intent intent;
		// For example, position 1 opens SongList with selectedItem "myFavorites"; position 3, and
		// any position above it, reaches the default case and opens BuddyList.
		switch (position) {
		case 0:
			intent = new Intent(this, MyZone.class);
			break;
		case 1:
			intent = new Intent(this, SongList.class);
			intent.putExtra("selectedItem", "myFavorites");
			break;
		case 2:
			intent = new Intent(this, HelpActivity.class);
			break;
		default:
			intent = new Intent(this, BuddyList.class);
			break;
		}
		startActivity(intent);
		// This activity is not finished, so Back from the new screen returns here with the drawer
		// closed.
		drawerLayout.closeDrawer(leftDrawerLayout);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button tap by opening or closing the drawer; any other item
		// goes to the superclass.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
