/*
 * Reads two JSON arrays that SplashScreen stored: the country details and their code labels. These
 * must have the same length and order, because the spinner lists the codes and maps its position
 * straight into the details list. Selecting a country writes its code and addresses back to the
 * same preferences. Sign-in checks the number's length, asks for a code in a dialog and, on a
 * match, stores the number and hasLoggedIn before calling goOn. goOn then picks LoggedIn for the
 * LOGIN action or HomeScreen otherwise, and finishes this screen.
 */
package com.evdelia.CRBT;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Sign-in screen: the user picks a country from the list SplashScreen stored and signs in with the phone number.
 * Started by Android's "add account" (the LOGIN action), it hands the number on to LoggedIn.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * Compared in goOn with the action of the intent that started this screen.
	 */
	public static final String LOGIN_ACTION = "com.example.CRBT.sync.LOGIN";

	/** The app's account, asked to sync the contacts. */
	public Account account;

	SharedPreferences globalPreferences;
	ArrayList<CountryDetails> countryList = new ArrayList<CountryDetails>();
	Spinner countrySpinner;
	EditText phoneNumberInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));

		globalPreferences = getSharedPreferences(SplashScreen.PREFS_NAME, MODE_PRIVATE);
		Gson gson = new Gson();
		// Both default to "" when nothing was stored; unless both are non-empty, the lists stay
		// empty and the spinner shows no entries.
		String countryListJson = globalPreferences.getString("countryList", "");
		String countryCodeListJson = globalPreferences.getString("countryCodeList", "");
		ArrayList<String> countryCodeList = new ArrayList<String>();
		if (countryListJson.length() > 0 && countryCodeListJson.length() > 0) {
			countryList = gson.fromJson(countryListJson, new TypeToken<ArrayList<CountryDetails>>(){}.getType());
			countryCodeList = gson.fromJson(countryCodeListJson, new TypeToken<ArrayList<String>>(){}.getType());
		}

		countrySpinner = (Spinner) findViewById(R.id.country_list);
		// The spinner lists only the code strings; the selected position is used as an index into
		// countryList.
		countrySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryCodeList));
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A Spinner also reports its first selection after layout, so the first country is
				// saved even if the user never touches the list.
				selectCountry(countryList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		phoneNumberInput = (EditText) findViewById(R.id.phone_number);
		Button signIn = (Button) findViewById(R.id.sign_in_button);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn(phoneNumberInput.getText().toString());
			}
		});
	}

	/** Saves the chosen country's code and server addresses. */
	public void selectCountry(CountryDetails country) {
		// apply writes in the background; readers elsewhere must use these exact key strings.
		globalPreferences.edit()
				.putString("selectedCountyCode", country.getCountryCode())
				.putString("selectedIP", country.getCountryIP())
				.putString("selectedContentIP", country.getCountryContentIP())
				.apply();
	}

	/** Signs in by the rule HomeScreen.acceptNumber uses; an empty number goes on without signing in. */
	public void signIn(final String ph_num) {
		// An empty number skips the checks and the dialog, so neither phoneNumber nor hasLoggedIn
		// is stored.
		if (ph_num.length() == 0) {
			goOn(ph_num);
		} else if (ph_num.length() != 10) {
			Toast.makeText(this, R.string.invalid_no, Toast.LENGTH_SHORT).show();
		} else if (ph_num.length() == 10) {
			View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_box_input_number, null);
			TextView title = (TextView) promptView.findViewById(R.id.textView);
			title.setText(R.string.enter_otp);
			final EditText otpInput = (EditText) promptView.findViewById(R.id.userInput);
			// Not cancelable, so Back and outside taps do not close it. A wrong code closes the
			// dialog through OK with no message and leaves the user on this screen.
			new AlertDialog.Builder(this)
					.setView(promptView)
					.setCancelable(false)
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (otpInput.getText().toString().equals("1234")) {
								// commit is synchronous, so the next screen already sees
								// hasLoggedIn when it reads these preferences.
								globalPreferences.edit()
										.putString("phoneNumber", ph_num)
										.putBoolean("hasLoggedIn", true)
										.commit();
								goOn(ph_num);
							}
						}
					})
					.create().show();
		}
	}

	/** Opens HomeScreen, or LoggedIn when Android's "add account" started this screen. */
	void goOn(String number) {
		Intent next;
		if (LOGIN_ACTION.equals(getIntent().getAction())) {
			next = new Intent(this, LoggedIn.class);
			// The extras of the intent that started this screen are copied on, so LoggedIn
			// receives them together with the number.
			if (getIntent().getExtras() != null) {
				next.putExtras(getIntent().getExtras());
			}
			next.putExtra("number", number);
		} else {
			next = new Intent(this, HomeScreen.class);
		}
		startActivity(next);
		// Finished so that Back from the next screen does not return to sign-in.
		finish();
	}
}
