package com.evdelia.CRBT;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.astuetz.PagerSlidingTabStrip;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;

public class TabSliderList extends ActionBarActivity {

	private static final String TAG = "DemoActivity";
	private static List<String> TITLES;

	private final Handler handler = new Handler();

	/**
	 * Initial index for ViewPager, received from intent extras
	 */
	public static int initialFragmentPosition;

	public static int pagerPlayingSongPosition;

	/**
	 * Holds the current values of the songs per genre
	 */
	public static int[] currentSongPosition = new int[9];

	/**
	 * ImageLoader used to load image
	 */
	public static ImageLoader imageLoader = AppController.getInstance()
			.getImageLoader();

	/**
	 * Customize the background color of the image
	 */
	private Drawable oldBackground = null;
	private int currentColor = 0xFF666666;

	/**
	 * Used for preview music
	 */
	public static MediaPlayer mp;

	/**
	 * Sliding Panel
	 */
	static SlidingUpPanelLayout mLayout;

	/**
	 * UI elements of floating layout
	 */
	public static ImageButton musicPlayerFavorite;
	public static Button musicPlayerPlayPause;
	public static Button musicPlayerBuyNow;
	public static Button musicPlayerMyFavorites;
	public static TextView musicPlayerSongPrice;
	public static NetworkImageView musicPlayerSongThumb;
	public static TextView musicPlayerSongTitle;

	/**
	 * Sliding tabs
	 */
	private PagerSlidingTabStrip tabs;
	public static ViewPager pager;
	public static MyPagerAdapter adapter;
	public static String order;

	ProgressDialog progressDialog;
	LinearLayout genresWholeScreen;
	ProgressBar allGenresLoading;

	public static volatile int numberOfFragmentsLoaded;

	/**
	 * CALLED WHEN ACTIVITY IS CREATED
	 * 
	 * @param savedInstanceState	passed automatically
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_slider);

		// ACTION BAR SETTINGS
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.genres);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// RECEIVE THE INTENT EXTRA
		initialFragmentPosition = getIntent().getIntExtra(
				"initialFragmentPosition", -1);

		// INITIALIZE
		numberOfFragmentsLoaded = 0;

		pagerPlayingSongPosition = -1;

		// INITIALIZE THE TABS AND SET THE ADAPTER
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(getResources().getColor(R.color.airtel_red));
		pager = (ViewPager) findViewById(R.id.pager);

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		genresWholeScreen = (LinearLayout) findViewById(R.id.genres_whole_screen);
		allGenresLoading = (ProgressBar) findViewById(R.id.all_genres_loading);

		genresWholeScreen.setVisibility(LinearLayout.INVISIBLE);
		allGenresLoading.setVisibility(View.VISIBLE);

		pager.setAdapter(adapter);

		// SETTING THE FRAGMENT INDEX ON WHICH THE SCREEN HAS TO BE DISPLAYED
		if (initialFragmentPosition > -1)
			pager.setCurrentItem(initialFragmentPosition);

		// THE CURRENT SONG POSITION IS INITIALIZED TO -1 FOR ALL GENRES
		currentSongPosition = new int[HomeScreen.genreList.size()];
		for (int i = 0; i < HomeScreen.genreList.size(); i++) {
			currentSongPosition[i] = -1;
		}

		// SETTING UP THE TABS
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setOffscreenPageLimit(TITLES.size());
		tabs.setViewPager(pager);

		// SETTING UP SLIDING PANEL LAYOUT
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mLayout.setOverlayed(false);
		mLayout.setEnabled(false);
		mLayout.setPanelState(PanelState.HIDDEN);

		// INITIALIZING THE MEDIA PLAYER AND ASSIGNING THE STREAM TYPE
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// MAPPING THE UI ELEMENTS OF BOTTOM FLOATING LAYOUT
		musicPlayerFavorite = (ImageButton) findViewById(R.id.music_player_favorite);
		musicPlayerSongPrice = (TextView) findViewById(R.id.music_player_song_price);
		musicPlayerSongThumb = (NetworkImageView) findViewById(R.id.music_player_song_thumb);
		musicPlayerSongThumb.setDefaultImageResId(R.drawable.rnb_love_icon);
		musicPlayerSongTitle = (TextView) findViewById(R.id.music_player_song_title);
		musicPlayerPlayPause = (Button) findViewById(R.id.music_player_play_pause);
		musicPlayerBuyNow = (Button) findViewById(R.id.music_player_buy_now);

		// FOR PAUSING THE SONG FROM PLAYING STATE AND THE VICE VERSA
		musicPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mp.isPlaying()) {
					mp.pause();
					musicPlayerPlayPause.setBackground(getResources()
							.getDrawable(R.drawable.music_player_play));
				} else {
					if (mp.getCurrentPosition() != 0) {
						mp.start();
						musicPlayerPlayPause.setBackground(getResources()
								.getDrawable(R.drawable.music_player_pause));
					}
				}
			}
		});

		RefreshLists refreshLists = new RefreshLists();
		refreshLists.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * FOR CREATING THE MENU FOR ACTION BAR
	 * 
	 * @param menu
	 *            takes the source menu
	 * 
	 * @return result of Boolean type
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate drop-down menu from xml
		getMenuInflater().inflate(R.menu.main, menu);

		// Listen for search queries
		 MenuItem searchItem = menu.findItem(R.id.action_search);

		final SearchView searchView = (SearchView)searchItem.getActionView();
		 searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		 {
		 @Override
		 public boolean onQueryTextSubmit(String s) {
		
		 Log.d("Text to search", searchView.getQuery().toString());
		
		
		 String searchText =
		 searchView.getQuery().toString();
		 if(searchText.equals(null))
		 {
		 onBackPressed();
		 Toast.makeText(getApplicationContext(),R.string.enter_search_keyword,Toast.LENGTH_SHORT).show();
		
		 }
		 else
		 {
		 Intent searchIntent = new
		 Intent(TabSliderList.this,SearchActivity.class);
		 searchIntent.putExtra("searchString",searchText);
		 startActivity(searchIntent);
		
		 }
		
		
		 return false;
		 }
		
		 @Override
		 public boolean
		 onQueryTextChange(String s) {
		 Log.d("Text Changed", searchView.getQuery().toString());
		
		 return false;
		 }
		 });
		

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		case R.id.action_search:
			result = true;
			break;

		case R.id.priceLowtoHigh:
			order = "asc";

			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			result = super.onOptionsItemSelected(item);
			break;

		case R.id.priceHighToLow:
			order = "desc";

			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			result = super.onOptionsItemSelected(item);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	/**
	 * INVOKED WHEN A TABS ARE TO BE INITIALIZED AND IS A FRAGMENT ADAPTER TYPE
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			TITLES = new ArrayList<String>();
			fetchGenreName();
		}

		public void fetchGenreName() {
			for (int i = 0; i < HomeScreen.genreList.size(); i++) {
				TITLES.add(HomeScreen.genreList.get(i).getGenre_name());
			}
		}

		/**
		 * RETRIEVES THE TITLE OF THE PAGE
		 * 
		 * @param position
		 *            represents the position of the page
		 * 
		 * @return CharSequence - the title
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES.get(position);
		}

		/**
		 * RETRIEVES THE COUNT OF THE NUMBER OF TABS TO BE INITIALIZED
		 * 
		 * @return int - denotes the number of tabs
		 */
		@Override
		public int getCount() {
			return TITLES.size();
		}

		/**
		 * RETRIEVES THE FRAGMENT AT THE GIVEN POSITION
		 * 
		 * @param position
		 *            represents the position of the fragment
		 * 
		 * @return Fragment - the fragment at the given position
		 */
		@Override
		public Fragment getItem(int position) {
			return ViewPagerContentFragment.newInstance(position);
		}
	}

	/**
	 * SAVE THE STATE OF THE SCREEN
	 * 
	 * @param outState
	 *            the bundle to save the state into
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("currentColor", currentColor);
	}

	/**
	 * RESTORES THE PREVIOUS STATE OF THE SCREEN
	 * 
	 * @param savedInstanceState
	 *            the previously saved state of the screen
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentColor = savedInstanceState.getInt("currentColor");
	}

	@Override
	public void onPause() {
		super.onPause();

		for (int i = 0; i < HomeScreen.genreList.size(); i++) {
			currentSongPosition[i] = -1;
		}
		if (mp.isPlaying() || mp.getCurrentPosition() != 0) {
			mLayout.setPanelState(PanelState.HIDDEN);
			mp.stop();
		}

	}

	@Override
	public void onBackPressed() {

		if (mLayout != null
				&& (mLayout.getPanelState() == PanelState.EXPANDED || mLayout
						.getPanelState() == PanelState.ANCHORED)) {
			mLayout.setPanelState(PanelState.COLLAPSED);
		} else {
			mp.stop();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.notification).setVisible(false);
		return true;
	}

	public class RefreshLists extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Wait until all the genre fragments have loaded
			while (numberOfFragmentsLoaded < TITLES.size()) {
			}

			Log.d("Refreshing Genres", "true");
			List<Song> favorites = new ArrayList<Song>(HomeScreen.myFavorites);
			for (int i = 0; i < HomeScreen.genreList.size(); i++) {
				Log.d("Refreshing Genres 1", "true");
				for (int j = 0; j < HomeScreen.genreList.get(i).getSong_list()
						.size(); j++) {
					for (Song song : favorites) {
						if (song.getVcode().equals(
								HomeScreen.genreList.get(i).getSong_list()
										.get(j).getVcode())) {
							Log.d("Refreshing Genres 2", "true");
							HomeScreen.genreList.get(i).getSong_list().get(j)
									.setIs_favorite(true);
						}
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();

			genresWholeScreen.setVisibility(LinearLayout.VISIBLE);
			allGenresLoading.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TITLES.clear();
		mp.release();
	}
}
