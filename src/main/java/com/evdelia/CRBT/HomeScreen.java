/*
 * Runs the app's home activity: one JSON request fills Top Hits, New Releases, Genres and a banner
 * slider, and tapping a song previews it in a MediaPlayer whose controls sit in a sliding-up
 * panel, with favorite, buy and contact-tone actions. onCreate loads stored login, favorites and
 * server addresses, binds fixed view slots, then starts the subscription, gift and list requests,
 * plus a ShowcaseView tour on first install. The static lists are shared with other screens and
 * cleared in onDestroy. songListType and currentSongPosition name the list and index the player
 * holds, and the favorite, buy and contact handlers read them.
 */
package com.evdelia.CRBT;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.velritix.ui.RoundedImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.github.amlcurran.showcaseview.ApiUtils;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Home Screen of the app, hosts the Sliding Panel, Top Hits, Genres and New Releases lists
 *
 */
public class HomeScreen extends DrawerActivity implements OnClickListener, OnRefreshListener, OnShowcaseEventListener {

	/** The Constant TAG. */
	static final String TAG = "DemoActivity";

	/** The language to load. */
	static String languageToLoad=null;

	/** The Constant ALPHA_DIM_VALUE. */
	private static final float ALPHA_DIM_VALUE = 0.10f;

	/** The Constant MSISDN for the user. */
	public static String MSISDN = new String();

	/** The default subscription price. */
	public static String defaultSubscriptionPrice = "100";

	/** The is subscriber. */
	public static boolean isSubscriber;

	/** The top songs list. */
	public static ArrayList<Song> topSongsList = new ArrayList<Song>();

	/** The new releases list. */
	public static ArrayList<Song> newReleasesList = new ArrayList<Song>();

	/** The genre list. */
	public static ArrayList<Genre> genreList = new ArrayList<Genre>();

	/** The my favorites list. */
	public static ArrayList<Song> myFavorites = new ArrayList<Song>();

	/** The notification list. */
	public static ArrayList<Tone> notificationList = new ArrayList<Tone>();

	/** Utility class used for applying actions in different ways according to SDK. */
	private final ApiUtils apiUtils = new ApiUtils();

	/** The selected contact info. */
	TextView selectedContactInfo;

	/** The is selected from contact. */
	static boolean isSelectedFromContact; 

	/** The selected contact name. */
	static String selectedContactName;

	/** The selected contact number. */
	static String selectedContactNumber;

	/** The selected contact request type. */
	static String selectedContactRequestType;

	/** The home screen api url to fetch the Top Hits, New Releases, Genres and Banners List. */
	private static String homeScreenAPIUrl;

	/** The check subscription url to query if the user has an active subscription. */
	private String checkSubscriptionUrl;

	/** The check for gifts url to query if the user has received any new gifts. */
	private String checkForGiftsUrl;

	/** The layout which holds the user profile inside the shutter slider. */
	RelativeLayout shutterProfileLayout, myZoneLayout;

	/** The user image view present in the shutter panel. */
	static RoundedImageView userImage;

	/** The shutter user name. */
	static TextView shutterUserName;

	/** The user phone number. */
	static TextView userPhoneNumber;

	/** The drawer toggle for toggling the Navigation Drawer. */
	private ActionBarDrawerToggle drawerToggle;

	/** The user name. */
	public static String userName;

	/** The selected country code. */
	public static String selectedCountryCode;

	/** The selected ip. */
	public static String selectedIP;

	/** The selected content ip. */
	public static String selectedContentIP;

	/** The home screen lists filled. */
	boolean homeScreenListsFilled;

	/** The Swipe layout holding the Home Screen layout to facilitate Pull to Refresh. */
	SwipeRefreshLayout swipeLayout;

	/** The showcase view used for the application tour. */
	ShowcaseView showcaseView;

	/** The counter for traversing the application tour. */
	int counter = 0;                                                                             

	/** The button for editing the user information. */
	ImageButton editUserInfo;   

	/** The preferences for fetching and saving user information. */
	static SharedPreferences settings ;   

	/** The top hits linear layout. */
	private LinearLayout top_hits_linear_layout;

	/**  The FrameLayout holding Home Screen UI. */
	FrameLayout fullHomeView; 

	/** The music player play pause. */
	public Button musicPlayerPlayPause;

	/** The music player buy now. */
	public Button musicPlayerBuyNow;

	/** The music player favorite. */
	public ImageButton musicPlayerFavorite;

	/** The music player song thumb. */
	public NetworkImageView musicPlayerSongThumb;

	/** The music player song title. */
	public TextView musicPlayerSongTitle;

	/** The music player song price. */
	public TextView musicPlayerSongPrice;

	/** The jsonObjectRequest for fetching the gifts list. */
	public JsonObjectRequest jsonObjReqGifts;

	/** The jsonObjectRequest for fetching the subscriptions status. */
	public JsonObjectRequest jsonObjReqSubs;

	/** The Linear layout where the plus symbol for Top Hits list will be loaded into. */
	private LinearLayout seeMoreTopHits;

	/** The Linear layout where the plus symbol for Genres list will be loaded into. */
	private LinearLayout seeMoreGenres;

	/** The Linear layout where the plus symbol for New Releases list will be loaded into. */
	private LinearLayout seeMoreNewReleases;

	/** The mp. */
	public MediaPlayer mp;    

	/** The progress dialog. */
	ProgressDialog progressDialog; 

	/** The type of the song list currently being played. */
	String songListType;   

	/** The sliding panel layout of the App. */
	static SlidingUpPanelLayout mLayout; 

	/** To check if the application is being run for the first time. */
	public boolean isFirstTimeInstall;      

	/** The default_images Array containing default images to load if images are not available. */
	TypedArray default_images;  

	/** The home screen linear_layout_top_hits_to_disable. */
	LinearLayout linear_layout_top_hits_to_disable;

	/** The home screen linear_layout_new_releases_to_disable. */
	LinearLayout linear_layout_new_releases_to_disable;

	/** The home screen linear_layout_genres_to_disable. */
	LinearLayout linear_layout_genres_to_disable;

	/** The shared preferences editor. */
	SharedPreferences.Editor editor;

	/** The banner list. */
	public static ArrayList<BannerItem> bannerList;	

	/** The user image exists. */
	public static boolean userImageExists;	

	/** The has logged in. */
	public static boolean hasLoggedIn;	

	/** The NotificationManager for showing notifications. */
	NotificationManager NM;

	/** The list of urls to be loaded into the Image Slider Widget. */
	public ArrayList<String> bannerImageURLs = new ArrayList<String>();

	/** Image arrays for Top Hits. */
	LinearLayout[] top_hits_layouts = new LinearLayout[10];
	/**
	 * Ten slots per song row: index i holds the views whose ids end in i+1, so top_hits_item_1
	 * lands at index 0. The list parser writes titles and images by list position, so it expects
	 * at most ten songs per row; a longer list would index past the array.
	 */
	private ImageButton[] top_hits_buttons = new ImageButton[10];
	private TextView[] top_hits_titles = new TextView[10];

	/** Image arrays for New Releases. */
	LinearLayout[] new_releases_layouts = new LinearLayout[10];
	/**
	 * Same ten-slot layout as Top Hits, filled from "latestSongList" and bound to ids named
	 * new_releases_item_N and new_releases_layout_N.
	 */
	private ImageButton[] new_releases_buttons = new ImageButton[10];
	private TextView[] new_releases_titles = new TextView[10];

	/** Image arrays for Genres. */
	LinearLayout[] genres_layouts = new LinearLayout[9];
	/**
	 * Genres use nine slots rather than ten, so the parser and the hide-unused loop for genres
	 * both stop at 9.
	 */
	private ImageButton[] genres_buttons = new ImageButton[9];
	private TextView[] genres_titles = new TextView[9];

	/** The current song position. */
	int currentSongPosition;

	/** The ImageLoader from AppController used to load images into the ImageButtons inside the Top Hits List,
	 *	the New Releases list and Genres List.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	/** The current App version code. */
	public int currentAppVersion;

	/** The random number generator. */
	Random rand = new Random();

	/**
	 * Setup order matters: the layout is set first because every findViewById below and
	 * initializeAllHorizontalScrollBarsAndSeeMores read views from it, and the disable calls
	 * further down need the layouts and seeMoreNewReleases already bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		super.onCreateDrawer();

		getSupportActionBar().setBackgroundDrawable (
				new ColorDrawable(Color.parseColor("#ED1C26")));

		// bannerList is static but rebuilt here for each new activity, so the banner parser and
		// ImagePagerAdapter start from an empty list; onDestroy clears it as well.
		bannerList = new ArrayList<BannerItem>();

		selectedContactInfo = (TextView) findViewById(R.id.selectedContactDisplayInfo);		

		Intent newIntent=getIntent();	        
		// This extra decides how Buy Now behaves: when true, the buy handler in onResume opens the
		// special-tone or gift dialog for the stored contact instead of BuyNowScreen.
		isSelectedFromContact = newIntent.getBooleanExtra("isSelectedFromContact", false);

		Log.d(TAG,"Inside method for request sync for contacts");	   
		// Requests a manual, expedited sync of the contacts authority for the account held by a
		// new MainActivity instance. Any exception thrown, for example by a null account, is
		// logged and ignored so the home screen still loads.
		Bundle newBundle = new Bundle();
		newBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		newBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);		        

		MainActivity mainActivity = new MainActivity();

		try {
			ContentResolver.requestSync(mainActivity.account, 
					ContactsContract.AUTHORITY, newBundle);	
			Log.d(TAG,"After requesting sync");
		} catch(Exception e) {		   
			Log.d(TAG,"In Exception");
			e.printStackTrace();
		}

		// The "Selected Contact" line is shown only when launched for a contact; requestType
		// ("special" or "gift") later picks which confirmation dialog Buy Now opens.
		if(isSelectedFromContact==false){ 
			selectedContactInfo.setVisibility(View.GONE);
		} else {    		 
			selectedContactRequestType = newIntent.getStringExtra("requestType");
			selectedContactName = newIntent.getStringExtra("contactName");
			selectedContactNumber = newIntent.getStringExtra("contactNumber");
			selectedContactInfo.setText("Selected Contact: "+ selectedContactName);    		 
		}

		// Pool of placeholder drawables; the image callbacks pick one at random when a song or
		// genre picture cannot be loaded.
		default_images = getResources().obtainTypedArray(R.array.random_images_array);  

		// Two preference files are used: "MyPrefsFile" holds favorites, the first-install flag and
		// the user's name and photo flag, while SplashScreen's global preferences hold the login
		// state, phone number, country code and server addresses.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		editor = settings.edit();  

		SplashScreen.globalPreferences=getSharedPreferences(SplashScreen.PREFS_NAME, MODE_PRIVATE);

		MSISDN= SplashScreen.globalPreferences.getString("phoneNumber", "");
		hasLoggedIn = SplashScreen.globalPreferences.getBoolean("hasLoggedIn", false);
		selectedCountryCode = SplashScreen.globalPreferences.getString("selectedCountyCode", "");
		selectedIP = SplashScreen.globalPreferences.getString("selectedIP", "");
		selectedContentIP = SplashScreen.globalPreferences.getString("selectedContentIP", "");
		// The list request URL is the stored content address with query parameters appended, so if
		// "selectedContentIP" was never saved the URL starts with just the query string.
		homeScreenAPIUrl = selectedContentIP +"&stype=10&msisdn=5550000000&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json";


		// Favorites are stored as a Gson-serialized List<Song> under "favorites_list". An empty
		// string means nothing was saved, in which case myFavorites keeps whatever the static list
		// already holds.
		Gson gson = new Gson();
		String json = settings.getString("favorites_list", "");
		if(json.length() > 0) {
			myFavorites = gson.fromJson(json, new TypeToken<List<Song>>(){}.getType());
		}
		// Defaults to true, so a fresh install (no key yet) takes the tour branch below; tour step
		// 4 writes false.
		isFirstTimeInstall = settings.getBoolean("isFirstTimeInstall", true); 

		// An empty type means no song has been played; the first tap on any row sees a different
		// type and resets currentSongPosition to -1 before playing.
		songListType = "";

		homeScreenListsFilled = false;
		myZoneLayout = (RelativeLayout) findViewById(R.id.layout_my_zone);
		// The My Zone row opens the profile editor for a logged-in user and closes the drawer;
		// otherwise it starts the phone-number login dialogs.
		myZoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasLoggedIn==true) {
					Intent myIntent = new Intent(HomeScreen.this, EditUserProfile.class);
					startActivity(myIntent);
					drawerLayout.closeDrawer(leftDrawerLayout);
				} else {
					acceptNumber();  
				}
			}
		});     

		userName = settings.getString("userName", "User Name");
		userImageExists = settings.getBoolean("userImageExists", false); 
		userImage = (RoundedImageView) findViewById(R.id.user_photo);

		// The saved photo is read from BitmapImages/userImage.png on external storage. If reading
		// fails the IOException is only logged and the view keeps whatever the layout gave it.
		if(userImageExists) {
			try {
				String file_path =Environment.getExternalStorageDirectory().getAbsolutePath()+"/BitmapImages";
				Bitmap bitmap;
				File dir = new File(file_path);
				File file=new File(dir,"userImage.png");
				FileInputStream fileInputStream=new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fileInputStream);
				fileInputStream.close();
				userImage.setImageBitmap(bitmap);
			} 
			catch (IOException e) {
				e.printStackTrace();
			}	
		} else {
			userImage.setImageResource(R.drawable.user_avatar_client_2);
		}

		userPhoneNumber = (TextView) findViewById(R.id.user_phone_number);
		// Until login the phone row shows a prompt string; acceptNumber replaces it with the
		// number once login succeeds.
		if (hasLoggedIn == false) {
			userPhoneNumber.setText(R.string.enter_msisdn_dialog);
		} else {
			userPhoneNumber.setText(MSISDN);
		}
		shutterUserName = (TextView) findViewById(R.id.user_name);
		shutterUserName.setText(userName);
		editUserInfo = (ImageButton) findViewById(R.id.edit_button);
		editUserInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(HomeScreen.this,EditUserProfile.class);
				startActivity(newIntent);
				drawerLayout.closeDrawer(leftDrawerLayout);
			}
		});  

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout); 
		musicPlayerFavorite = (ImageButton) findViewById(R.id.music_player_favorite);
		musicPlayerSongPrice = (TextView) findViewById(R.id.music_player_song_price);

		// With overlay off, the panel is laid out below the main content rather than drawn over
		// it.
		mLayout.setOverlayed(false);        

		// This first player only serves the isPlaying checks before any song is chosen; playAudio
		// releases it and creates a fresh one for each new song, attaching the listeners there.
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);        

		musicPlayerSongThumb = (NetworkImageView) findViewById(R.id.music_player_song_thumb);  
		musicPlayerSongThumb.setDefaultImageResId(R.drawable.jazz_icon);
		musicPlayerSongTitle = (TextView) findViewById(R.id.music_player_song_title);
		musicPlayerPlayPause = (Button) findViewById(R.id.music_player_play_pause);
		musicPlayerBuyNow = (Button) findViewById(R.id.music_player_buy_now);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_purple, 
				R.color.red);

		fullHomeView = (FrameLayout) findViewById(R.id.content_frame);

		linear_layout_top_hits_to_disable = (LinearLayout) findViewById(R.id.linear_layout_top_hits);
		linear_layout_new_releases_to_disable = (LinearLayout) findViewById(R.id.linear_layout_new_releases);
		linear_layout_genres_to_disable = (LinearLayout) findViewById(R.id.linear_layout_genres);
		// Must run before the offline and first-install branches below, because it assigns
		// seeMoreNewReleases and the row listeners those branches rely on.
		initializeAllHorizontalScrollBarsAndSeeMores();         


		// Offline start: the three rows and the New Releases See More button are disabled and the
		// drawer is locked closed. onRefresh re-enables the rows once the network is back.
		if(isNetworkAvailable()==false){	        	
			disable(seeMoreNewReleases);
			disable(linear_layout_genres_to_disable);
			disable(linear_layout_new_releases_to_disable);
			disable(linear_layout_top_hits_to_disable);	        	
			drawerLayout.setEnabled(false);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	
		}


		// On first install the rows stay disabled until the tour's last step enables them.
		// Offline, nothing is fetched and the toast tells the user to pull to refresh, which goes
		// through onRefresh.
		if(isFirstTimeInstall==true) {
			disable(linear_layout_genres_to_disable);
			disable(linear_layout_new_releases_to_disable);
			disable(linear_layout_top_hits_to_disable);	     		

			if(isNetworkAvailable()==false){  
				Toast.makeText(getApplicationContext(), "Check your internet connection and Swipe down to refresh", Toast.LENGTH_SHORT).show();
			} else {
				// The tour starts right after the requests are queued; its first target is the See
				// More view, which exists in the layout before any list data arrives.
				checkForSubscription();
				startHomeScreenListsFetching();
				startAppTour();
			}
		} else {
			// Returning users also check for gifts; a positive result fills notificationList and
			// redraws the menu badge.
			checkForGifts();
			checkForSubscription();
			startHomeScreenListsFetching();	

			if(hasLoggedIn == true) {
				Log.d("checking for gifts", "here");
			}
		}                                        		        
		super.onCreateDrawer();
	}


	// Checks for received gifts and refreshes the notification badge in the action bar.

	/**
	 * Check for gifts.
	 */
	public void checkForGifts(){

		// Queues a Volley request; the listener runs later with the parsed JSON and may add gift
		// entries and redraw the options menu.
		Log.d("checking for gifts", "here");

		// stype=21 asks for gifts received by MSISDN, which is empty until the user has logged in
		// or a number was stored.
		checkForGiftsUrl = selectedIP + "&stype=21&msisdn=" + MSISDN + "&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json&isold=n";
		jsonObjReqGifts = new JsonObjectRequest(checkForGiftsUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response){
				Log.d("gift response", response.toString());
				try { 
					JSONObject resp = response.getJSONObject("response");
					String gift_count = resp.getString("total");
					Log.d("number of gifts", gift_count);
					// Only a positive "total" leads to reading "content". The value must be an
					// integer string: parseInt's NumberFormatException is not caught by the
					// JSONException handler.
					if(Integer.parseInt(gift_count)>0){

						JSONArray arrContent=resp.getJSONArray("content");      
						for(int i = 0; i < arrContent.length(); i++){
							JSONObject songList = arrContent.getJSONObject(i);
							Tone n = new Tone();

							n.setAlbum_name(songList.getString("album_name"));
							n.setGifter_id(songList.getString("gifter_id"));
							n.setVcode(songList.getString("vcode"));
							n.setArtist_name(songList.getString("artist_name"));
							n.setGift_reference_id(songList.getString("gift_reference_id"));
							n.setContent_name(songList.getString("content_name"));
							n.setContentImagePath(songList.getString("contentImagePath"));
							n.setContentPath(songList.getString("contentPath"));
							n.setTone_price(songList.getString("tone_price"));

							// Entries are appended without checking for ones already present, so
							// each successful call adds its gifts to the list again.
							notificationList.add(n);
						}
						// Forces onCreateOptionsMenu to run again, which redraws the notification
						// badge with notificationList.size().
						invalidateOptionsMenu();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}                      
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed gift request is only logged; the badge and list stay as they were.
				VolleyLog.d("Gift inbox could be loaded" + error.getMessage());
			}
		});
		// Timeouts and retries come from VolleyCustomRetryPolicy, as for the subscription and list
		// requests.
		jsonObjReqGifts.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
		AppController.getInstance().addToRequestQueue(jsonObjReqGifts);        
	}


	/**
	 * Send notification.
	 *
	 * @param subject the subject
	 * @param body the body
	 */
	public void sendNotification(String subject, String body)    
	{    	
		// Uses notification id 0, so each call replaces the previous notification. The
		// PendingIntent wraps an empty Intent.
		NM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);    	
		PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);    	
		Notification notify = new Notification.Builder(getApplicationContext()).setSmallIcon(android.R.drawable.stat_notify_more).setTicker("RBT Received").setWhen(System.currentTimeMillis()).setContentTitle(subject).setContentText(body).setContentIntent(pending).build();   	
		NM.notify(0, notify);   	
	}

	/**
	 * Start app tour.
	 */
	public void startAppTour() {	        
		// Places the tour's Next button at the bottom left with 12dp margins and four times that
		// at the bottom; at density 2.0 that is 24px on three sides and 96px below.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		int margin = (int) (getResources().getDisplayMetrics().density * 12);
		lps.setMargins(margin, margin, margin, margin*4);
		
		// The tour opens on the New Releases See More view; this activity is the click listener,
		// so each Next press reaches onClick, which steps through counter.
		showcaseView = new ShowcaseView.Builder(this)
		.setTarget(new ViewTarget(findViewById(R.id.see_more_new_releases)))
		.setContentTitle("See More")
		.setContentText("Tap to see all the contents of this category.")
		.setStyle(R.style.CustomShowcaseTheme2)
		.setOnClickListener(this)
		.build();
		showcaseView.setButtonPosition(lps); 
		showcaseView.setButtonText("Next");
		showcaseView.setPadding(0, 0, 0, 0);
		showcaseView.setShouldCentreText(true);
	}

	// Advances the application tour by one step on each click.
	@Override
	public void onClick(View view) {
		// Handles only tour clicks (the other buttons use their own listeners). counter selects
		// the step, then increments: press 1 (counter 0) highlights the first Top Hit, press 2 the
		// favorite button, press 3 the drawer phone number, press 4 the edit button, press 5 ends
		// the tour. Later presses fall through the switch.
		switch (counter) {
		case 0:
			showcaseView.setShowcase(new ViewTarget(findViewById(R.id.top_hits_item_1)), true);
			showcaseView.setContentTitle("Play Song");
			showcaseView.setContentText("Tap here to preview the song.");
			showcaseView.setStyle(R.style.CustomShowcaseTheme2);
			break;
		case 1: 
			RelativeLayout.LayoutParams lps1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lps1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lps1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			int margin1 = (int) (getResources().getDisplayMetrics().density * 12);
			lps1.setMargins(margin1, margin1, margin1, margin1*4);

			// The panel is collapsed so the favorite button inside it is visible to be
			// highlighted.
			mLayout.setPanelState(PanelState.COLLAPSED);
			showcaseView.setShowcase(new ViewTarget(findViewById(R.id.music_player_favorite)), true);
			showcaseView.setContentTitle("Add to Favorites");
			showcaseView.setContentText("You can add any song to your favorites with a simple tap of a button.");
			showcaseView.setStyle(R.style.CustomShowcaseTheme2);
			showcaseView.setButtonPosition(lps1);
			break;
		case 2:      
			RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lps2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lps2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			int margin2 = (int) (getResources().getDisplayMetrics().density * 12);
			lps2.setMargins(margin2, margin2, margin2, margin2*4);

			// Hides the panel, opens the drawer and moves the button to the bottom right. The new
			// target is set 100 ms later, after the drawer opening has begun, so its position is
			// read from the drawer as it opens.
			mLayout.setPanelState(PanelState.HIDDEN);
			drawerLayout.openDrawer(leftDrawerLayout);
			showcaseView.setButtonPosition(lps2);

			new Handler().postDelayed(new Runnable() {  
				@Override
				public void run() {	                    
					showcaseView.setShowcase(new ViewTarget(findViewById(R.id.user_phone_number)), true);
					showcaseView.setStyle(R.style.CustomShowcaseTheme2);
					showcaseView.setContentTitle("Sliding Drawer");
					showcaseView.setContentText("Access your personal space here");
					showcaseView.setButtonText("Next");
				}	                  	                
			}, 100);	                
			break;
			case 3:
				showcaseView.setShowcase(new ViewTarget(findViewById(R.id.edit_button)), true);
				showcaseView.setStyle(R.style.CustomShowcaseTheme2);
				showcaseView.setContentTitle("Sliding Drawer");
				showcaseView.setContentText("Edit your personal space here");
				showcaseView.setButtonText("Start Using the App");
				break;
			case 4:
				// The tour's end enables the rows; Top Hits is enabled only if the list request
				// returned songs for it.
				enable(linear_layout_genres_to_disable);
				enable(linear_layout_new_releases_to_disable);	     	        	
				if(topSongsList.isEmpty() == false) {
					enable(linear_layout_top_hits_to_disable); 	    			
				} 	   

				showcaseView.hide();	
				drawerLayout.closeDrawer(leftDrawerLayout);

				// Committed synchronously so the next onCreate takes the returning-user branch;
				// the field is updated too because onRefresh reads it to decide whether to restart
				// the tour.
				editor.putBoolean("isFirstTimeInstall", false);
				editor.commit();

				isFirstTimeInstall = false;		        	

				// Gifts are first checked here for a first install, and only for a logged-in user.
				if(hasLoggedIn==true) {
					Log.d("checking for gifts", "here");
					checkForGifts();
				}	        		
				break;		        	
		}
		counter++;
	}


	// Toggle the enable status of all child views in a View Group. Used to disable the main screen elements for 
	// first time users and when the network is not available.

	/**
	 * Disable.
	 *
	 * @param layout the layout
	 */
	private static void disable(ViewGroup layout) {
		// Recursive: a child ViewGroup is disabled by the recursive call's first line and then its
		// own children; leaf views are disabled directly. For a row holding ten slot layouts each
		// with a button and title, all 31 views end up disabled.
		layout.setEnabled(false);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				disable((ViewGroup)child);
			} else {
				child.setEnabled(false);
			}
		}
	}

	/**
	 * Enable.
	 *
	 * @param layout the layout
	 */
	private static void enable(ViewGroup layout) {
		// Mirror of disable: the group and every nested descendant become enabled.
		layout.setEnabled(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				enable((ViewGroup)child);
			} else {
				child.setEnabled(true);
			}
		}
	}		
 
	//Binds the Top Hits, New Releases and Genres items and the See More buttons
	/**
	 * Initialize all horizontal scroll bars and see mores.
	 */
	public void initializeAllHorizontalScrollBarsAndSeeMores(){	   

		// See More buttons open list screens with an extra naming the list; genres pass a fragment
		// position instead.
		seeMoreTopHits = (LinearLayout) findViewById(R.id.see_more_top_hits);
		seeMoreTopHits.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent (HomeScreen.this, SongList.class);
				newIntent.putExtra("selectedItem", "seeMoreTopHits");
				startActivity(newIntent);
			}
		});

		seeMoreGenres = (LinearLayout) findViewById(R.id.see_more_genres);
		seeMoreGenres.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent (HomeScreen.this, TabSliderList.class);	             
				// -1 marks the Genres See More button, while genre tiles pass their own index 0 to
				// 8 to TabSliderList.
				final int currentPosition = -1;
				newIntent.putExtra("initialFragmentPosition", currentPosition);
				startActivity(newIntent);
			}
		});           

		// Ids are looked up by name, e.g. i=3 gives "genres_item_3", "genres_item_3_text" and
		// "genres_layout_3". getIdentifier returns 0 for a missing name and findViewById then
		// returns null, so the layout must define all nine buttons or setOnClickListener throws.
		for(int i=1; i<=9; i++) {

			// A final copy of the index is captured by the listener; i-1 maps id suffixes 1..9 to
			// indices 0..8.
			final int currentPosition = i-1;

			String button_id_str = "genres_item_"+i;
			button_id_str = button_id_str.trim();
			String text_id_str = "genres_item_"+i+"_text";
			text_id_str = text_id_str.trim();
			String layout_id_str = "genres_layout_"+i;
			layout_id_str = layout_id_str.trim();

			int text_id = getResources().getIdentifier(text_id_str, "id", getPackageName());	           
			int layout_id = getResources().getIdentifier(layout_id_str, "id", getPackageName());          
			int button_id = getResources().getIdentifier(button_id_str, "id", getPackageName());

			genres_layouts[i-1] = (LinearLayout) findViewById(layout_id);
			genres_buttons[i-1] = (ImageButton) findViewById(button_id);
			genres_titles[i-1] = (TextView) findViewById(text_id);
			genres_buttons[i-1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HomeScreen.this, TabSliderList.class);
					intent.putExtra("initialFragmentPosition", currentPosition);
					startActivity(intent);
				} 
			});	           
		}     

		seeMoreNewReleases = (LinearLayout) findViewById(R.id.see_more_new_releases);
		seeMoreNewReleases.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent (HomeScreen.this,SongList.class);
				newIntent.putExtra("selectedItem", "seeMoreNewReleases");
				startActivity(newIntent);
			}
		});	


		// Binds the ten Top Hits slots the same way; the titles and pictures are filled later by
		// the list response.
		for(int i=1; i<=10; i++) {

			final int songPosition = i-1;

			String layout_id_str = "top_hits_layout_"+i;
			layout_id_str=layout_id_str.trim();
			String button_id_str = "top_hits_item_"+i;
			button_id_str=button_id_str.trim();
			String text_id_str = "top_hits_item_"+i+"_text";
			int layout_id = getResources().getIdentifier(layout_id_str, "id", getPackageName());
			int button_id = getResources().getIdentifier(button_id_str, "id", getPackageName());
			int text_id = getResources().getIdentifier(text_id_str, "id", getPackageName());

			top_hits_layouts[i-1] = (LinearLayout) findViewById(layout_id);
			top_hits_buttons[i-1] = (ImageButton) findViewById(button_id);
			top_hits_titles[i-1] = (TextView) findViewById(text_id);

			// Tap logic trace: nothing played yet, tap item 3 → type differs, position reset to
			// -1, falls to playAudio(2). Tap it again while playing → same type and position,
			// playing → pause. Tap again → paused at a nonzero position → resume. Tap item 5 →
			// position differs → playAudio(4).
			top_hits_buttons[i-1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// If the last song came from another list, stop it if it plays and reset currentSongPosition.

					if(!songListType.equals("top")) {
						// Switching from another list stops its song and sets position -1 so no
						// Top Hits index can match the old song.
						if(mp.isPlaying()) mp.stop();
						currentSongPosition = -1;

					}            	     	

					songListType = "top"; 	
					Log.d("Song Position!!!!!!!!", songPosition+"");
					mLayout.setEnabled(true);
					// The wait dialog is shown before choosing a branch; pause and resume dismiss
					// it at once, while playAudio leaves it to the prepared or error listener or
					// its exception handlers.
					progressDialog = ProgressDialog.show(HomeScreen.this, null, getString(R.string.wait_msg) , true);
					progressDialog.setTitle(null);            		

					if(songListType.equals("top") && currentSongPosition == songPosition && mp.isPlaying()) {
						progressDialog.dismiss();
						pauseAudio();
					} else if(currentSongPosition == songPosition && !mp.isPlaying() && mp.getCurrentPosition()==0) {
						playAudio(songPosition);
					} else if(songListType.equals("top") && currentSongPosition == songPosition  && !mp.isPlaying() && mp.getCurrentPosition()!=0) {
						mp.start();
						progressDialog.dismiss();
						musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));						
					} else {
						playAudio(songPosition);
					}	            	
				}
			});
		}



		// New Releases slots are bound the same way and share the tap logic, with songListType
		// "new".
		for(int i=1; i<=10; i++) {

			final int songPosition = i-1;
			String layout_id_str = "new_releases_layout_"+i;
			layout_id_str=layout_id_str.trim();
			String button_id_str = "new_releases_item_"+i;
			button_id_str=button_id_str.trim();
			String text_id_str = "new_releases_item_"+i+"_text";
			text_id_str=text_id_str.trim();

			int button_id = getResources().getIdentifier(button_id_str, "id", getPackageName());
			int layout_id = getResources().getIdentifier(layout_id_str, "id", getPackageName());
			int text_id = getResources().getIdentifier(text_id_str, "id", getPackageName());

			new_releases_buttons[i-1] = (ImageButton) findViewById(button_id);
			new_releases_titles[i-1] = (TextView) findViewById(text_id);
			new_releases_layouts[i-1] = (LinearLayout) findViewById(layout_id);


			new_releases_buttons[i-1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!songListType.equals("new")) {
						if(mp.isPlaying()) mp.stop();
						currentSongPosition = -1;            	       
					}

					songListType = "new"; 	   
					mLayout.setEnabled(true);

					progressDialog = ProgressDialog.show(HomeScreen.this, null, 
							getString(R.string.wait_msg), true);
					progressDialog.setTitle(null);	    	           		

					if(songListType.equals("new") && currentSongPosition == songPosition && mp.isPlaying()) {
						progressDialog.dismiss();
						pauseAudio();
					} else if(currentSongPosition == songPosition && !mp.isPlaying() && mp.getCurrentPosition()==0) {
						playAudio(songPosition);	           	
					} else if(songListType.equals("new") && currentSongPosition == songPosition   && !mp.isPlaying() && mp.getCurrentPosition()!=0) {
						mp.start();
						progressDialog.dismiss();
						musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));						
					} else {
						playAudio(songPosition);	            
					}	            	
				}
			});               
		} 	       
	}

	//Method to update the view if the user enables network connectivity after disabling the network
	@Override
	public void onRefresh() {

		// Three cases: online with lists loaded, the spinner stops after 1 s and rows are enabled;
		// online without lists, rows are enabled now and after 5 s the lists are fetched (and the
		// tour restarted on first install); offline, after 1 s the spinner stops with a toast.
		if(isNetworkAvailable()==true && homeScreenListsFilled==true){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
				}
			}, 1000);
			enable(linear_layout_genres_to_disable);
			enable(linear_layout_new_releases_to_disable);	     	        	
			// Top Hits stays disabled when no songs were parsed for it, matching the tour's last
			// step.
			if(topSongsList.isEmpty() == false) {
				enable(linear_layout_top_hits_to_disable); 	    			
			} 	                		
		} else if(isNetworkAvailable()==true && homeScreenListsFilled==false){

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
					// Fetching appends to the static lists, which are only cleared in onDestroy;
					// homeScreenListsFilled is set once a response parses, so later refreshes take
					// the first branch.
					startHomeScreenListsFetching(); 
					if(isFirstTimeInstall==true) {
						startAppTour();
					}	                	
				}
			}, 5000);
			enable(linear_layout_genres_to_disable);
			enable(linear_layout_new_releases_to_disable);	              
			if(topSongsList.isEmpty() == false) {
				enable(linear_layout_top_hits_to_disable); 	    			
			}
		} else if(isNetworkAvailable()==false){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getApplicationContext(), "Could not connect to the internet. Please try again!", Toast.LENGTH_SHORT).show();
				}
			}, 1000);	        	
		}			
	}   

	/**
	 * Checks if is network available.
	 *
	 * @return true, if is network available
	 */
	private boolean isNetworkAvailable() {
		// Online means an active network exists and reports connected; no active network (null)
		// counts as offline.
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Check for subscription.
	 */
	public void checkForSubscription(){
		// stype=20 asks the server for the subscription state of MSISDN.
		checkSubscriptionUrl = selectedIP + "&stype=20&msisdn=" + MSISDN + "&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json";
		jsonObjReqSubs = new JsonObjectRequest(checkSubscriptionUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("Response received :: ", response.toString());
				try { 
					String respCode = response.getString("resp_code");
					// resp_code "9" means not subscribed and "0" subscribed; any other code leaves
					// isSubscriber as it was, which is false for a static boolean never set.
					if(respCode.equals("9")){
						isSubscriber = false;
					} else if (respCode.equals("0")){
						isSubscriber = true;	
					}               
				} catch (JSONException e) {
					e.printStackTrace();
				}                      
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is only logged, leaving isSubscriber unchanged.
				VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
			}
		});
		jsonObjReqSubs.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
		AppController.getInstance().addToRequestQueue(jsonObjReqSubs);        
	}	  

	//Method to start fetching home screen items  
	/**
	 * Start home screen lists fetching.
	 */
	public void startHomeScreenListsFetching(){

		// This dialog stays up until the response is parsed or fails; it replaces any earlier
		// dialog held in progressDialog.
		progressDialog = ProgressDialog.show(this, null,
				"Please Wait", true);


		//JSONObjectRequest for fetching the lists for home screen elements. 
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(homeScreenAPIUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Every list is read from the "response" object. A missing key or a wrong
					// field type throws JSONException, which dismisses the dialog and shows a
					// toast; lists parsed before the failure keep their entries.
					JSONObject obj = response.getJSONObject("response"); 	         
					//Initializing Top Hits List
					if(obj.has("topSongList")) {       
						JSONArray topHitsArray = obj.getJSONArray("topSongList");
						int i;//declared outside the loop so the unused slots can be hidden afterwards
						for (i = 0; i < topHitsArray.length(); i++) {   
							// Final copy of the index for the asynchronous image callbacks, which
							// run after the loop has moved on.
							final int p = i;
							JSONObject topHitsJsonObject = topHitsArray.getJSONObject(i);	                   	                    
							Song s_top = new Song();
							s_top.setAlbum(topHitsJsonObject.getString("album"));
							s_top.setArtist(topHitsJsonObject.getString("artist"));
							s_top.setFile_path(topHitsJsonObject.getString("contentFilePath"));
							s_top.setLeader_list(topHitsJsonObject.getString("leaderlist"));
							s_top.setPrice(topHitsJsonObject.getString("price"));
							s_top.setVcode(topHitsJsonObject.getString("vcode"));
							s_top.setTitle(topHitsJsonObject.getString("title")); 
							s_top.setImage_file_path(topHitsJsonObject.getString("imageFilePath"));
							
							// Song is added to the shared static list; the tap handlers and
							// BuyNowScreen find it by this same index.
							topSongsList.add(s_top);
							top_hits_titles[i].setText(s_top.getTitle());
							ImageLoader imageLoader = AppController.getInstance().getImageLoader();
							imageLoader.get(s_top.getImage_file_path(), new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									ImageButton k = top_hits_buttons[p];
									// Picks a placeholder uniformly from default_images: with 5
									// entries nextInt(5) yields 0..4, and getResourceId falls back
									// to 0 if that entry is not a resource.
									int rndInt = rand.nextInt(default_images.length());
									int resID = default_images.getResourceId(rndInt, 0);	
									k.setImageResource(resID);								
									k.setScaleType(ScaleType.FIT_CENTER);
									k.setBackgroundColor(Color.TRANSPARENT);                      			
									k.setPadding(0, 0, 0, 0);
								}

								@Override
								public void onResponse(ImageContainer response, boolean arg1) {
									ImageButton k = top_hits_buttons[p];
									// Volley calls onResponse once immediately with a null bitmap
									// when the image is not cached, so a random placeholder is
									// shown first and replaced when the real bitmap arrives in a
									// second call.
									if(response.getBitmap() != null) {
										k.setImageBitmap(response.getBitmap());
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0); 
									} else {
										int rndInt = rand.nextInt(default_images.length());
										int resID = default_images.getResourceId(rndInt, 0);	
										k.setImageResource(resID);								
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0);

									}
								}
							});								
						}
						// Hides slots the response did not fill: 7 songs leave i at 7, so slots 7
						// to 9 are gone; 10 songs skip this.
						if(i<10){
							for(int n=i; n<10; n++) {
								top_hits_layouts[n].setVisibility(View.GONE);
							}	                  	            
						}
					} else{
						disable(linear_layout_top_hits_to_disable);	              		
					}

					//Initializing New Releases List
					if(obj.has("latestSongList")) {  
						JSONArray newReleasesArray = obj.getJSONArray("latestSongList");
						int j;//declared outside the loop so the unused slots can be hidden afterwards
						for (j = 0; j < newReleasesArray.length(); j++) {
							final int p = j;
							JSONObject newReleasesJsonObject = newReleasesArray.getJSONObject(j);
							Song s_new = new Song();
							s_new.setAlbum(newReleasesJsonObject.getString("album"));
							s_new.setArtist(newReleasesJsonObject.getString("artist"));
							s_new.setFile_path(newReleasesJsonObject.getString("contentFilePath"));
							s_new.setLeader_list(newReleasesJsonObject.getString("leaderlist"));
							s_new.setPrice(newReleasesJsonObject.getString("price"));
							s_new.setVcode(newReleasesJsonObject.getString("vcode"));
							s_new.setTitle(newReleasesJsonObject.getString("title"));

							s_new.setImage_file_path(newReleasesJsonObject.getString("imageFilePath"));

							newReleasesList.add(s_new);
							new_releases_titles[j].setText(s_new.getTitle());
							ImageLoader imageLoader = AppController.getInstance().getImageLoader();
							imageLoader.get(s_new.getImage_file_path(), new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									ImageButton k = new_releases_buttons[p];
									int rndInt = rand.nextInt(default_images.length());
									int resID = default_images.getResourceId(rndInt, 0);	
									k.setImageResource(resID);								
									k.setScaleType(ScaleType.FIT_CENTER);
									k.setBackgroundColor(Color.TRANSPARENT);                      			
									k.setPadding(0, 0, 0, 0);
								}

								@Override
								public void onResponse(ImageContainer response, boolean arg1) {
									ImageButton k = new_releases_buttons[p];
									if(response.getBitmap() != null) {
										k.setImageBitmap(response.getBitmap());
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0); 
									} else {
										int rndInt = rand.nextInt(default_images.length());
										int resID = default_images.getResourceId(rndInt, 0);	
										k.setImageResource(resID);								
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0);
									}
								}
							}); 
						}
						if(j<10){
							for(int n=j; n<10; n++) {
								new_releases_layouts[n].setVisibility(View.GONE);
							}	                  	            
						}
					}
					//Initializing Genre List
					if(obj.has("genreList")) {         
						// Only name and picture are read for genres; a tap opens TabSliderList at
						// the slot index, not at a genre id.
						JSONArray genresArray = obj.getJSONArray("genreList");
						int k;//declared outside the loop so the unused slots can be hidden afterwards
						for (k = 0; k < genresArray.length(); k++) { 
							final int p = k;
							JSONObject genresJsonObject = genresArray.getJSONObject(k);
							Genre genreObj = new Genre();
							genreObj.setGenre_name(genresJsonObject.getString("genreName"));
							genreObj.setImage_file_path(genresJsonObject.getString("imageFilePath"));

							genreList.add(genreObj);
							genres_titles[k].setText(genreObj.getGenre_name());
							ImageLoader imageLoader = AppController.getInstance().getImageLoader();
							imageLoader.get(genreObj.getImage_file_path(), new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									ImageButton k = genres_buttons[p];
									int rndInt = rand.nextInt(default_images.length());
									int resID = default_images.getResourceId(rndInt, 0);	
									k.setImageResource(resID);								
									k.setScaleType(ScaleType.FIT_CENTER);
									k.setBackgroundColor(Color.TRANSPARENT);                      			
									k.setPadding(0, 0, 0, 0);
								}

								@Override
								public void onResponse(ImageContainer response, boolean arg1) {
									ImageButton k = genres_buttons[p];
									if(response.getBitmap() != null) {
										k.setImageBitmap(response.getBitmap());
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0); 
									} else {
										int rndInt = rand.nextInt(default_images.length());
										int resID = default_images.getResourceId(rndInt, 0);	
										k.setImageResource(resID);								
										k.setScaleType(ScaleType.FIT_CENTER);
										k.setBackgroundColor(Color.TRANSPARENT);                      			
										k.setPadding(0, 0, 0, 0);
									}	                    			
								}
							});
						}

						// With fewer than nine genres, the remaining genre slots are hidden; e.g.
						// 6 genres hide slots 6 to 8.
						if(k<9) {	

							for(int n=k; n<9; n++) {
								genres_layouts[n].setVisibility(View.GONE);
							}	                	
						}
					}

					//Initializing banner
					if(obj.has("bannerList")) {  
						JSONArray bannerArray = obj.getJSONArray("bannerList");             	
						for(int m=0;m<bannerArray.length();m++) {             		

							BannerItem bannerItem= new BannerItem();
							JSONObject bannerObject=bannerArray.getJSONObject(m);

							bannerItem.setBannerContentAlbum(bannerObject.getString("bannerContentAlbum"));
							bannerItem.setBannerContentArtist(bannerObject.getString("bannerContentArtist"));
							bannerItem.setBannerContentImage(bannerObject.getString("bannerContentImage"));	                   
							bannerItem.setBannerContentPath(bannerObject.getString("bannerContentPath"));
							bannerItem.setBannerContentPrice(bannerObject.getString("bannerContentPrice"));
							bannerItem.setBannerContentTitle(bannerObject.getString("bannerContentTitle"));
							bannerItem.setBannerImage(bannerObject.getString("bannerImage"));
							bannerItem.setIsGenre(bannerObject.getInt("isGenre"));
							bannerItem.setVcode(bannerObject.getString("vcode"));

							bannerList.add(bannerItem);
							bannerImageURLs.add(bannerItem.getBannerImage());
							Log.d("banner", bannerImageURLs.get(m));
						}              	
					}

					// Set only after the whole response parsed; onRefresh reads it to choose
					// between just re-enabling rows and fetching again.
					homeScreenListsFilled = true;
					// Built after the banner URLs are collected; with no banners the default
					// banner image is shown instead.
					renderImageSlider();
					progressDialog.dismiss();

					// Marks favorites in the newly parsed lists so the player shows the right
					// heart when a song is picked.
					RefreshLists refreshLists= new RefreshLists();				
					refreshLists.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	            	

				} catch (JSONException e) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server failure: the dialog is closed and the user is told to check
				// the connection; no list changes.
				VolleyLog.d("Error!~!!!!", "Error: " + error.getMessage());
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
			}
		});
		jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Runs on each return to this screen: the menu is redrawn for the gift badge, favorites are
	 * re-marked in the lists, and the player buttons' listeners are attached.
	 */
	@Override  
	public void onResume() {

		super.onResume();
		invalidateOptionsMenu();
		getSupportActionBar().setTitle(R.string.app_title);
		RefreshLists refreshLists= new RefreshLists();	
		refreshLists.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		musicPlayerPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Play/pause: a playing song pauses; a paused song (position not 0) resumes; a
				// player at position 0 is left alone.
				if(mp.isPlaying()) {
					pauseAudio();
				} else if(mp.getCurrentPosition()!=0){
					mp.start();
					musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
				}   	                
			}
		});

		musicPlayerFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favoriting needs a login; otherwise the login dialogs start. The song is found
				// by songListType and currentSongPosition, and a "banner" song has no branch here
				// (playAudio hides the button for banners).
				if(hasLoggedIn==true){		        		 
					// Block for TopHits List
					if (songListType.equals("top")) {
						if (topSongsList.get(currentSongPosition).isIs_favorite()) {
							Toast.makeText(getApplicationContext(),
									R.string.remove_fav, Toast.LENGTH_SHORT).show();
							// The matching favorite is removed 500 ms later so the list is not
							// modified while this for-each loop is still iterating it; the delayed
							// task then saves the list again. The save just below still contains
							// the song.
							for (final Song song : myFavorites) {
								if (song.getVcode().equals(
										topSongsList.get(currentSongPosition).getVcode())) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										public void run() {
											myFavorites.remove(song);
											settings.edit().putString("favorites_list", new Gson().toJson(myFavorites)).apply();
										}
									}, 500);
								}
							}
							musicPlayerFavorite
							.setImageResource(R.drawable.favorite_hollow);
							topSongsList.get(currentSongPosition)
							.setIs_favorite(false);
							SharedPreferences.Editor favEditor = settings
									.edit();
							Gson gson = new Gson();
							String json = gson.toJson(myFavorites);
							favEditor.putString("favorites_list", json);
							favEditor.apply();
						} else if (topSongsList.get(currentSongPosition)
								.isIs_favorite() == false) {
							// The same Song object from the list is added to favorites and the
							// whole list is re-serialized to "favorites_list".
							myFavorites.add(topSongsList.get(currentSongPosition));
							topSongsList.get(currentSongPosition)
							.setIs_favorite(true);
							SharedPreferences.Editor favEditor = settings
									.edit();
							Gson gson = new Gson();
							String json = gson.toJson(myFavorites);
							favEditor.putString("favorites_list", json);
							favEditor.apply();
							musicPlayerFavorite
							.setImageResource(R.drawable.favorite_filled);
							Toast.makeText(getApplicationContext(),
									R.string.add_fav, Toast.LENGTH_SHORT).show();

						}
					} else if (songListType.equals("new")) {
						// Same toggle for New Releases, except the save runs before the delayed
						// removal is scheduled.
						if (newReleasesList.get(currentSongPosition)
								.isIs_favorite()) {
							Toast.makeText(getApplicationContext(),
									R.string.remove_fav, Toast.LENGTH_SHORT).show();
							musicPlayerFavorite
							.setImageResource(R.drawable.favorite_hollow);
							newReleasesList.get(currentSongPosition)
							.setIs_favorite(false);
							SharedPreferences.Editor favEditor = settings
									.edit();
							Gson gson = new Gson();
							String json = gson.toJson(myFavorites);
							favEditor.putString("favorites_list", json);
							favEditor.apply();
							for (final Song song : myFavorites) {
								if (song.getVcode().equals(
										newReleasesList.get(
												currentSongPosition).getVcode())) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										public void run() {
											myFavorites.remove(song);
											settings.edit().putString("favorites_list", new Gson().toJson(myFavorites)).apply();
										}
									}, 500);
								}
							}
						} else if (newReleasesList.get(currentSongPosition)
								.isIs_favorite() == false) {
							myFavorites.add(newReleasesList
									.get(currentSongPosition));
							newReleasesList.get(currentSongPosition)
							.setIs_favorite(true);
							SharedPreferences.Editor favEditor = settings
									.edit();
							Gson gson = new Gson();
							String json = gson.toJson(myFavorites);
							favEditor.putString("favorites_list", json);
							favEditor.apply();
							musicPlayerFavorite
							.setImageResource(R.drawable.favorite_filled);
							Toast.makeText(getApplicationContext(),
									R.string.add_fav, Toast.LENGTH_SHORT).show();

						}
					}
				} else {
					acceptNumber();
				}
			}
		});

		musicPlayerBuyNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {    

				// Buy needs a login. For a selected contact the dialog follows requestType
				// ("special" or "gift"; any other value does nothing); otherwise BuyNowScreen gets
				// the list type and index, e.g. "top" and 2 for the third Top Hit.
				if(hasLoggedIn==true){		 

					if(isSelectedFromContact==true) {
						if (selectedContactRequestType.equals("special")){
							setSpecialToneForSelectedContact();
						}else if(selectedContactRequestType.equals("gift")){
							setGiftToneForSelectedContact();
						}
					} else {
						Intent newIntent = new Intent(HomeScreen.this,BuyNowScreen.class);
						newIntent.putExtra("ListType",songListType);
						newIntent.putExtra("SongPosition",currentSongPosition);
						startActivity(newIntent);
					}

				} else {
					acceptNumber();
				}
			}
		});    	

	}

	//Method to generate special tone alert.
	/**
	 * Sets the special tone for selected contact.
	 */
	public void setSpecialToneForSelectedContact() {

		// Opens a non-cancelable confirmation for the current song; only "top" and "new" produce a
		// dialog, so a banner song shows none. "Set" sends the request, "Cancel" clears the stored
		// contact and hides its line.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		if(songListType.equals("top")) {
			// Example message: "Set <title> for <contact>?" followed by a line with the song's
			// price, built from the song at currentSongPosition.
			alertDialogBuilder.setMessage("Set "+topSongsList.get(currentSongPosition).getTitle()+" for "+selectedContactName+"?\nYou'll be charged "+topSongsList.get(currentSongPosition).getPrice()+" for Tone Download");
			alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Set",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					sendToneForSelectedContact(topSongsList.get(currentSongPosition));
				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					isSelectedFromContact = false;
					selectedContactName = null;
					selectedContactNumber = null;
					selectedContactInfo.setVisibility(View.GONE);
				}
			});
			AlertDialog alertD = alertDialogBuilder.create();		
			alertD.show();
		}

		if(songListType.equals("new")) {
			alertDialogBuilder.setMessage("Set "+newReleasesList.get(currentSongPosition).getTitle()+" for "+selectedContactName+"?\nYou'll be charged "+newReleasesList.get(currentSongPosition).getPrice()+" for Tone Download");
			alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Set",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					sendToneForSelectedContact(newReleasesList.get(currentSongPosition));
				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					isSelectedFromContact = false;
					selectedContactName = null;
					selectedContactNumber = null;
					selectedContactInfo.setVisibility(View.GONE);
				}
			});
			AlertDialog alertD = alertDialogBuilder.create();		
			alertD.show();
		}
	}

	//Method to generate gift alert.
	/**
	 * Sets the gift tone for selected contact.
	 */
	public void setGiftToneForSelectedContact() {
		// Same flow as the special-tone dialog with gift wording; its confirm button is also
		// labelled "Set" and calls the same sender, which picks the gift request from
		// selectedContactRequestType.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		if(songListType.equals("top")) {
			alertDialogBuilder.setMessage("Gift "+topSongsList.get(currentSongPosition).getTitle()+" to "+selectedContactName+"?\nYou'll be charged "+topSongsList.get(currentSongPosition).getPrice()+" for Tone Gift");
			alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Set",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					sendToneForSelectedContact(topSongsList.get(currentSongPosition));
				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					isSelectedFromContact = false;
					selectedContactName = null;
					selectedContactNumber = null;
					selectedContactInfo.setVisibility(View.GONE);
				}
			});
			AlertDialog alertD = alertDialogBuilder.create();		
			alertD.show();
		}
		
		if(songListType.equals("new")) {
			alertDialogBuilder.setMessage("Gift "+newReleasesList.get(currentSongPosition).getTitle()+" to "+selectedContactName+"?\nYou'll be charged "+newReleasesList.get(currentSongPosition).getPrice()+" for Tone Gift");
			alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Set",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					sendToneForSelectedContact(newReleasesList.get(currentSongPosition));
				}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					isSelectedFromContact = false;
					selectedContactName = null;
					selectedContactNumber = null;
					selectedContactInfo.setVisibility(View.GONE);
				}
			});
			AlertDialog alertD = alertDialogBuilder.create();		
			alertD.show();
		}
	}

	/**
	 * Sends the request of the selected-contact dialogs' "Set": the song as the contact's special tone,
	 * or as a gift to the contact, as BuyNowScreen does; then clears the selected contact.
	 *
	 * @param song the song to set or gift
	 */
	public void sendToneForSelectedContact(Song song) {
		// Keeps digits only and then the last ten: "+91 98765 43210" becomes "919876543210" and
		// then "9876543210"; a shorter number is kept whole since the start index is clamped at 0.
		String number = selectedContactNumber.replaceAll("[^0-9]", "");
		number = number.substring(Math.max(0, number.length() - 10));
		String url_full;
		// A gift uses stype=15 with the contact as dstmsisdn; any other request type uses stype=1
		// with the contact as cbsmsisdn.
		if (selectedContactRequestType.equals("gift")) {
			url_full = selectedIP + "uid=YOUR_UID&pass=YOUR_PASSWORD&stype=15&msisdn=" + MSISDN + "&vcode=" + song.getVcode()
					+ "&langcode=ENG&ucode=0&downChg=1&dstmsisdn=" + Uri.encode(number)
					+ "&rentType=&cbsmsisdn=&cLogs=&myTune=0&downPrice=0&msisdnType=0&responsetype=json";
		} else {
			url_full = selectedIP + "uid=YOUR_UID&pass=YOUR_PASSWORD&stype=1&msisdn=" + MSISDN + "&vcode=" + song.getVcode()
					+ "&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn=" + Uri.encode(number)
					+ "&giftReferenceId=0&downChg=1&responsetype=json";
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The default message stays unless errCode is 0, 40, 4064 or 2; a missing errCode
				// throws JSONException, is logged, and the default message is shown.
				String message = "Sorry, Tone could not be added. Try again later";
				try {
					int errCode = Integer.parseInt(response.getString("errCode"));
					if (errCode == 0) {
						message = "Tone Added Successfully";
					} else if (errCode == 40) {
						message = "Tone Sent Successfully";
					} else if (errCode == 4064) {
						message = "Recipient is not a CRBT subscriber.";
					} else if (errCode == 2) {
						message = "Sorry, there was an internal error. Expired Vcode";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
			}
		});
		// No retry policy is set here, so Volley's default applies, unlike the other requests in
		// this class.
		AppController.getInstance().addToRequestQueue(jsonObjReq);
		// The contact selection is cleared as soon as the request is queued, before the response,
		// so the next Buy Now opens BuyNowScreen.
		isSelectedFromContact = false;
		selectedContactName = null;
		selectedContactNumber = null;
		selectedContactInfo.setVisibility(View.GONE);
	}

	//Handles app behavior when app is paused
	@Override
	public void onPause() {
		//Checking to stop the music player while leaving this screen
		super.onPause();        	 
		// Leaving the screen hides the player panel and stops a song that is playing or has been
		// started, so the preview does not keep playing after the user leaves.
		mLayout.setPanelState(PanelState.HIDDEN);
		if((mp.isPlaying() || mp.getCurrentPosition()!=0 || mLayout.getPanelState().equals(PanelState.EXPANDED) || mLayout.getPanelState().equals(PanelState.ANCHORED))) {
			mLayout.setPanelState(PanelState.HIDDEN);
			mp.stop();
		}
	} 

	//pauses audio
	/**
	 * Pause audio.
	 */
	public void pauseAudio() {
		// Only a playing song is paused; the button then shows the play icon, which the play/pause
		// listener uses to resume.
		if(mp.isPlaying()) {
			mp.pause();
			musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));
		} 
	}


	//Method called before buying a song from any song list to authenticate user 
	/**
	 * Accept number.
	 */
	public void acceptNumber() {
		// Two-step login: the first dialog takes a phone number, the second a code. A successful
		// code stores hasLoggedIn and phoneNumber in SplashScreen's preferences, shows the number
		// and starts the subscription and gift checks.
		LayoutInflater li = LayoutInflater.from(this);
		View promptView = li.inflate(R.layout.dialog_box_input_number, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);
		alertDialogBuilder.setTitle(R.string.login_to_continue);
		final EditText input = (EditText) promptView.findViewById(R.id.userInput);
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(R.string.ok_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				final String ph_num=input.getText().toString();
				Log.d("phone number",ph_num);
				// The length check counts characters: 9 or 11 characters give the invalid-number
				// toast and close the dialog; exactly 10 opens the code dialog.
				if (ph_num.length()!=10){
					// The keyboard is hidden first so the toast is not covered.
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					Toast.makeText(HomeScreen.this, R.string.invalid_no, Toast.LENGTH_SHORT).show(); 
					Log.d("phone number length",""+ph_num.length());
				} else if(ph_num.length()==10) {
					LayoutInflater li = LayoutInflater.from(HomeScreen.this);
					View promptView = li.inflate(R.layout.dialog_box_input_number, null);
					AlertDialog.Builder alertDialogBuilderOTP = new AlertDialog.Builder(HomeScreen.this);
					alertDialogBuilderOTP.setView(promptView);
					TextView title = (TextView) promptView.findViewById(R.id.textView);
					title.setText(R.string.enter_otp);
					final EditText input1 = (EditText) promptView.findViewById(R.id.userInput);
					alertDialogBuilderOTP
					.setCancelable(false)
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// A code that fails the check closes the dialog with no message and no
							// change to the login state.
							if(input1.getText().toString().equals("1234")) {
								MSISDN = ph_num;
								// Committed at once so onCreate reads the new login on the next
								// launch; hasLoggedIn is also set in memory for this screen's
								// handlers.
								SplashScreen.globalEditor.putBoolean("hasLoggedIn", true);
								hasLoggedIn = true;
								SplashScreen.globalEditor.putString("phoneNumber", ph_num);
								SplashScreen.globalEditor.commit();
								userPhoneNumber.setText(ph_num);
								checkForSubscription();
								checkForGifts();
							} 
						}
					});

					AlertDialog alertD = alertDialogBuilderOTP.create();
					alertD.show();				
				}
			}
		})
		.setNegativeButton(R.string.cancel_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertD = alertDialogBuilder.create();
		alertD.show();
	}


	//Method to control music player in the sliding drawer
	/**
	 * Play audio.
	 *
	 * @param position the position
	 */
	public void playAudio(int position) {
		// Each song gets a new MediaPlayer: the old one is stopped if playing and released, then
		// replaced. currentSongPosition is set before the UI is filled so the tap logic and
		// favorite button see the new index.
		if(mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
		musicPlayerFavorite.setVisibility(View.VISIBLE);
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		currentSongPosition = position;
		
		// For list songs the heart reflects the song's is_favorite flag, which RefreshLists sets
		// from the saved favorites.
		if(songListType.equals("top")) {
			if(topSongsList.get(position).isIs_favorite()) {    			
				musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
			}

			if(topSongsList.get(position).isIs_favorite()==false) {
				musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);	    	    	 	    		
			}
			
			musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
			musicPlayerSongThumb.setImageUrl(topSongsList.get(position).getImage_file_path(), imageLoader);
			musicPlayerSongTitle.setText(topSongsList.get(position).getTitle());
			musicPlayerSongPrice.setText(getString(R.string.nigerian_naira)+topSongsList.get(position).getPrice());    		
		}

		if(songListType.equals("new")) {
			if(newReleasesList.get(position).isIs_favorite()) {
				musicPlayerFavorite.setImageResource(R.drawable.favorite_filled);
			}

			if(newReleasesList.get(position).isIs_favorite()==false) {
				musicPlayerFavorite.setImageResource(R.drawable.favorite_hollow);	    	    	 	    		
			}
			
			musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
			musicPlayerSongThumb.setImageUrl(newReleasesList.get(position).getImage_file_path(), imageLoader);
			musicPlayerSongTitle.setText(newReleasesList.get(position).getTitle());
			musicPlayerSongPrice.setText(getString(R.string.nigerian_naira)+newReleasesList.get(position).getPrice());    		    		    		
		}
		
		// Banner songs show no favorite button, and the banner item supplies its own picture,
		// title and price.
		if(songListType.equals("banner")) {
			musicPlayerFavorite.setVisibility(View.GONE);
			musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));
			musicPlayerSongThumb.setImageUrl(bannerList.get(position).getBannerContentImage(), imageLoader);		
			musicPlayerSongTitle.setText(bannerList.get(position).getBannerContentTitle());
			musicPlayerSongPrice.setText(getString(R.string.nigerian_naira)+bannerList.get(position).getBannerContentPrice());    		    		    		
		}

		// The source comes from the list named by songListType. A bad URL or state dismisses the
		// wait dialog and shows an error toast; an IOException only dismisses it.
		try {	    		
			if(songListType.equals("top")) {
				mp.setDataSource(topSongsList.get(position).getFile_path());
				Log.d("song url", topSongsList.get(position).getFile_path());	    			
			} else if(songListType.equals("new")) {
				mp.setDataSource(newReleasesList.get(position).getFile_path());
			} else if(songListType.equals("banner")) {
				mp.setDataSource(bannerList.get(position).getBannerContentPath());
				Log.d("song url", bannerList.get(position).getBannerContentPath());
			}

		} catch (IllegalArgumentException e) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
		} catch (SecurityException e) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			progressDialog.dismiss();
			e.printStackTrace();
		}

		// Preparation is asynchronous; if setDataSource failed, prepareAsync throws
		// IllegalStateException, caught here with the same toast.
		try	{	       
			mp.prepareAsync();

		} catch (IllegalStateException e) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.url_error, Toast.LENGTH_LONG).show();
		}   

		// On prepared, the dialog closes, playback starts and the panel expands. The listeners are
		// set after prepareAsync; MediaPlayer posts its callbacks to this thread's looper, so they
		// run after playAudio returns.
		mp.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				progressDialog.dismiss();
				mp.start();
				mLayout.setPanelState(PanelState.EXPANDED);

			}
		});

		// Returning false tells MediaPlayer the error was not handled, so the completion listener
		// below then runs and resets the button and panel.
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				progressDialog.dismiss();	
				Toast.makeText(getApplicationContext(), R.string.tone_play_error, Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of the song the button shows play and the panel collapses, keeping
				// the player reachable.
				musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_play));    		
				mLayout.setPanelState(PanelState.COLLAPSED);    		
			}
		});
	}

	// Dims the given view, used with the ShowcaseView for first time users.
	/**
	 * Dim view.
	 *
	 * @param view the view
	 */
	@TargetApi(11)
	private void dimView(View view) {
		// setAlpha exists only from API 11, so older devices leave the view undimmed; 0.10 makes
		// it 10% opaque.
		if (apiUtils.isCompatWithHoneycomb()) {
			view.setAlpha(ALPHA_DIM_VALUE);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		// Restores full opacity on the home view when the tour overlay hides, on API 11 and later.
		if (apiUtils.isCompatWithHoneycomb()) {
			fullHomeView.setAlpha(1);

		}
	}

	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {		
	}	

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {		
	}

	@Override
	protected void onDestroy() {
		// Static lists outlive the activity, so they are emptied here to keep a new HomeScreen
		// from showing old entries twice; the contact selection is reset too. myFavorites is kept
		// since it mirrors saved preferences.
		super.onDestroy();
		topSongsList.clear();
		newReleasesList.clear();
		genreList.clear();
		bannerImageURLs.clear();
		notificationList.clear(); 
		bannerList.clear();	
		selectedContactNumber = null;
		isSelectedFromContact = false;
		selectedContactName = null;
	}	

	// Set on the first back press; a second press within two seconds exits the screen.
	Boolean doubleBackToExitPressedOnce=false;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel. Otherwise two presses within 2000 ms
        // leave: press at 0 s shows the toast, press at 1.5 s exits and stops the player, but a
        // press at 2.5 s shows the toast again.
        if (mLayout != null && (mLayout.getPanelState() == PanelState.EXPANDED || mLayout.getPanelState() == PanelState.ANCHORED)) {
           mLayout.setPanelState(PanelState.COLLAPSED);
        } else if (doubleBackToExitPressedOnce) {
    		super.onBackPressed();
    		mp.stop();
        } else {
    		this.doubleBackToExitPressedOnce = true;
    		Toast.makeText(this, R.string.click_back, Toast.LENGTH_SHORT).show();
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				doubleBackToExitPressedOnce=false;
    			}
    		}, 2000);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Submitting a query opens SearchActivity with the text; returning false leaves the
		// SearchView's own handling in place.
		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {

				Log.d("Text to search", searchView.getQuery().toString());
				String searchText = searchView.getQuery().toString();
				if(searchText.equals(null)) {
					onBackPressed();
					Toast.makeText(getApplicationContext(), R.string.enter_search_keyword, Toast.LENGTH_SHORT).show();
				} else {
					Intent searchIntent = new Intent(HomeScreen.this, SearchActivity.class);
					searchIntent.putExtra("searchString", searchText);
					startActivity(searchIntent);
				}

				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				Log.d("Text Changed", searchView.getQuery().toString());

				return false;
			}
		});
		// The badge shows notificationList.size(): three gifts give a red badge with 3, none hides
		// it. invalidateOptionsMenu calls from the gift check and onResume rerun this.
		Drawable icon = getResources().getDrawable(R.drawable.ic_action_email);
		if(notificationList.size()>0) {
			ActionItemBadge.update(this, menu.findItem(R.id.notification), icon,
					ActionItemBadge.BadgeStyles.RED, notificationList.size());

		}else{
			ActionItemBadge.hide(menu.findItem(R.id.notification));
		}			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		case R.id.action_search:
			return true;
		// The notification item opens NotificationActivity only when gifts are listed, then falls
		// through to the superclass handler.
		case R.id.notification:
			if(notificationList.size()>0){
				Intent notificationIntent = new Intent(this, NotificationActivity.class);
				startActivity(notificationIntent);
			}else{
				Toast.makeText(getApplicationContext(), "You currently have no gifts/notifications",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The shared menu's sort items are hidden on this screen.
		menu.findItem(R.id.action_sort).setVisible(false);
		menu.findItem(R.id.priceHighToLow).setVisible(false);
		menu.findItem(R.id.priceLowtoHigh).setVisible(false);
		return true;
	}

	/**
	 * Render image slider.
	 */
	public void renderImageSlider() {

		// Builds a new adapter over bannerImageURLs; with zero banners the slider is left unset
		// and the static default banner image is shown.
		AutoScrollViewPager viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);

		ImagePagerAdapter adapter = new ImagePagerAdapter();

		if(adapter.getCount()==0) {
			ImageView imageView = (ImageView) findViewById(R.id.default_banner);
			imageView.setImageResource(R.drawable.shutter_image_from_client_1);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		} else {
			viewPager.setAdapter(adapter);
			// Pages advance every 3000 ms, the scroll animation runs four times slower than
			// default, and touching stops auto-scrolling.
			viewPager.setInterval(3000);
			viewPager.setScrollDurationFactor(4);
			viewPager.setStopScrollWhenTouch(true);
			viewPager.startAutoScroll();		
			CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
			indicator.setFillColor(Color.parseColor("#32053A"));
			indicator.setStrokeColor(Color.parseColor("#32053A"));

			indicator.setViewPager(viewPager);
			indicator.bringToFront();
		}

	}

	/**
	 * The Class ImagePagerAdapter for inflating the views in the Image Slider Widget.
	 */
	private class ImagePagerAdapter extends PagerAdapter{

		/**
		 * Page count equals the number of banner URLs collected from the list response.
		 */
		public int getCount() {
			return bannerImageURLs.size();
		}

		/**
		 * instantiateItem returns the page view itself, so the key object and view are matched by
		 * identity.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;			 
		}

		/**
		 * Each page is a NetworkImageView with a default image until the URL loads; click handling
		 * reads bannerList by the same position.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = HomeScreen.this;
			NetworkImageView imageView = new NetworkImageView(context);
			imageView.setDefaultImageResId(R.drawable.shutter_image_from_client_1);
			imageView.setScaleType(ScaleType.CENTER_CROP);	    
			imageView.setImageUrl(bannerImageURLs.get(position), imageLoader); 
			container.addView(imageView, 0);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only banners with isGenre 0 play; other banners ignore taps. Playback uses
					// the same pause/resume/replay logic as the song rows, under list type
					// "banner".
					if(bannerList.get(position).getIsGenre()==0) {	    	
						final int songPosition = position;
						Log.d("banner clicked", position+" ");			            
						if(!songListType.equals("banner")) {
							if(mp.isPlaying()) mp.stop();
							currentSongPosition = -1;            	       
						}			
						songListType = "banner";
						mLayout.setEnabled(true);
						progressDialog = ProgressDialog.show(HomeScreen.this, null, 
								getString(R.string.wait_msg), true);
						progressDialog.setTitle(null);	    	           					

						if(currentSongPosition == songPosition && mp.isPlaying()) {
							progressDialog.dismiss();
							pauseAudio();
						} else if(currentSongPosition == songPosition && !mp.isPlaying() && mp.getCurrentPosition()==0) {
							playAudio(songPosition);	           	
						} else if(currentSongPosition == songPosition   && !mp.isPlaying() && mp.getCurrentPosition()!=0) {
							mp.start();
							progressDialog.dismiss();
							musicPlayerPlayPause.setBackground(getResources().getDrawable(R.drawable.music_player_pause));						
						} else {
							playAudio(songPosition);	            
						}					
					}

				}
			});


			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added.
			container.removeView((ImageView) object);
		}

	}

	/**
	 * The Class RefreshLists marks the songs of the Top Hits and New Releases lists that are in the favorites.
	 */
	public class RefreshLists extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Works on a copy of myFavorites so the favorite handlers can change the live list
			// while this runs. Flags are only set to true here; un-favoriting clears them in the
			// favorite handler.
			List<Song> favorites = new ArrayList<Song>(myFavorites);

			for(int i=0; i<topSongsList.size();i++) {
				for (final Song song : favorites) {
					
					Log.d("Refreshing Top List","Before top");
					// A song is marked when its vcode matches any favorite: with favorites A and B
					// and Top Hits A and C, only A is marked.
					if (song.getVcode().equals(topSongsList.get(i).getVcode())) {
						Log.d("Refreshing Top List",topSongsList.get(i).getTitle());
						topSongsList.get(i).setIs_favorite(true);	}
				}
			}
			for(int j=0; j<newReleasesList.size();j++) {
				for (final Song song : favorites) {
					if (song.getVcode().equals(newReleasesList.get(j).getVcode())) {
						Log.d("Please print","true");
						newReleasesList.get(j).setIs_favorite(true);
					} 
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			cancel(true);
		}
	}

}
