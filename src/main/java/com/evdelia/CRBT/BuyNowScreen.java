/*
 * Shows one song picked on another screen, asks the server which tones the user already has, and
 * lets the user buy, shuffle, replace or gift that song. onCreate reads the saved number and
 * server prefix to build every request URL, resolves the static song from the launching intent,
 * queues performToneQuery and wires each button. Each purchase path shows a charge confirmation,
 * sends a Volley JSON GET and, when errCode is 0, adds a locally built Tone to the all-callers or
 * special-caller list. The lists, the static song and the static subscriptionMessage are shared by
 * all listeners. Contact-picker results return through onActivityResult, where the request code
 * selects which button, spinner and URL are used.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-screen activity. Every network call goes through the AppController request queue, and
 * every callback touches views and lists directly, which relies on Volley delivering responses on
 * the main thread.
 */
public class BuyNowScreen extends ActionBarActivity{
	private ProgressBar buyNowListsLoading;
	private LinearLayout buyNowWholeScreenLayout;
	/**
	 * Adapter over toneQryRespObjAllList. Every change to that list is followed by
	 * notifyDataSetChanged on this adapter so the all-callers ListView redraws.
	 */
	public ToneQryListAdapterBuyNowAll allAdapter;
	/**
	 * Adapter over toneQryRespObjSplList. It is notified after each successful special-caller
	 * purchase and after the initial tone query.
	 */
	public ToneQryListAdapterBuyNowSpl splAdapter;
	public TextView currentSongTitle;
	public TextView currentSongAlbum;
	public TextView currentSongArtist;
	public TextView currentSongPrice;
	/**
	 * Thumbnail of the current song. It gets a randomly chosen default drawable first, so it still
	 * shows an image when the song has no image path.
	 */
	public NetworkImageView currentSongThumb;
	private ListView splListView;
	private ListView allListView;
	/**
	 * Tones whose caller_id is exactly "all". The list is filled by performToneQuery and grown
	 * locally by the add-this-RBT and shuffle success paths; replace-global clears it first.
	 */
	private ArrayList<Tone> toneQryRespObjAllList = new ArrayList<Tone>();
	/**
	 * Tones whose caller_id is anything other than "all". Entries added locally carry either the
	 * typed number or "number (contact name)" as caller_id.
	 */
	private ArrayList<Tone> toneQryRespObjSplList = new ArrayList<Tone>();
	/**
	 * Footer of the special-caller list, holding the add-new-caller button and its spinner. It is
	 * kept GONE until the tone query has been handled.
	 */
	View footerView;
	/**
	 * The three request codes passed to startActivityForResult. onActivityResult switches on them:
	 * 1 serves the special list's empty-view button, 2 serves the footer button and 3 serves
	 * gifting.
	 */
	static final int PICK_CONTACT=1;
	static final int PICK_CONTACT_FOOTER=2;
	static final int PICK_CONTACT_GIFT=3;
	/**
	 * Complete tone-query URL, built once in onCreate and used by performToneQuery.
	 */
	private String url;
	Button footerAddNewCallerFooter;
	Button addThisRBTSplEmpty;
	Button giftRBT;
	ProgressBar addThisRBTLoadingFooter;
	ProgressBar addThisRBTLoadingSplEmpty;
	private String addToShuffleUrl;
	private String replaceGlobalUrl;
	/**
	 * Static, so the song chosen here stays reachable after the activity is gone and is shared
	 * with every listener. For most list types it is the very object held in the source list, not
	 * a copy.
	 */
	public static Song song;
	String price_msg=null;
	/**
	 * Volley image loader from the application singleton, used only for the thumbnail.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	NotificationManager NM;
	SharedPreferences sharedPreferences;
	Random rand = new Random();
	TypedArray default_images;
	Button btnAddToShuffle;
	Button btnReplaceGlobal;
	/**
	 * Text placed in front of every charge confirmation. performToneQuery sets it to a
	 * subscription-charge line ending in a newline when the server reports total "-1", and to a
	 * single space otherwise. Several success handlers reset it to a space so later confirmations
	 * drop that extra charge.
	 */
	public static String subscriptionMessage;
	/**
	 * Purchase URL prefix ending in '&'. Handlers append "msisdn=" plus the rest, so the result
	 * needs no extra separator.
	 */
	private String buyUrl;
	/**
	 * Gift URL prefix that already includes the user's msisdn, so handlers append "&vcode=..." to
	 * it.
	 */
	private String giftUrl;
	/**
	 * Server prefix read from preferences. It starts every URL built in onCreate, so an empty
	 * value yields URLs made of query parameters only.
	 */
	String selectedIP;
	String MSISDN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_now_screen);
		// Colours the action bar with a fixed red and titles it; parseColor accepts the "#RRGGBB"
		// form used here.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle("Buy Now");

		/* sharedPreference to get MSISDN */
		sharedPreferences = getSharedPreferences(SplashScreen.PREFS_NAME,MODE_PRIVATE);  		        
		// Both preference values default to the empty string when nothing was saved. This MSISDN
		// feeds only url and giftUrl, while the purchase handlers below read HomeScreen.MSISDN.
		MSISDN = sharedPreferences.getString("phoneNumber", "");
		selectedIP = sharedPreferences.getString("selectedIP", "");
		
		// Each URL is the stored prefix plus fixed credential and type parameters. Only the
		// tone-query url is complete here; the others are finished by the handlers that use them.
		url = selectedIP+"&stype=23&msisdn=" +MSISDN+ "&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json&isold=n";
		buyUrl = selectedIP+"uid=YOUR_UID&pass=YOUR_PASSWORD&stype=1&";
		giftUrl = selectedIP+"uid=YOUR_UID&pass=YOUR_PASSWORD&stype=15&msisdn="+MSISDN;
		addToShuffleUrl = selectedIP+"uid=YOUR_UID&pass=YOUR_PASSWORD&stype=35&";
		replaceGlobalUrl = selectedIP+"uid=YOUR_UID&pass=YOUR_PASSWORD&stype=1&";
		// Array of drawable ids to pick a default thumbnail from. Random.nextInt needs a positive
		// bound, so this array must not be empty.
		default_images = getResources().obtainTypedArray(R.array.random_images_array);
		currentSongThumb = (NetworkImageView) findViewById(R.id.current_song_thumbnail);
		// Picks an index in [0, length). For example, with 5 entries rndInt is between 0 and 4,
		// and getResourceId returns 0 if that entry holds no resource.
		int rndInt = rand.nextInt(default_images.length());
		int resID = default_images.getResourceId(rndInt, 0);
		currentSongThumb.setDefaultImageResId(resID);
	    currentSongTitle = (TextView) findViewById(R.id.current_song_title);
	    currentSongArtist = (TextView) findViewById(R.id.current_song_artist);
	    currentSongAlbum = (TextView) findViewById(R.id.current_song_album);
	    currentSongPrice = (TextView) findViewById(R.id.current_song_price);
	    buyNowWholeScreenLayout = (LinearLayout) findViewById(R.id.buy_now_whole_screen_layout);
	    // The whole content stays hidden, with only the spinner showing, until performToneQuery's
	    // response or error arrives.
	    buyNowWholeScreenLayout.setVisibility(View.INVISIBLE);
	    
	    buyNowListsLoading = (ProgressBar) findViewById(R.id.buy_now_lists_loading);
	    buyNowListsLoading.setVisibility(View.VISIBLE);

	    /* determine which list the song belongs to tell the list type
	     * and then use the object to uniquely identify a tone
	     * */
	    song = new Song();
	    Intent myIntent = getIntent(); // gets the previously created intent
	    Log.d("phone number buy now sc", HomeScreen.MSISDN);
	    
	    // ListType must be present, because equals is called on it. The checks are separate ifs,
	    // so an unknown type leaves the blank Song. SongPosition defaults to 0 and must be a valid
	    // index in the chosen list.
	    String listType = myIntent.getStringExtra("ListType");
		int songPosition = myIntent.getIntExtra("SongPosition", 0);
		if (listType.equals("top")){
			song = HomeScreen.topSongsList.get(songPosition);
			}
		if (listType.equals("new")){
			song = HomeScreen.newReleasesList.get(songPosition);
			}
		if (listType.equals("fav")){
			song = HomeScreen.myFavorites.get(songPosition);
			}

		if (listType.equals("gen")){
			// The genre index arrives as a String extra and is parsed. A missing or non-numeric
			// extra makes parseInt throw NumberFormatException before the song is chosen.
			int genrePosition = Integer.parseInt(myIntent.getStringExtra("GenrePosition"));
			song = HomeScreen.genreList.get(genrePosition).getSong_list().get(songPosition);
			}

		if (listType.equals("searchSongs")){
			song = SearchActivity.songList.get(songPosition);
			}
		if (listType.equals("searchArtist")){
			song = SearchActivity.artistList.get(songPosition);
			}
		if (listType.equals("searchAlbum")){
			song = SearchActivity.albumList.get(songPosition);
			}
		// Banner entries are not Song objects, so their fields are copied into the new Song. Each
		// getter repeats the list lookup at the same position.
		if (listType.equals("banner")){
			song.setImage_file_path(HomeScreen.bannerList.get(songPosition).getBannerContentImage());
			song.setTitle(HomeScreen.bannerList.get(songPosition).getBannerContentTitle());
			song.setVcode(HomeScreen.bannerList.get(songPosition).getVcode());
			song.setPrice(HomeScreen.bannerList.get(songPosition).getBannerContentPrice());
			song.setAlbum(HomeScreen.bannerList.get(songPosition).getBannerContentAlbum());
			song.setArtist(HomeScreen.bannerList.get(songPosition).getBannerContentArtist());
		}
		// Contact launches carry the song fields as extras and no image path. The thumbnail gets a
		// null URL, and NetworkImageView then shows the random default set above.
		if (listType.equals("contact")){
		song.setTitle(myIntent.getStringExtra("toneName"));
		song.setVcode(myIntent.getStringExtra("vcode"));
		song.setPrice(myIntent.getStringExtra("price"));
		song.setAlbum(myIntent.getStringExtra("album"));
		song.setArtist(myIntent.getStringExtra("artist"));
		}
		// Fills the header from the chosen song; the price is shown as the currency string
		// followed by the raw price text.
		currentSongThumb.setImageUrl(song.getImage_file_path(), imageLoader);
		currentSongTitle.setText(song.getTitle());
		currentSongAlbum.setText("ALBUM: "+song.getAlbum());
		currentSongArtist.setText(song.getArtist());
		currentSongPrice.setText(getString(R.string.nigerian_naira)+song.getPrice());
	    
		// The request is only queued here. Volley posts its callbacks to the main thread, so they
		// run after onCreate returns, by which time the adapters, list views and footer assigned
		// below exist.
		performToneQuery();
		
		/** gift RBT button listener */
		/*
		 * gives dialog box where user can enter the number
		 * tapping the ok button checkes if the entered number is not equal to user's number
		 * If entered number length is 10 then it sends gift tone request
		 */
		
		giftRBT = (Button) findViewById(R.id.gift_rbt);
		// Gift flow: a number dialog, then a charge confirmation, then the gift request. Its "Pick
		// From Contacts" button leads to the PICK_CONTACT_GIFT case of onActivityResult instead.
		giftRBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// custom dialog
	            LayoutInflater li = LayoutInflater.from(BuyNowScreen.this);
		        // The number-entry layout is inflated once per click with a null parent, because
		        // the AlertDialog supplies the parent once the view is set on it.
		        View promptView = li.inflate(R.layout.dialog_box_input_number, null);
		        
		        // input query dialog
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
		        alertDialogBuilder.setView(promptView); 
		        TextView dialog_title = (TextView) promptView.findViewById(R.id.textView);
		        dialog_title.setText("Enter the recipient's number");
		        final EditText input = (EditText) promptView.findViewById(R.id.userInput);
		        
		        // setup a dialog window
		        alertDialogBuilder.setCancelable(false)
		                .setPositiveButton("OK",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,int id) {

		                       	// Read only when OK is pressed, so the value is whatever is in the
		                       	// field at that moment.
		                       	final String ph_num = input.getText().toString();
		                       	Log.d("phone number", ph_num);
		                        // Only the length is checked, and it must be exactly 10
		                        // characters. "0123456789" passes, "123456789" fails, and letters
		                        // of the right length would also pass. On failure the keyboard is
		                        // hidden before the toast so the message is not covered.
		                        if(ph_num.length()!=10){
		                        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                        	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		                        	Toast.makeText(BuyNowScreen.this, "Invalid number", Toast.LENGTH_LONG).show();
		                        	Log.d("phone number length",""+ph_num.length());
		                        }
		                        else if(ph_num.length() == 10 && !ph_num.equals(HomeScreen.MSISDN)){
		                        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
		                	        
		                	        // subscriptionMessage is either a single space or a
		                	        // subscription line ending in "\n". The charge line either
		                	        // follows that space or starts on a new line.
		                	        alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
		                	        alertDialogBuilder.setCancelable(false)
		                	                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                	                    public void onClick(DialogInterface dialog,int id) {

		                	                    	  Log.d("this vcode", song.getVcode());
		                	                          // Only the recipient number is URL-encoded. The
		                	                          // vcode is appended as it is, and the user's msisdn
		                	                          // is already inside giftUrl.
		                	                          String url_full = giftUrl + "&vcode=" +song.getVcode()
		                	                          +"&langcode=ENG&ucode=0&downChg=1&dstmsisdn="+Uri.encode(ph_num)
		                	                          +"&rentType=&cbsmsisdn=&cLogs=&myTune=0&downPrice=0&msisdnType=0&responsetype=json";
		                	                          Log.d("Complete URL", url_full);
		                	                          JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
		                	                                  null, new Response.Listener<JSONObject>() {

		                	                                      @Override
		                	                                      public void onResponse(JSONObject response) {
		                	                                          Log.d("Response received :: ", response.toString());
		                	                                          try {

		                	                                          String toneActionResp =  response.getString("errCode");
		                	                                          Log.d("response ", toneActionResp);
		                	                                          // For gifts, errCode 40 is the value reported as
		                	                                          // success and 4064 gets its own recipient message.
		                	                                          // Any other value, and any missing errCode, falls
		                	                                          // through to the generic failure toast. The gift
		                	                                          // flow changes no list.
		                	                                          if(Integer.parseInt(toneActionResp) == 40){
		                	                                           Toast.makeText(getApplicationContext(), "Tone Sent Successfully", Toast.LENGTH_SHORT).show();
		                	                                           }
		                	                                          else if(Integer.parseInt(toneActionResp) == 4064){
		                	                                          	Toast.makeText(getApplicationContext(), "Recipient is not a CRBT subscriber.", Toast.LENGTH_SHORT).show();
		                	                                          }
		                	                                          else
		                	                                          {
		                	                                          	Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
		                	                                          }
		                                                      } catch (JSONException e) {
		                                                          Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
		                                                          e.printStackTrace();
		                                                      }

		                                                  }
		                                              }, new Response.ErrorListener() {

		                                                  @Override
		                                                  public void onErrorResponse(VolleyError error) {
		                                                      VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
		                                                      Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
		                                                  }
		                                              });
		                	                          // Queued with Volley's default retry policy; only
		                	                          // the tone query, shuffle and replace requests set
		                	                          // VolleyCustomRetryPolicy.
		                	                          AppController.getInstance().addToRequestQueue(jsonObjReq);
		                	                     }
		                	                  })
		                	                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		                	                    public void onClick(DialogInterface dialog,int id) {
		                	                        dialog.cancel();
		                	                    }
		                	                }); 
		                	            	  
		                	        AlertDialog alertD = alertDialogBuilder.create();
		                	        alertD.show();
		                        }
		                        else{
		                        	Toast.makeText(getApplicationContext(), "You cannot gift a tone to yourself", Toast.LENGTH_SHORT).show();
		                        }
		                       			                                                                    
		                    }
		                })
		                .setNegativeButton("Pick From Contacts",
		                        new DialogInterface.OnClickListener() {
		                    // The negative button starts the contact picker. The picked number is
		                    // then checked and confirmed in onActivityResult under
		                    // PICK_CONTACT_GIFT, which repeats this dialog's self-gift check.
		                    public void onClick(DialogInterface dialog,int id) {
		                    	/* Request for contact put here */
		                    	Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		              			startActivityForResult(intent, PICK_CONTACT_GIFT);
		                    }
		                });

		        // create alert dialog
		        AlertDialog alertD = alertDialogBuilder.create();
		        // Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on, so the
		        // builder's setCancelable(false) no longer holds. Touching outside or pressing
		        // back dismisses this dialog.
		        alertD.setCanceledOnTouchOutside(true);

		        // show it
		        alertD.show();
				
			}
		});
		
		
		/*
		 * all tone list adapter
		 */
		allAdapter = new ToneQryListAdapterBuyNowAll(this, toneQryRespObjAllList);
		/*
		 * special tone list adapter
		 */
		splAdapter = new ToneQryListAdapterBuyNowSpl(this, toneQryRespObjSplList);
		allListView = (ListView) findViewById(R.id.buy_now_all_caller_list);
		allListView.setAdapter(allAdapter);
		// ListView shows the empty view, which contains the add-this-RBT controls, whenever the
		// adapter has no rows.
		allListView.setEmptyView(findViewById(R.id.all_caller_list_empty));
		allListView.setVisibility(View.INVISIBLE);

		// Starts as a single space so confirmations shown before the tone query returns carry no
		// subscription line. The query response overwrites it later.
		subscriptionMessage=" ";
		
		// The list is still empty at this point, because the query response cannot be delivered
		// before onCreate returns. So this listener is always attached.
		if(toneQryRespObjAllList.isEmpty()){
			/* listener for add this RBT button */

			final Button addThisRBT = (Button) findViewById(R.id.all_caller_list_footer_add_new_button);

			final ProgressBar addThisRBTLoading = (ProgressBar) findViewById(R.id.add_this_rbt_loading);
			addThisRBTLoading.setVisibility(View.INVISIBLE);

			addThisRBT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					/* 
				   * this message a popup for confirmation
				   * 
				   */
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);

					alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
					alertDialogBuilder.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

							// The button is hidden and the spinner shown until a callback runs.
							// Every callback branch below restores both, so the button becomes
							// usable again on success, failure or a network error.
							addThisRBT.setVisibility(View.INVISIBLE);
							addThisRBTLoading.setVisibility(View.VISIBLE);
							Log.d("this vcode", song.getVcode());
							// The request uses HomeScreen.MSISDN, not the MSISDN field read from
							// preferences.
							String url_full = buyUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
									+"&langcode=ENG&ucode=0&scode=0&albumFlag=0&cbsmsisdn=&giftReferenceId=0&downChg=1&responsetype=json";

							JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
									null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									Log.d("Response received :: ", response.toString());
									try {
										String toneActionResp =  response.getString("errCode");
										Log.d("response ", toneActionResp);
										// For purchases, errCode 0 is success and 2 is reported as
										// an expired vcode. Anything else gets the generic failure
										// toast.
										if(Integer.parseInt(toneActionResp) == 0){
											Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_SHORT).show();
											// No re-query follows a success. The new row is built
											// from the song's title, album, artist and image, so
											// it lacks the vcode, price and dates a server row
											// would have.
											Tone newTone = new Tone();
											newTone.setContent_name(song.getTitle());
											newTone.setAlbum_name(song.getAlbum());
											newTone.setArtist_name(song.getArtist());
											newTone.setContentImagePath(song.getImage_file_path());
											newTone.setCaller_id("all");
											toneQryRespObjAllList.add(newTone);
											allAdapter.notifyDataSetChanged();
											addThisRBT.setVisibility(View.VISIBLE);
											addThisRBTLoading.setVisibility(View.INVISIBLE);
											// Reset so the next confirmation no longer mentions
											// the subscription charge.
											subscriptionMessage=" ";
										}
										else if(Integer.parseInt(toneActionResp) == 2){
											Toast.makeText(getApplicationContext(), "Sorry, there was an internal error. Expired Vcode", Toast.LENGTH_SHORT).show();
											addThisRBT.setVisibility(View.VISIBLE);
											addThisRBTLoading.setVisibility(View.INVISIBLE);
										}
										else{
											Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try Again later.", Toast.LENGTH_SHORT).show();
											addThisRBT.setVisibility(View.VISIBLE);
											addThisRBTLoading.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException e) {
										addThisRBT.setVisibility(View.VISIBLE);
										addThisRBTLoading.setVisibility(View.INVISIBLE);
										Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try Again later.", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
									addThisRBT.setVisibility(View.VISIBLE);
									addThisRBTLoading.setVisibility(View.INVISIBLE);
									Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try Again later.", Toast.LENGTH_SHORT).show();
								}
							});
							AppController.getInstance().addToRequestQueue(jsonObjReq);
						}
					})
					.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					}); 

					AlertDialog alertD = alertDialogBuilder.create();
					alertD.show();
				}
			});
		}

		/*
		 * Set SPECIAL custom Caller Adapter
		 */
		splListView = (ListView) findViewById(R.id.buy_now_special_caller_list);
		// Special-caller list with its own empty view. It stays invisible until performToneQuery
		// makes it visible.
		splListView.setAdapter(splAdapter);
		splListView.setEmptyView(findViewById(R.id.special_caller_list_empty));
		splListView.setVisibility(View.INVISIBLE);
		/*
		 * set footer of spl list 
		 */
		footerView = ( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.special_caller_list_footer_layout_buy_now, null, false);
		// The footer is inflated without a parent and attached here, then set GONE until the tone
		// query is handled. It shows even when the special list has rows.
		splListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		// Always empty here for the same reason as the all-callers list, so this listener is
		// always attached.
		if(toneQryRespObjSplList.isEmpty()){

			Log.d("Clicked Empty", "here");
			// Button and spinner inside the special list's empty view. They are stored in fields
			// because the PICK_CONTACT branch of onActivityResult reuses them.
			addThisRBTSplEmpty = (Button) findViewById(R.id.special_caller_list_footer_add_new_button_empty);
			
			addThisRBTLoadingSplEmpty = (ProgressBar) findViewById(R.id.add_this_rbt_loading_spl);
			addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);

			addThisRBTSplEmpty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("Clicked add new sp", "here");
					LayoutInflater li = LayoutInflater.from(BuyNowScreen.this);
					View promptView = li.inflate(R.layout.dialog_box_input_number, null);

					// input query dialog
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
					alertDialogBuilder.setView(promptView); 
					// Same number dialog as the gift flow but without a title. OK buys for one
					// caller, and "Pick From Contacts" starts the PICK_CONTACT picker.
					final EditText input = (EditText) promptView.findViewById(R.id.userInput);

					// setup a dialog window
					alertDialogBuilder.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

							final String ph_num = input.getText().toString();
							Log.d("phone number", ph_num);
							if(ph_num.length()!=10){
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
								Toast.makeText(BuyNowScreen.this, "Invalid number", Toast.LENGTH_LONG).show();
								Log.d("phone number length",""+ph_num.length());
							}
							else if(ph_num.length() == 10 && !ph_num.equals(HomeScreen.MSISDN)){
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
		                	        
		                	        alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
		                	        alertDialogBuilder.setCancelable(false)
		                	                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                	                    public void onClick(DialogInterface dialog,int id) {
		                	                    	addThisRBTSplEmpty.setVisibility(View.INVISIBLE);
												addThisRBTLoadingSplEmpty.setVisibility(View.VISIBLE);

												Log.d("this vcode", song.getVcode());
												// A per-caller purchase: ucode=1 and cbsmsisdn set
												// to the URL-encoded number typed in; everything
												// else matches the all-callers purchase.
												String url_full = buyUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
														+"&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn="+Uri.encode(ph_num)
														+"&giftReferenceId=0&downChg=1&&responsetype=json";
												Log.d("Complete URL", url);
												JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
														null, new Response.Listener<JSONObject>() {

													@Override
													public void onResponse(JSONObject response) {
														Log.d("Response received :: ", response.toString());
														try {
															String toneActionResp =  response.getString("errCode");
															Log.d("response ", toneActionResp);
															if(Integer.parseInt(toneActionResp) == 0){
																Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_SHORT).show();
																Tone newTone = new Tone();
																newTone.setContent_name(song.getTitle());
																newTone.setAlbum_name(song.getAlbum());
																newTone.setArtist_name(song.getArtist());
																newTone.setContentImagePath(song.getImage_file_path());
																// Stored under the bare typed number, the same form
																// the footer and contact handlers compare against
																// when replacing entries.
																newTone.setCaller_id(ph_num);
																toneQryRespObjSplList.add(newTone);
																splAdapter.notifyDataSetChanged();
																addThisRBTSplEmpty.setVisibility(View.VISIBLE);
																addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
																subscriptionMessage=" ";
															}
															else if(Integer.parseInt(toneActionResp) == 2){
																Toast.makeText(getApplicationContext(), "Sorry, there was an internal error. Expired Vcode", Toast.LENGTH_SHORT).show();
																addThisRBTSplEmpty.setVisibility(View.VISIBLE);
																addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
															}
															else{
																Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
																addThisRBTSplEmpty.setVisibility(View.VISIBLE);
																addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
															}
														} catch (JSONException e) {
															addThisRBTSplEmpty.setVisibility(View.VISIBLE);
															addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
															Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
															e.printStackTrace();
														}

													}
												}, new Response.ErrorListener() {

													@Override
													public void onErrorResponse(VolleyError error) {
														VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
														addThisRBTSplEmpty.setVisibility(View.VISIBLE);
														addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
														Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
													}
												});
												AppController.getInstance().addToRequestQueue(jsonObjReq);
										}
									})
									.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									}); 

									AlertDialog alertD = alertDialogBuilder.create();
									alertD.show();
								}else{
									Toast.makeText(BuyNowScreen.this.getApplicationContext(), "Sorry, you can't enter your own number", Toast.LENGTH_SHORT).show();
								}					                                                                    

							}
						})
						.setNegativeButton("Pick From Contacts",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								/* Request for contact put here */
								Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				              	// The result arrives in onActivityResult under PICK_CONTACT, which
				              	// drives this empty-view button and spinner.
				              	startActivityForResult(intent, PICK_CONTACT);
							}
						});

					// create alert dialog
					AlertDialog alertD = alertDialogBuilder.create();
					alertD.setCanceledOnTouchOutside(true);

					// show it
					alertD.show();
				}
			});
		}

		/* define and configure footer */
		footerAddNewCallerFooter = (Button) footerView.findViewById(R.id.special_caller_list_footer_add_new_button_buy_now);
		addThisRBTLoadingFooter = (ProgressBar) footerView.findViewById(R.id.add_new_caller_footer_buy_now);
		addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);

		footerAddNewCallerFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Print something", "here");
				LayoutInflater li = LayoutInflater.from(BuyNowScreen.this);
				View promptView = li.inflate(R.layout.dialog_box_input_number, null);

				// input query dialog
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
				alertDialogBuilder.setView(promptView); 
				// Same number dialog again, for adding one more caller from the footer; "Pick From
				// Contacts" uses PICK_CONTACT_FOOTER.
				final EditText input = (EditText) promptView.findViewById(R.id.userInput);

				// setup a dialog window
				alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

						final String ph_num = input.getText().toString();
						Log.d("phone number", ph_num);
						if(ph_num.length()!=10){
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							Toast.makeText(BuyNowScreen.this, "Invalid number", Toast.LENGTH_LONG).show();
							Log.d("phone number length",""+ph_num.length());
						}
						else if(ph_num.length() == 10 && !ph_num.equals(HomeScreen.MSISDN)){
							for(int i=0; i<toneQryRespObjSplList.size();i++){
								if(ph_num.equals(toneQryRespObjSplList.get(i).getCaller_id())){
									Toast.makeText(BuyNowScreen.this, "", Toast.LENGTH_LONG).show();
								}
							}
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
		                	              
		                	        alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
		                	        alertDialogBuilder.setCancelable(false)
		                	                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                	                    public void onClick(DialogInterface dialog,int id) {

		                	                    	 footerAddNewCallerFooter.setVisibility(View.INVISIBLE);
													addThisRBTLoadingFooter.setVisibility(View.VISIBLE);

													Log.d("this vcode", song.getVcode());
													// Same per-caller purchase URL as the empty-view
													// button.
													String url_full = buyUrl + "msisdn="+HomeScreen.MSISDN
															+"&vcode=" +song.getVcode()
															+"&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn="+Uri.encode(ph_num)
															+"&giftReferenceId=0&downChg=1&responsetype=json";
													Log.d("Complete URL", url);
													JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
															null, new Response.Listener<JSONObject>() {

														@Override
														public void onResponse(JSONObject response) {
															Log.d("Response received :: ", response.toString());
															try {

		                                                        	                                          String toneActionResp =  response.getString("errCode");
		                	                                          Log.d("response ", toneActionResp);
		                	                                          if(Integer.parseInt(toneActionResp) == 0){
		                	                                           // On success, an existing row for the same bare
		                	                                           // number is removed before the new one is appended,
		                	                                           // so that caller shows the newly bought tone.
		                	                                           // subscriptionMessage is not reset on this path.
		                	                                           for(int i=0; i<toneQryRespObjSplList.size();i++){
			                                                            if(ph_num.equals(toneQryRespObjSplList.get(i).getCaller_id())){
			                                                            	toneQryRespObjSplList.remove(i);
			                                                            }
			                                                           }
		                	                                           Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_SHORT).show();
		                	                                           Tone newTone = new Tone();
		                	                                           newTone.setContent_name(song.getTitle());
		                	                                           newTone.setAlbum_name(song.getAlbum());
		                	                                           newTone.setArtist_name(song.getArtist());
		                	                                           newTone.setContentImagePath(song.getImage_file_path());
		                	                                           newTone.setCaller_id(ph_num);
		                	                                           toneQryRespObjSplList.add(newTone);
		                	                                           splAdapter.notifyDataSetChanged();
		                	                                           // The footer button and spinner are restored on
		                	                                           // every branch, matching the hide done before the
		                	                                           // request.
		                	                                           footerAddNewCallerFooter.setVisibility(View.VISIBLE);
		                	                                           addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
		                	                                           }
		                	                                          else if(Integer.parseInt(toneActionResp) == 2){
		                	                                           footerAddNewCallerFooter.setVisibility(View.VISIBLE);
		                                                        addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
		                                                        Toast.makeText(getApplicationContext(), "Sorry, there was an internal error. Expired Vcode", Toast.LENGTH_SHORT).show();
		                	                                           }
		                	                                           else
		                	                                           {
		                	                                        	   Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
		                	                                        	   footerAddNewCallerFooter.setVisibility(View.VISIBLE);
		                	                                        	   addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
		                	                                           }
		                	                                          } catch (JSONException e) {
		                                                          		footerAddNewCallerFooter.setVisibility(View.VISIBLE);
		                                                          		addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);

		                                                          		Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
		                                                          		e.printStackTrace();
		                                                      		}


		                                                  }
		                                              },
		                                              new Response.ErrorListener() {

		                                                  @Override
		                                                  public void onErrorResponse(VolleyError error) {
		                                                      VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
		                                                      footerAddNewCallerFooter.setVisibility(View.VISIBLE);
		                                                      addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
		                                                      Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();

		                                                  }
		                                              });
		                	                          AppController.getInstance().addToRequestQueue(jsonObjReq);
		                	                     }
		                	                  })
		                	                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		                	                    public void onClick(DialogInterface dialog,int id) {
		                	                        dialog.cancel();
		                	                    }
		                	                }); 
		                	            	  
		                	        AlertDialog alertD = alertDialogBuilder.create();
		                	        alertD.show();
		                        }
		                        else{
		                        	Toast.makeText(BuyNowScreen.this.getApplicationContext(), "Sorry, you can't enter your own number", Toast.LENGTH_SHORT).show();
		                        }					                                                                    

		                    }
		                })
		                .setNegativeButton("Pick From Contacts",
		                        new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,int id) {
		                        	/* Request for contact put here */
		                    	Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		              			startActivityForResult(intent, PICK_CONTACT_FOOTER);
		                    }
		                });

		        // create alert dialog
		        AlertDialog alertD = alertDialogBuilder.create();
		        alertD.setCanceledOnTouchOutside(true);
		        // show it
		        alertD.show();
		    	}
			});

        /*
		 * set listener and functionality for add to shuffle button
		 */

		final ProgressBar addToShuffleLoading = (ProgressBar) findViewById(R.id.add_to_shuffle_loading);
		// Spinner for the shuffle button. It starts hidden and swaps places with the button for
		// the duration of the request.
		addToShuffleLoading.setVisibility(View.INVISIBLE);
		btnAddToShuffle = (Button) findViewById(R.id.btn_add_to_shuffle);
		btnAddToShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
				alertDialogBuilder.setMessage(subscriptionMessage+"you'll be charged "
						+getResources().getString(R.string.nigerian_naira)+song.getPrice()+ " for Tone Download");
				alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						btnAddToShuffle.setVisibility(View.INVISIBLE);
						addToShuffleLoading.setVisibility(View.VISIBLE);
						Log.d("this vcode", song.getVcode());
						// Shuffle URL: same parameters as the all-callers purchase, but built on
						// addToShuffleUrl.
						String addUrl = addToShuffleUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
								+"&langcode=ENG&ucode=0&scode=0&albumFlag=0&cbsmsisdn=&giftReferenceId=0&downChg=1&responsetype=json";
						Log.d("Complete URL", addUrl);
												
						JsonObjectRequest jsonObjReq = new JsonObjectRequest(addUrl,
							null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("Response received :: ", response.toString());
							try {
								String toneActionResp =  response.getString("errCode");
								Log.d("response ", toneActionResp);
								// Success appends an "all" row without removing existing ones, so
								// the all-callers list grows by one per successful shuffle add.
								if(Integer.parseInt(toneActionResp) == 0){
									Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_LONG).show();
									btnAddToShuffle.setVisibility(View.VISIBLE);
									addToShuffleLoading.setVisibility(View.INVISIBLE);
									Tone newTone = new Tone();
									newTone.setContent_name(song.getTitle());
									newTone.setAlbum_name(song.getAlbum());
									newTone.setArtist_name(song.getArtist());
									newTone.setContentImagePath(song.getImage_file_path());
								    newTone.setCaller_id("all");
								    toneQryRespObjAllList.add(newTone);
								    allAdapter.notifyDataSetChanged();
								    // With more than one all-callers tone, the list's layout
								    // height is fixed at 200 raw pixels, not density-independent
								    // units. For example, the second successful add triggers it.
								    // The same rule is applied after the tone query.
								    if(toneQryRespObjAllList.size()>1){
								    	allListView.getLayoutParams().height = 200;
								    }
							    }
								else if(Integer.parseInt(toneActionResp) == 2){
									btnAddToShuffle.setVisibility(View.VISIBLE);
									addToShuffleLoading.setVisibility(View.INVISIBLE);
									Toast.makeText(getApplicationContext(), "Sorry, Tone Addition Failed. Expired Vcode", Toast.LENGTH_LONG).show();
								}
								else{
									Toast.makeText(getApplicationContext(), "Sorry, Tone Addition Failed. Try Again Later", Toast.LENGTH_LONG).show();
									btnAddToShuffle.setVisibility(View.VISIBLE);
									addToShuffleLoading.setVisibility(View.INVISIBLE);
								}
							} catch (JSONException e) {
								btnAddToShuffle.setVisibility(View.VISIBLE);
								addToShuffleLoading.setVisibility(View.INVISIBLE);
								Toast.makeText(getApplicationContext(), "Sorry, Tone Addtion Failed. Try Again Later", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
								btnAddToShuffle.setVisibility(View.VISIBLE);
								addToShuffleLoading.setVisibility(View.INVISIBLE);
								Toast.makeText(getApplicationContext(), "Sorry, Tone Addtion Failed. Try Again Later", Toast.LENGTH_LONG).show();
							}
						});
						 // Retry and timeout behaviour for this request come from
						 // VolleyCustomRetryPolicy instead of Volley's default.
						 jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
				         AppController.getInstance().addToRequestQueue(jsonObjReq);
				         }
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						}
				});
				                                                                             
				AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();
			}
		});
		
		
		
		/*
		 * set listener and functionality for Replace Global button
		 */
		final ProgressBar replaceLoading = (ProgressBar) findViewById(R.id.replace_loading);
		replaceLoading.setVisibility(View.INVISIBLE);
		btnReplaceGlobal = (Button) findViewById(R.id.btn_replace_global);
		btnReplaceGlobal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
				alertDialogBuilder.setMessage(subscriptionMessage+"you'll be charged "+getResources().getString(R.string.nigerian_naira)+song.getPrice()+ " for Tone Download");
	            alertDialogBuilder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						btnReplaceGlobal.setVisibility(View.INVISIBLE);
						replaceLoading.setVisibility(View.VISIBLE);
						Log.d("this vcode", song.getVcode());
						// replaceGlobalUrl is built exactly like buyUrl, so this request matches
						// the all-callers purchase. Only its retry policy and its list handling
						// differ.
						String replaceUrl = replaceGlobalUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
								+"&langcode=ENG&ucode=0&scode=0&albumFlag=0&cbsmsisdn=&giftReferenceId=0&downChg=1&responsetype=json";
						Log.d("Complete URL", replaceUrl);
											
						JsonObjectRequest jsonObjReq = new JsonObjectRequest(replaceUrl,null, new Response.Listener<JSONObject>() {
				
								@Override
								public void onResponse(JSONObject response) {
									Log.d("Response received :: ", response.toString());
									try {
						
									String toneActionResp =  response.getString("errCode");
									Log.d("response ", toneActionResp);
									if(Integer.parseInt(toneActionResp) == 0){
										Toast.makeText(getApplicationContext(), "Tone(s) updated Successfully", Toast.LENGTH_LONG).show();
									    btnReplaceGlobal.setVisibility(View.VISIBLE);
									    replaceLoading.setVisibility(View.INVISIBLE);
										Tone newTone = new Tone();
										newTone.setContent_name(song.getTitle());
										newTone.setAlbum_name(song.getAlbum());
										newTone.setArtist_name(song.getArtist());
										newTone.setContentImagePath(song.getImage_file_path());
									    newTone.setCaller_id("all");
									    // A successful replace clears every all-callers row and
									    // leaves just the new tone, so the local list matches a
									    // single caller-independent tone.
									    toneQryRespObjAllList.clear();
									    toneQryRespObjAllList.add(newTone);
									    allAdapter.notifyDataSetChanged();
								    }
									else if(Integer.parseInt(toneActionResp) == 2){
										    btnReplaceGlobal.setVisibility(View.VISIBLE);
										    replaceLoading.setVisibility(View.INVISIBLE);
										    Toast.makeText(getApplicationContext(), "Sorry, Tone update Failed. Expired Vcode", Toast.LENGTH_LONG).show();
									    }
									else{
										Toast.makeText(getApplicationContext(), "Sorry, Tone update Failed. Try Again Later", Toast.LENGTH_LONG).show();
										btnReplaceGlobal.setVisibility(View.VISIBLE);
										replaceLoading.setVisibility(View.INVISIBLE);
									}
								} catch (JSONException e) {
									btnReplaceGlobal.setVisibility(View.VISIBLE);
							    	replaceLoading.setVisibility(View.INVISIBLE);
									Toast.makeText(getApplicationContext(), "Sorry, Tone Update Failed. Try Again Later", Toast.LENGTH_LONG).show();
								    e.printStackTrace();
								}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
									btnReplaceGlobal.setVisibility(View.VISIBLE);
								    replaceLoading.setVisibility(View.INVISIBLE);
									Toast.makeText(getApplicationContext(), "Sorry, Tone Update Failed. Try Again Later", Toast.LENGTH_LONG).show();
								}
							});
						    jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
				            AppController.getInstance().addToRequestQueue(jsonObjReq);
				        }
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				                                                                             
				AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();
				}
			});
	    // Logs the tone-query URL; by this point the request has been queued and its response has
	    // not yet been delivered.
	    Log.d("buynow Url", url);
	}
	
	/**
	 * Fetches the user's current tones and subscription state from url, then reveals the screen.
	 * On malformed JSON or a network error it shows a toast and leaves via onBackPressed.
	 */
	public void performToneQuery(){

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response received :: ", response.toString());
                        try {

                            // The body must hold a "response" object with a "total" string. A
                            // missing key throws JSONException, which is handled by the outer
                            // catch.
                            JSONObject objResp = response.getJSONObject("response");
                            String totalTones = objResp.getString("total");
                            // total is compared as text: "-1" triggers the subscription-charge
                            // message, "0" means no tones, and any other value, even "00", goes to
                            // the parsing branch.
                            if(totalTones.equals("-1")){
                                Log.d("totalTones",totalTones);

                                // The subscription price comes from the static
                                // HomeScreen.defaultSubscriptionPrice, as last stored by this
                                // method or by other code.
                                subscriptionMessage = "You'll be charged "+getString(R.string.nigerian_naira)+HomeScreen.defaultSubscriptionPrice + " for subscription and\n";	                                        	    
                            }else if(totalTones.equals("0")){
                                Log.d("totalTones",totalTones);
                                subscriptionMessage = " ";
                            }
                            else{
                                subscriptionMessage=" ";

                                try{
                                    // The subscription price is copied into the static field
                                    // shared with HomeScreen. A missing "subscriptionPrice" key
                                    // throws JSONException, which reaches the outer catch and
                                    // closes the screen.
                                    String price = objResp.getString("subscriptionPrice");

                                    HomeScreen.defaultSubscriptionPrice = price;
                                }
                                catch(NumberFormatException e)
                                {
                                    HomeScreen.defaultSubscriptionPrice = HomeScreen.defaultSubscriptionPrice ;
                                    System.out.println("got exception hence setting tone price 0"+e.getMessage());
                                }

                                JSONArray arrContent = objResp.getJSONArray("content");

                                // Every listed key is required in each content entry. One missing
                                // field aborts the whole parse, leaving any rows already added in
                                // the lists.
                                for (int i = 0; i < arrContent.length(); i++) {
                                    JSONObject songList =  arrContent.getJSONObject(i);
                                    Tone toneQryResp = new Tone();

                                    toneQryResp.setAlbum_name(songList.getString("album_name"));
                                    toneQryResp.setVcode(songList.getString("vcode"));
                                    toneQryResp.setArtist_name(songList.getString("artist_name"));
                                    toneQryResp.setCaller_id(songList.getString("caller_id"));
                                    toneQryResp.setContent_name(songList.getString("content_name"));
                                    toneQryResp.setContentImagePath(songList.getString("contentImagePath"));
                                    toneQryResp.setContentPath(songList.getString("contentPath"));
                                    toneQryResp.setCur_tone_pack(songList.getString("cur_tone_pack"));
                                    toneQryResp.setExpiry_date(songList.getString("expiry_date"));
                                    toneQryResp.setPreview_file(songList.getString("preview_file"));
                                    toneQryResp.setSpecial_setting(songList.getString("special_setting"));
                                    toneQryResp.setTone_type(songList.getString("tone_type"));
                                    toneQryResp.setTone_price(songList.getString("tone_price"));
                                    // Entries are routed by caller_id. Exactly "all" goes to the
                                    // all-callers list; any other value, including an empty
                                    // string, goes to the special list.
                                    if(toneQryResp.getCaller_id().equals("all"))
                                        toneQryRespObjAllList.add(toneQryResp);
                                    else
                                        toneQryRespObjSplList.add(toneQryResp);
                                }
                                // With no all-callers tone, the view with id shuffle_layout is
                                // removed from layout. This is decided only here, so a later
                                // successful add does not bring it back.
                                if(toneQryRespObjAllList.size()==0){
                                    RelativeLayout shuffle_layout = (RelativeLayout) findViewById(R.id.shuffle_layout);
                                    shuffle_layout.setVisibility(View.GONE);
                                }
                                if(toneQryRespObjAllList.size()>1){
                                    allListView.getLayoutParams().height = 200;
                                }
                            }
                            // Reached for every total value, including "-1" and "0", so the
                            // screen, both lists and the footer become visible as soon as parsing
                            // succeeds.
                            buyNowListsLoading.setVisibility(View.INVISIBLE);
                            buyNowWholeScreenLayout.setVisibility(View.VISIBLE);
                            allListView.setVisibility(View.VISIBLE);
                            splListView.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.VISIBLE);
                            allAdapter.notifyDataSetChanged();
                            splAdapter.notifyDataSetChanged();
                            allAdapter.notifyDataSetChanged();
                            splAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // Any JSON failure closes the screen via onBackPressed, after the
                            // toast has been queued.
                            Toast.makeText(getApplicationContext(), "Sorry! Could not load your details", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "Sorry! Could not load your details", Toast.LENGTH_SHORT).show();
                        // Network failures behave the same way: toast, then leave the screen.
                        onBackPressed();
                    }
                });
        jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
	/**
	 * Posts a status-bar notification with the given title and text. It always uses id 0, so each
	 * call replaces the previous one, and its content intent wraps an empty Intent.
	 */
	public void sendNotification(String subject, String body){

	     NM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	     PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
	     Notification notify = new Notification.Builder(getApplicationContext()).setSmallIcon(android.R.drawable.stat_notify_more).setTicker("RBT Received").setWhen(System.currentTimeMillis()).setContentTitle(subject).setContentText(body).setContentIntent(pending).build();
	     NM.notify(0, notify);
	  }
	/**
	 * Handles the three contact-picker request codes. Each case looks up the picked contact's
	 * first phone number, keeps its last 10 characters, confirms the charge and sends the matching
	 * request.
	 */
	@Override
	    public void onActivityResult(int reqCode, int resultCode, Intent data) {
	  super.onActivityResult(reqCode, resultCode, data);

	  switch (reqCode) {
	  /*For RBT download */
	  case (PICK_CONTACT) :
	    // Any result other than RESULT_OK, such as backing out of the picker, only logs. data is
	    // read only on this path, so a null intent from a cancelled pick is never touched.
	    if (resultCode == Activity.RESULT_OK) {
	    	Uri contactData = data.getData();
	        // managedQuery ties the cursor's lifecycle to this activity, which is why c is never
	        // closed here, unlike the phones cursor below.
	        Cursor c =  managedQuery(contactData, null, null, null, null);
	        Log.d("has phone", "1");
	        if (c.moveToFirst()) {
	        	Log.d("has phone", "2");
	            String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
	            
	            String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		           
	            Log.d("has phone", hasPhone);
		           
	            // The contacts provider reports HAS_PHONE_NUMBER as "1" when the contact has at
	            // least one number; only then is the phone table queried.
	            if (hasPhone.equalsIgnoreCase("1")) {

	                // The phone table is queried by contact id, and only the first returned row is
	                // used, so for a contact with several numbers the provider's first row wins.
	                Cursor phones = getContentResolver().query(
	                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                        null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
	                        null, null);           
	                    phones.moveToFirst();
	                    String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    // Closed as soon as the number is read, because this cursor, unlike c, is
	                    // not managed by the activity.
	                    phones.close();
	                    // Keeps the last 10 characters, formatting included. For example,
	                    // "+991234567890" (13 characters) becomes "1234567890", and
	                    // "080-1234-5678" becomes "-1234-5678". A number of 10 characters or fewer
	                    // is kept whole.
	                    final String number = cNumber.substring(Math.max(0, cNumber.length()-10));
	                    Log.d("trimmed number", number);
	                    System.out.println("number is:"+cNumber);
	                    
	                    // Read now and captured by the listener, because the label "number (name)"
	                    // is built only after the server answers.
	                    final String contactName =c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
            	        
	            	        alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
	            	        alertDialogBuilder.setCancelable(false)
	            	                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
	            	                    public void onClick(DialogInterface dialog,int id) {

	            	                    	// Reuses the special list's empty-view button and
	            	                    	// spinner, which onCreate always assigns, so the
	            	                    	// spinner shows in the empty view whatever list is
	            	                    	// visible.
	            	                    	addThisRBTSplEmpty.setVisibility(View.INVISIBLE);
											addThisRBTLoadingSplEmpty.setVisibility(View.VISIBLE);

											Log.d("this vcode", song.getVcode());
											String url_full = buyUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
													+"&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn="+Uri.encode(number)
													+"&giftReferenceId=0&downChg=1&responsetype=json";
											Log.d("Complete URL", url_full);
											JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
													null, new Response.Listener<JSONObject>() {

												@Override
												public void onResponse(JSONObject response) {
													Log.d("Response received :: ", response.toString());
													try {
														String toneActionResp =  response.getString("errCode");
														Log.d("response ", toneActionResp);
														if(Integer.parseInt(toneActionResp) == 0){
															// Rows whose caller_id equals the bare number are
															// removed. Rows stored as "number (name)" by earlier
															// picks do not match this comparison.
															for(int i=0; i<toneQryRespObjSplList.size();i++){
	                	                                         if(number.equals(toneQryRespObjSplList.get(i).getCaller_id())){
                                                              toneQryRespObjSplList.remove(i);
                                                      }
                                             }
	                 	                                   Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_SHORT).show();
	                 	                                   Tone newTone = new Tone();
	                 	                                   newTone.setContent_name(song.getTitle());
	                 	                                   newTone.setAlbum_name(song.getAlbum());
	                 	                                   newTone.setArtist_name(song.getArtist());
	                 	                                   newTone.setContentImagePath(song.getImage_file_path());
	                 	                                   // Stored as "number (name)", so the list shows the
	                 	                                   // contact name next to the trimmed number.
	                 	                                   newTone.setCaller_id(number+" ("+contactName+")");
	                    	                               toneQryRespObjSplList.add(newTone);
	                    	                               splAdapter.notifyDataSetChanged();
	                    	                               addThisRBTSplEmpty.setVisibility(View.VISIBLE);
	                    	                        addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
	                    	                        // Reset so later confirmations no longer carry the
	                    	                        // subscription charge.
	                    	                        subscriptionMessage=" ";
	                    	                               }
	                    	                           else if(Integer.parseInt(toneActionResp) == 2){
	                    	                               Toast.makeText(getApplicationContext(), "Sorry, there was an internal error. Expired Vcode", Toast.LENGTH_SHORT).show();
	                    	                               addThisRBTSplEmpty.setVisibility(View.VISIBLE);
	                    	                        addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
	                    	                               }
	                    	                           else
	                    	                           {
	                    	                        	   Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
	                    	                        	   addThisRBTSplEmpty.setVisibility(View.VISIBLE);
			                                                addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
	                    	                           }
	                    	                          } catch (JSONException e) {
	                    	                        	  addThisRBTSplEmpty.setVisibility(View.VISIBLE);
			                    	                        addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);

									                        Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
									                        e.printStackTrace();
	                    	                          }


	                    	                  }
	                    	              },
	                    	              new Response.ErrorListener() {

	                    	                  @Override
	                    	                  public void onErrorResponse(VolleyError error) {
	                    	                      VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
	                    	                      addThisRBTSplEmpty.setVisibility(View.VISIBLE);
	                                                addThisRBTLoadingSplEmpty.setVisibility(View.INVISIBLE);
	                    	                      Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
	                    	                  }
	                    	              });
	            	                          AppController.getInstance().addToRequestQueue(jsonObjReq);
	    	                     }
	    	                  })
	    	                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    	                    public void onClick(DialogInterface dialog,int id) {
	    	                        dialog.cancel();
	    	                    }
	    	                }); 
	    	            	  
	    	        AlertDialog alertD = alertDialogBuilder.create();
	    	        alertD.show();
	                                   
	        }
	        else{
	            Log.d("no phone", "This contact does not have any number");
	        }
	           
	        // Logs the contact's display name whether or not a phone number was found.
	        Log.d("name", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
	        }
	        else
	        {
	        	// Reached when the picked contact URI returns no row. The toast wording assumes a
	        	// missing number, but it covers every empty lookup.
	        	Toast.makeText(this, "The contact you selected has no phone number", Toast.LENGTH_LONG).show();
	        	Log.d("no phone", "This contact does not have any number");
	        }
	    }
	    else
	    {
	        Log.d("no phone", "This contact does not have any number");
	    }
	    break;

	  /* for footer add new caller */
	  case (PICK_CONTACT_FOOTER) :
	    // Same lookup and trimming as PICK_CONTACT, but the request is tied to the footer's
	    // add-new-caller button and spinner.
	    if (resultCode == Activity.RESULT_OK) {
	       Uri contactData = data.getData();
	        Cursor c =  managedQuery(contactData, null, null, null, null);
	        Log.d("has phone", "1");
	        if (c.moveToFirst()) {
	        	Log.d("has phone", "2");
	            String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
	            
	            String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		           
	            Log.d("has phone", hasPhone);
		           
	            if (hasPhone.equalsIgnoreCase("1")) {

	                Cursor phones = getContentResolver().query(
	                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                        null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
	                        null, null);           
	                    phones.moveToFirst();
	                    String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    phones.close();
	                    final String number = cNumber.substring(Math.max(0, cNumber.length()-10));
	                    Log.d("trimmed number", number);
	                    System.out.println("number is:"+cNumber);
   	                 // Captured for the "number (name)" label, as in the PICK_CONTACT case.
   	                 final String contactName =c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

	                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
           	        
	            	        alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
	            	        alertDialogBuilder.setCancelable(false)
	            	                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
	            	                    public void onClick(DialogInterface dialog,int id) {
	            	                    	// The footer controls are swapped for the whole
	            	                    	// request and restored in every callback branch.
	            	                    	footerAddNewCallerFooter.setVisibility(View.INVISIBLE);
	            	                        addThisRBTLoadingFooter.setVisibility(View.VISIBLE);

	            	                        Log.d("this vcode", song.getVcode());
	    									String url_full = buyUrl + "msisdn="+HomeScreen.MSISDN+"&vcode=" +song.getVcode()
	    											+"&langcode=ENG&ucode=1&scode=0&albumFlag=0&cbsmsisdn="+Uri.encode(number)
	    											+"&giftReferenceId=0&downChg=1&responsetype=json";
	    									Log.d("Complete URL", url_full);
	    									JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
	    											null, new Response.Listener<JSONObject>() {

	    										@Override
	    										public void onResponse(JSONObject response) {
	    											Log.d("Response received :: ", response.toString());
	    											try {
	    												String toneActionResp =  response.getString("errCode");
	    												Log.d("response ", toneActionResp);
	    												if(Integer.parseInt(toneActionResp) == 0){
	    													for(int i=0; i<toneQryRespObjSplList.size();i++){
	    														// Same pre-append removal as the PICK_CONTACT case,
	    														// keyed on the bare trimmed number.
	    														if(number.equals(toneQryRespObjSplList.get(i).getCaller_id())) toneQryRespObjSplList.remove(i);
	    													}
	    													Toast.makeText(getApplicationContext(), "Tone Added Successfully", Toast.LENGTH_SHORT).show();
	    													Tone newTone = new Tone();
	    													newTone.setContent_name(song.getTitle());
	    													newTone.setAlbum_name(song.getAlbum());
	    													newTone.setArtist_name(song.getArtist());
	    													newTone.setContentImagePath(song.getImage_file_path());
	    													newTone.setCaller_id(number+" ("+contactName+")");
	    													toneQryRespObjSplList.add(newTone);
	    													splAdapter.notifyDataSetChanged();
	    													footerAddNewCallerFooter.setVisibility(View.VISIBLE);
	                   	                                addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
	                   	                                // Reset after success so later confirmations show
	                   	                                // only the tone charge.
	                   	                                subscriptionMessage=" ";
	    													
	    												}
	    												else if(Integer.parseInt(toneActionResp) == 2){
	    													Toast.makeText(getApplicationContext(), "Sorry, there was an internal error. Expired Vcode", Toast.LENGTH_SHORT).show();
	    													footerAddNewCallerFooter.setVisibility(View.VISIBLE);
	                   	                                addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
	    												}
	    												else
	    												{
	    													Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
	    													footerAddNewCallerFooter.setVisibility(View.VISIBLE);
	                        	                           addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
	    												}
	    											} catch (JSONException e) {
	    												footerAddNewCallerFooter.setVisibility(View.VISIBLE);
	                        	                        addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);

	    												Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
	    												e.printStackTrace();
	    											}


	    										}
	    									},
	    									new Response.ErrorListener() {

	    										@Override
	    										public void onErrorResponse(VolleyError error) {
	    											VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
	    											footerAddNewCallerFooter.setVisibility(View.VISIBLE);
	                        	                    addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
	    											Toast.makeText(getApplicationContext(), "Sorry, Tone could not be added. Try again later", Toast.LENGTH_SHORT).show();
	    										}
	    									});
	            	                          AppController.getInstance().addToRequestQueue(jsonObjReq);
	    	                     }
	    	                  })
	    	                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    	                    public void onClick(DialogInterface dialog,int id) {
	    	                        dialog.cancel();
	    	                    }
	    	                }); 
	    	            	  
	    	        AlertDialog alertD = alertDialogBuilder.create();
	    	        alertD.show();
	                                   
	        }
	        else{
	            Log.d("no phone", "This contact does not have any number");
	        }
	           
	        Log.d("name", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
	        }
	        else
	        {
	        	Toast.makeText(this, "The contact you selected has no phone number", Toast.LENGTH_LONG).show();
	        	Log.d("no phone", "This contact does not have any number");
	        }
	    }
	    else
	    {
	        Log.d("no phone", "This contact does not have any number");
	    }
	  
	    break;
	    
	  /* if gifting tone */
	  case(PICK_CONTACT_GIFT):
		  // Gift via contact picker: same lookup and trimming, then the gift request used by the
		  // typed-number gift dialog.
		  if (resultCode == Activity.RESULT_OK) {
		    	Uri contactData = data.getData();
		        Cursor c =  managedQuery(contactData, null, null, null, null);
		        Log.d("has phone", "1");
		        if (c.moveToFirst()) {
		        	Log.d("has phone", "2");
		            String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
		           
		            String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			           
		            Log.d("has phone", hasPhone);
			           
		            if (hasPhone.equalsIgnoreCase("1")) {

		                Cursor phones = getContentResolver().query(
		                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		                        null,
		                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
		                        null, null);           
		                    phones.moveToFirst();
		                    String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		                    phones.close();
		                    // The trimmed number is what gets compared with the user's own number
		                    // and sent as dstmsisdn. For a stored "+991234567890" that is
		                    // "1234567890".
		                    final String number = cNumber.substring(Math.max(0, cNumber.length()-10));
		                    /**
		                     * check if the number is user's own number
		                     * if yes then non responsive
		                     * else gift
		                     */
		                    if(number.equals(HomeScreen.MSISDN)){
		                    	Toast.makeText(getApplicationContext(), "You cannot gift a tone to yourself", Toast.LENGTH_SHORT).show();
		                    	break;
		                    }
		                    else{
			                    Log.d("trimmed number", number);
			                    System.out.println("number is:"+cNumber);
			                    
			                    c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowScreen.this);
				                	        
				            	    alertDialogBuilder.setMessage(subscriptionMessage+"You'll be charged "+getString(R.string.nigerian_naira)+song.getPrice()+" for Tone Download");
				            	    alertDialogBuilder.setCancelable(false)
				            	        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				            	        public void onClick(DialogInterface dialog,int id) {

				            	            Log.d("this vcode", song.getVcode());
				            	            // Same gift URL as the typed-number path, with the
				            	            // trimmed contact number URL-encoded as dstmsisdn.
				            	            String url_full = giftUrl + "&vcode=" +song.getVcode()
				            	                +"&langcode=ENG&ucode=0&downChg=1&dstmsisdn="+Uri.encode(number)
				            	                +"&rentType=&cbsmsisdn=&cLogs=&myTune=0&downPrice=0&msisdnType=0&responsetype=json";
				            	                Log.d("Complete URL", url_full);
				            	                JsonObjectRequest jsonObjReq = new JsonObjectRequest(url_full,
				            	                  null, new Response.Listener<JSONObject>() {

				            	                      @Override
				            	                      public void onResponse(JSONObject response) {
				            	                          Log.d("Response received :: ", response.toString());
				            	                          try {

				            	                          String toneActionResp =  response.getString("errCode");
				            	                          Log.d("response ", toneActionResp);
				            	                          // As in the typed gift, 40 means sent and 4064 gets
				            	                          // the recipient message. The gift-specific failure
				            	                          // text here is the only difference.
				            	                          if(Integer.parseInt(toneActionResp) == 40){
				            	                           Toast.makeText(getApplicationContext(), "Tone Sent Successfully", Toast.LENGTH_SHORT).show();
				            	                           }
				            	                          else if(Integer.parseInt(toneActionResp) == 4064){
				            	                          	Toast.makeText(getApplicationContext(), "Recipient is not a CRBT subscriber.", Toast.LENGTH_SHORT).show();
				            	                          }
				            	                          else
				            	                          {
				            	                          	Toast.makeText(getApplicationContext(), "Sorry, Tone could not be gifted. Try again later", Toast.LENGTH_SHORT).show();
				            	                          }
				                                      } catch (JSONException e) {
				                                          Toast.makeText(getApplicationContext(), "Sorry, Tone could not be gifted. Try again later", Toast.LENGTH_SHORT).show();
				                                          e.printStackTrace();
				                                      }

				                                  }
				                              }, new Response.ErrorListener() {

				                                  @Override
				                                  public void onErrorResponse(VolleyError error) {
				                                      VolleyLog.d("oops!! got error", "Error: " + error.getMessage());
				                                      Toast.makeText(getApplicationContext(), "Sorry, Tone could not be gifted. Try again later", Toast.LENGTH_SHORT).show();
				                                  }
				                              });
				            	                          AppController.getInstance().addToRequestQueue(jsonObjReq);
				        	                     }
				        	                  })
				        	                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				        	                    public void onClick(DialogInterface dialog,int id) {
				        	                        dialog.cancel();
				        	                    }
				        	                }); 
				        	            	  
				        	        AlertDialog alertD = alertDialogBuilder.create();
				        	        alertD.show();
		                    }
			        }
		            else{
			            Log.d("no phone", "This contact does not have any number");
			        }
			           
			        Log.d("name", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			        }
			        else
			        {
			        	Toast.makeText(this, "The contact you selected has no phone number", Toast.LENGTH_LONG).show();
			        	Log.d("no phone", "This contact does not have any number");
			        }
			    }
			    else
			    {
			        Log.d("no phone", "This contact does not have any number");
			    }
			    break;
	  
		  }
	}
	



	/**
	 * The action-bar home item behaves like the back button; every other item is handed to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case android.R.id.home:		    	
		       onBackPressed();
		       return true;
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}
	
}
