/*
 * Shows the subscriber's tone zone. On creation it hides the screen behind a spinner and sends one
 * Volley JSON query for the subscriber number held in HomeScreen. The response sets the
 * subscription message and the next renewal date, and sorts each returned tone into an all-callers
 * list or a special-callers list, each shown through its own ToneQryListAdapter; then the screen
 * is revealed. A network error swaps in the error layout, and a malformed response returns to the
 * previous screen. Every add button simply goes back, and the search box hands its query to
 * SearchActivity.
 */
package com.evdelia.CRBT;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZone extends ActionBarActivity {

	/**
	 * Both URLs are fixed when the activity object is built, from the HomeScreen values current at
	 * that moment.
	 */
	private final String url = HomeScreen.selectedIP;
	private final String toneQueryUrl = url+"&stype=23&msisdn="
			+ HomeScreen.MSISDN + "&uid=YOUR_UID&pass=YOUR_PASSWORD&responsetype=json&isold=n";

	// Declaring variables
	public ToneQryListAdapter allAdapter;
	public ToneQryListAdapter splAdapter;
	ListView allListView;
	private ListView splListView;
	private TextView  pageError;
	private TextView subsMsg;
	private TextView subsValidUpto;
	
	public LinearLayout myZoneWholeScreenLayout;
	public ProgressBar wholeScreenLoading;

	/**
	 * Backing lists shared with the adapters: the response handler appends to them and then
	 * notifies the adapters. They are never cleared, so each activity instance fills them once.
	 */
	private ArrayList<Tone> toneQryRespObjAllList = new ArrayList<Tone>();
	private ArrayList<Tone> toneQryRespObjSplList = new ArrayList<Tone>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zone);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.drawer_item_1);

		pageError = (TextView) findViewById(R.id.whole_screen_error);
		subsMsg = (TextView) findViewById(R.id.subs_msg);
		subsValidUpto = (TextView) findViewById(R.id.valid_upto);
		
		myZoneWholeScreenLayout = (LinearLayout) findViewById(R.id.my_zone_full_layout);
		// Content stays hidden behind the spinner until the query's response or error handler
		// swaps the two.
		myZoneWholeScreenLayout.setVisibility(View.INVISIBLE);
		wholeScreenLoading = (ProgressBar) findViewById(R.id.whole_screen_loading);
		wholeScreenLoading.setVisibility(View.VISIBLE);
		
		allAdapter = new ToneQryListAdapter(MyZone.this, toneQryRespObjAllList);
		splAdapter = new ToneQryListAdapter(MyZone.this, toneQryRespObjSplList);
		allListView = (ListView) findViewById(R.id.my_zone_all_caller_list);
		allListView.setAdapter(allAdapter);
		// The empty view takes the list's place while its adapter has no rows.
		allListView.setEmptyView(findViewById(R.id.all_caller_list_empty));
		// Nothing has been loaded yet at this point, so this branch runs and wires the empty-state
		// add button to return to the previous screen.
		if(toneQryRespObjAllList.isEmpty()){
			Button addThisRBT = (Button) findViewById(R.id.all_caller_list_footer_add_new_button);
			ProgressBar addThisRBTLoading = (ProgressBar) findViewById(R.id.add_this_rbt_loading);
			addThisRBTLoading.setVisibility(View.INVISIBLE);
			addThisRBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		splListView = (ListView) findViewById(R.id.my_zone_special_caller_list);
		splListView.setAdapter(splAdapter);
		splListView.setEmptyView(findViewById(R.id.special_caller_list_empty));
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the footer is attached only through addFooterView and sits
		// below the special-caller rows.
		View footerView = inflater.inflate(R.layout.special_caller_list_footer_layout, null, false);
		splListView.addFooterView(footerView);
		if(toneQryRespObjSplList.isEmpty()){
			Button addThisRBTEmpty = (Button) findViewById(R.id.special_caller_list_footer_add_new_button_empty);
			ProgressBar addThisRBTLoading = (ProgressBar) findViewById(R.id.add_this_rbt_loading_spl);
			addThisRBTLoading.setVisibility(View.INVISIBLE);
			addThisRBTEmpty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		// The footer's own add button, shown below special-caller entries, also just goes back.
		Button footerAddNewCallerFooter = (Button) footerView.findViewById(R.id.special_caller_list_footer_add_new_button);
		ProgressBar addThisRBTLoadingFooter = (ProgressBar) footerView.findViewById(R.id.add_new_caller_footer);
		addThisRBTLoadingFooter.setVisibility(View.INVISIBLE);
		footerAddNewCallerFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Log.d("myzone url",toneQueryUrl);
		
		performToneQuery();
	}

	/**
	 * Builds a GET for the tone query URL, with no request body, and queues it on the shared
	 * AppController queue. Volley runs both listeners on the main thread, so they may touch views
	 * directly.
	 */
	public void performToneQuery() {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(toneQueryUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response received :: ", response.toString());
						try {

							JSONObject objResp = response
									.getJSONObject("response");

							// The total is compared as text: -1 marks a non-subscriber, 0 a
							// subscriber with no tones, and any other value loads the details.
							String totalTones = objResp.getString("total");
							if (totalTones.equals("-1")) {
								Toast.makeText(getApplicationContext(), "Not a subscriber",
										Toast.LENGTH_SHORT).show();
								Log.d("total tones", totalTones);
								subsMsg.setText(getString(R.string.non_subscriber));
								// Non-subscribers have no renewal date, so that line is removed
								// from the layout.
								subsValidUpto.setVisibility(View.GONE);
							}

							else if (totalTones.equals("0")) {
								Toast.makeText(getApplicationContext(), getString(R.string.no_tone),
										Toast.LENGTH_SHORT).show();
								Log.d("total tones", totalTones);
								subsMsg.setText(getString(R.string.no_tones_yet));
							} else {
								int subsPrice;
								// A non-numeric price falls back to the HomeScreen default. A
								// missing key throws JSONException instead and ends in the catch
								// below.
								try{
									subsPrice = Integer.parseInt(objResp.getString("subscriptionPrice"));
								}catch(NumberFormatException e){
									subsPrice = Integer.parseInt(HomeScreen.defaultSubscriptionPrice);
									System.out.println("got exception hence setting tone price 0"+e.getMessage());
								}
								String nextRenewalDate = null;
								String subs_date = objResp.getString("subscription_date");
								String lastRenenwalDate = objResp.getString("last_renenwal_date");
								Log.d("MyZone","Last Renewal Date from json is "+lastRenenwalDate);
								SimpleDateFormat f = new
										SimpleDateFormat("dd-MM-yyyy");
								// Next renewal is the last renewal date plus rental_validity days.
								// Calendar rolls over months, so day 28 of a 31-day month plus 5
								// becomes day 2 of the next month. If the date or the number fails
								// to parse, nextRenewalDate stays null.
								try{
									int validity = Integer.parseInt(objResp.getString("rental_validity"));
									Date lastRenewal = f.parse(lastRenenwalDate);
									Calendar cal = Calendar.getInstance();
									cal.setTime(lastRenewal);
									cal.add(Calendar.DATE, validity);
									nextRenewalDate = f.format(cal.getTime());
								}	catch(ParseException e){
									e.printStackTrace();
								}catch(NumberFormatException ne){
									ne.getMessage();
								}
								Log.d("MyZone","Next Renewal Date before setting on text is "+nextRenewalDate);
								subsValidUpto.setText(nextRenewalDate);
								subsMsg.setText(getString(R.string.subscription));
								JSONArray arrContent = objResp.getJSONArray("content");
								// Every field of an entry is required: a missing key throws and
								// stops the loop, but entries added before it stay in the lists.
								for (int i = 0; i < arrContent.length(); i++) {
									JSONObject songList = arrContent.getJSONObject(i);
									Tone toneQryResp = new Tone();
									toneQryResp.setAlbum_name(songList.getString("album_name"));
									toneQryResp.setVcode_index(songList.getString("vcode_index"));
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
									// Only a caller_id of exactly "all" goes to the all-callers
									// list; every other caller id goes to the special list.
									if(toneQryResp.getCaller_id().equals("all")){
										toneQryRespObjAllList.add(toneQryResp);
									}else{
										toneQryRespObjSplList.add(toneQryResp);
									}
								}
	
								// With three or more all-caller tones, the list height is pinned
								// to 300 pixels.
								if (toneQryRespObjAllList.size()>2){
									allListView.getLayoutParams().height=300;
								}
							}
							// Reached for all three totals, so the screen appears even for
							// non-subscribers and empty zones.
							wholeScreenLoading.setVisibility(View.GONE);
							myZoneWholeScreenLayout.setVisibility(View.VISIBLE);
							allAdapter.notifyDataSetChanged();
							splAdapter.notifyDataSetChanged();
							
						}catch (JSONException e) {
							// A malformed response still reveals the screen, then leaves it with a
							// toast.
							wholeScreenLoading.setVisibility(View.GONE);
							myZoneWholeScreenLayout.setVisibility(View.VISIBLE);
							Toast.makeText(MyZone.this.getApplicationContext(), "Sorry! Could not load your details", Toast.LENGTH_SHORT).show();
							MyZone.this.onBackPressed();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("oops!! got error", "Error: "
								+ error.getMessage());
						wholeScreenLoading.setVisibility(View.GONE);
						myZoneWholeScreenLayout.setVisibility(View.VISIBLE);
						// Replaces the whole layout, so the views found in onCreate are no longer
						// on screen; the error text is looked up in the new layout.
						MyZone.this.setContentView(R.layout.error_page);
						((TextView) MyZone.this.findViewById(R.id.whole_screen_error)).setText(R.string.page_error);
						Toast.makeText(getApplicationContext(),
								"Sorry! No results to display", Toast.LENGTH_SHORT).show();
					}
				});
		// Retry and timeout settings come from VolleyCustomRetryPolicy.
		jsonObjReq.setRetryPolicy(new VolleyCustomRetryPolicy().getPolicy());
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	// Function for search view

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		// The search item of the shared main menu carries a support SearchView as its action view.
		final SearchView searchView = (SearchView) item.getActionView();
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						Log.d("Text to search", searchView.getQuery().toString());
						String searchString = searchView.getQuery().toString();
						if (searchString.equals(null)) {
							MyZone.this.onBackPressed();
							Toast.makeText(MyZone.this.getApplicationContext(),
									R.string.enter_search_keyword,
									Toast.LENGTH_SHORT).show();
						} else {
							// The typed query travels to SearchActivity under the searchString
							// extra.
							Intent searchIn = new Intent(MyZone.this,
									SearchActivity.class);
							searchIn.putExtra("searchString",
									searchString);
							MyZone.this.startActivity(searchIn);
						}
						// Returning false leaves the SearchView's own submit handling in place.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						Log.d("Text Changed",
								searchView.getQuery().toString());
						return false;
					}
				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			ret = true;
			break;
		// Consumed with no action here, because searching is driven by the SearchView listener.
		case R.id.action_search:
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The main menu is shared, so entries meant for other screens are hidden here.
    	super.onPrepareOptionsMenu(menu);
    	menu.findItem(R.id.notification).setVisible(false);
    	menu.findItem(R.id.action_sort).setVisible(false);
    	menu.findItem(R.id.priceHighToLow).setVisible(false);
    	menu.findItem(R.id.priceLowtoHigh).setVisible(false);
    	menu.findItem(R.id.notification).setVisible(false);
    	return true;
    		
	}

}
