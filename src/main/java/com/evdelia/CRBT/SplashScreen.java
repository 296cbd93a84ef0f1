/*
 * Decides at launch which screen to open and stores the per-country server addresses in shared
 * preferences. onCreate loads the saved phone number and IP, finishes the request URL, and hands
 * off to the network check. When a connection exists, the saved login flag is read and the country
 * list request is queued; its callback both opens the next screen and stores the parsed list. A
 * parse or network failure shows a message and closes the screen after SPLASH_TIME_OUT
 * milliseconds. A second request builds a profile query from the saved IP and closes the screen
 * whatever it returns.
 */
package com.evdelia.CRBT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds that displayErrorToast waits after showing its toast before it
	 * finishes the activity.
	 */
	private static int SPLASH_TIME_OUT = 1000;

	// Shared preferences
	public static final String PREFS_NAME = "MyGlobalPrefsFile";
	/**
	 * Static, so the preferences and their editor are reachable through the class; both are set in
	 * onCreate and are null before it runs.
	 */
	public static SharedPreferences globalPreferences;
	public static SharedPreferences.Editor globalEditor;

	/**
	 * Copied from preferences in the connected branch of checkForNetworkAndBegin; the IP list
	 * callback reads it, so it must be set before IpListQuery is called.
	 */
	public static boolean hasLoggedIn;
	public static String MSISDN;
	public static String deviceIMEI;
	public static String selectedIP;
	public static String selectedCountyCode;

	public static JsonObjectRequest jsonObjReqIpList, jsonObjReqSubs;

	public ArrayList<String> countryCodeList = new ArrayList<String>();
	/**
	 * The field initializer runs before onCreate, which then appends the subscriber number, so the
	 * full URL exists only after that step.
	 */
	public String CAH_URL = AppController.serverUrl() + "/cah/AppServlet?msgType=100";
	public ArrayList<CountryDetails> countryList = new ArrayList<CountryDetails>();

	// Dialog builder
	AlertDialog.Builder alertDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Preferences must be loaded before the URL is finished below and before
		// checkForNetworkAndBegin reads the login flag.
		globalPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		globalEditor = globalPreferences.edit();

		// Retreving the MSISDN
		MSISDN = globalPreferences.getString("phoneNumber", "");

		// Retreving the previously selected IP
		selectedIP = globalPreferences.getString("selectedIP", "");

		// Appending the msisdn to CAH_URl
		CAH_URL = CAH_URL + "&subscriberId=" + MSISDN;

		// The builder must exist before checkForNetworkAndBegin, which configures and shows it
		// when offline.
		alertDialogBuilder = new AlertDialog.Builder(this);

		// Checking for network connection
		checkForNetworkAndBegin();
	}

	/**
	 * True only when an active network exists and reports itself connected; a null active network,
	 * for example in airplane mode, gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void checkForNetworkAndBegin() {
		// When offline, a non-cancelable dialog offers Retry, which runs this method again from
		// the click so each retry re-checks and may show a fresh dialog, or Exit, which calls
		// onBackPressed.
		if (!isNetworkAvailable()) {
			alertDialogBuilder.setMessage("Please check your network connection");
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									checkForNetworkAndBegin();
								}
							});

			alertDialogBuilder.setNegativeButton("Exit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			// Center the message text
			TextView messageTextView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			// The message view is looked up inside the created dialog, so centering works only
			// after show() has been called.
			messageTextView.setGravity(Gravity.CENTER);
		} else {

			// Retreving the login status
			hasLoggedIn = globalPreferences.getBoolean("hasLoggedIn", false);
			Log.d("hasLoggedIn", hasLoggedIn + "");

			// The login flag is read just before queuing the request so the callback sees the
			// current stored value.
			IpListQuery();
		}

	}

	/**
	 * Queues a GET for the country list. The callback picks the next screen from the status and
	 * the login flag: status "true" opens HomeScreen when logged in and MainActivity otherwise;
	 * any other status opens HomeScreen when logged in, or MainActivity after the list is parsed
	 * when not.
	 */
	public void IpListQuery() {

		Log.d("CAH URL", CAH_URL);
		jsonObjReqIpList = new JsonObjectRequest(CAH_URL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response received :: ", response.toString());
						try {
							String user_status = response.getString("status");
							Log.d("status", user_status);
							if (user_status.equals("true")) {
								if (hasLoggedIn) {
									Log.d("status both satisfied", "here");
									Intent newIntent = new Intent(
											SplashScreen.this,
											HomeScreen.class);
									startActivity(newIntent);
									finish();
								} else {
									Log.d("status true notloged in", "here");
									Intent newIntent = new Intent(
											SplashScreen.this,
											MainActivity.class);
									startActivity(newIntent);
									finish();
								}
							} else {
								if (hasLoggedIn) {
									Log.d("status false logged in", "here");
									Intent newIntent = new Intent(
											SplashScreen.this,
											HomeScreen.class);
									startActivity(newIntent);
									finish();
								}
							}

							// Parsing still runs after the finish() calls above, because finish
							// only schedules the close; the loop still stores the list.
							JSONArray countryArray = response
									.getJSONArray("response");
							for (int i = 0; i < countryArray.length(); i++) {
								JSONObject countryObject = countryArray
										.getJSONObject(i);
								CountryDetails country = new CountryDetails();

								country.setCountryCode(countryObject
										.getString("CC"));
								Log.d("country code", country.getCountryCode());

								// IP_Context is a comma-separated triple; for "a,b,c" index 0 is
								// the country IP, 1 the content IP and 2 the phone manager IP.
								String[] ip_portion_array = countryObject
										.getString("IP_Context").split(",");

								country.setCountryIP(ip_portion_array[0]);
								Log.d("country ip", country.getCountryIP());

								country.setCountryContentIP(ip_portion_array[1]);
								Log.d("county content ip",
										country.getCountryContentIP());

								country.setPhoneManagerIP(ip_portion_array[2]);
								Log.d("county content ip",
										country.getPhoneManagerIP());

								countryList.add(country);
								countryCodeList.add(country.getCountryCode());

								// Both whole lists are reserialized and applied on every
								// iteration, so after the loop the stored JSON holds every country
								// parsed; with an empty array nothing is written and older stored
								// values stay.
								Gson gson = new Gson();

								String countryListJson = gson.toJson(countryList);
								String countryCodeListJson = gson
										.toJson(countryCodeList);

								globalEditor.putString("countryList",
										countryListJson);
								globalEditor.putString("countryCodeList",
										countryCodeListJson);

								globalEditor.apply();
							}
							// Only this case waits until the list is stored before leaving, so
							// when parsing succeeds every combination of status and login flag
							// opens a screen.
							if (!hasLoggedIn && !user_status.equals("true")) {
								Intent splashIntent = new Intent(
										SplashScreen.this, MainActivity.class);
								startActivity(splashIntent);
								finish();
							}

						} catch (JSONException e) {
							// A missing key or malformed entry ends parsing here; countries
							// already applied to preferences before the failure stay stored.
							displayErrorToast();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure gets the same message and delayed close as a
						// parse error.
						displayErrorToast();
						VolleyLog.d("oops!! got error",
								"Error: " + error.getMessage());
					}
				});

		AppController.getInstance().addToRequestQueue(jsonObjReqIpList);
	}

	/**
	 * Builds the profile query URL from the saved IP and phone number, queues it, and closes this
	 * screen after any reply, error or parse failure.
	 */
	public void performProfileQueryAndRegister() {

		String profileQueryURL = selectedIP
				+ "?&stype=20&msisdn="
				+ MSISDN
				+ "&uid=YOUR_USER_ID"
				+ "&pass=YOUR_PASSWORD";

		jsonObjReqSubs = new JsonObjectRequest(profileQueryURL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response profile query", response.toString());
						try {

							String respCode = response.getString("resp_code");
							// Codes "2" and "0" or "9" each get their own message; any other code
							// gets the generic try-again message.
							if (respCode.equals("2")) {
								Toast.makeText(getApplicationContext(),
										"Sorry, you are not an Acme Mobile User Any More",
										Toast.LENGTH_SHORT).show();
							} else if (respCode.equals("0")
									|| respCode.equals("9")) {
								Toast.makeText(
										getApplicationContext(),
										"Your accounts seems to be removed. Please contact the admin.",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Sorry, couldn't process your request. Try again later.",
										Toast.LENGTH_SHORT).show();
							}
							finish();
						} catch (JSONException e) {
							Toast.makeText(
									getApplicationContext(),
									"Sorry, couldn't process your request. Try again later. Catch",
									Toast.LENGTH_SHORT).show();
							finish();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								"Sorry, couldn't process your request. Try again later. Volley",
								Toast.LENGTH_SHORT).show();
						VolleyLog.d("oops!! got error",
								"Error: " + error.getMessage());
						finish();

					}
				});

		AppController.getInstance().addToRequestQueue(jsonObjReqSubs);
	}

	/**
	 * Shows a long toast, then posts finish() on a Handler so the screen closes SPLASH_TIME_OUT
	 * (1000) milliseconds later rather than at once.
	 */
	public void displayErrorToast() {
		Toast.makeText(getApplicationContext(),
				"Sorry, couldn't load the application. Try again later",
				Toast.LENGTH_LONG).show();

		// Exit after SPLASH_TIME_OUT milliseconds
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears only the in-memory lists; the JSON already written to preferences is kept.
		countryCodeList.clear();
		countryList.clear();
	}
}
