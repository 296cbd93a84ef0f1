/*
 * After login, shows the number passed in the launching intent and starts ContentObserverService,
 * which runs for the activity's lifetime. It then adds an app account through AccountManager. When
 * that account is new and the intent carries extras, it turns on contacts syncing for the account
 * and reports the account name and type back through the authenticator response found in those
 * extras. If the account already existed, it only requests a one-off contacts sync. onDestroy
 * stops the service again.
 */
package com.evdelia.CRBT;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class LoggedIn extends Activity {
	private static String TAG = "TAG";
	/**
	 * Used as the password for the account added below.
	 */
	public static String pass = "pass";

	Account account;
	TextView tv2;
	Intent intent;
	Bundle params = new Bundle();
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logged_in);
		tv2 = (TextView) findViewById(R.id.textView2);
		intent = getIntent();
		number = intent.getExtras().getString("number");
		tv2.setText(number);

		try {
			Log.d(TAG, "Inside try statement of startService");
			startService(new Intent(this, ContentObserverService.class));
			Log.d(TAG, "Service started");
		} catch (Exception e) {
			Log.d(TAG, "Inside catch statement of startService");
			e.printStackTrace();
		}

		// Account creation
		Log.d(TAG, "Proceeding for Account Creation");
		account = new Account("Contacts Demo", getString(R.string.ACCOUNT_TYPE));
		AccountManager am = AccountManager.get(this);
		// False when the account already exists or cannot be added, which selects the sync-only
		// branch below.
		boolean accountCreated = am.addAccountExplicitly(account, pass, null);
		Log.d(TAG, "After attempting Account creation");

		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Log.d(TAG, "Extras are : " + extras.toString());
			if (accountCreated) {
				Log.d(TAG, "Account created---checked");
				AccountAuthenticatorResponse response = extras
						.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
				Log.d(TAG, "After AccountAuthenticatorResponse");
				Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, number);
				Log.d(TAG, "After putting Account name in Account manager");
				result.putString(AccountManager.KEY_ACCOUNT_TYPE,
						getString(R.string.ACCOUNT_TYPE));
				Log.d(TAG, "After putting Account Type in Account manager");
				try {
					params = new Bundle();
					params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,
							false);
					params.putBoolean(
							ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
					params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);

					Bundle settingsBundle = new Bundle();
					settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,
							true);
					settingsBundle.putBoolean(
							ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

					// Turn on periodic syncing
					ContentResolver
							.setIsSyncable(account, "com.android.contacts", 1);
					// The poll interval is in seconds, so contacts sync for this account roughly
					// every 50 minutes.
					ContentResolver.addPeriodicSync(account,
							"com.android.contacts", Bundle.EMPTY, 3000L);
					ContentResolver.setSyncAutomatically(account,
							"com.android.contacts", true);
					ContentResolver.requestSync(account, "com.android.contacts",
							settingsBundle);
					Log.d(TAG, "After try statement");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Hands the account name, which is the phone number, and the account type back
					// to whoever started the add-account flow.
					response.onResult(result);
					Log.d(TAG, "After response.onResult");
				} catch (Exception e) {
					Log.d(TAG, "In exception");
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "Account not created");
				try {
					// The field still holds its initial empty Bundle here, because only the
					// new-account branch replaces it.
					ContentResolver.requestSync(account, "com.android.contacts",
							params);
					Log.d(TAG, "After requesting sync");
				} catch (Exception e) {
					Log.d(TAG, "In Exception");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopService(new Intent(this, ContentObserverService.class));
		super.onDestroy();
	}
}
