/*
 * While the service exists, an observer on the contacts URI and its descendants calls
 * requestContactsSync on every change. That method asks for an expedited manual sync of the
 * contacts authority for each account of the app's account type. The observer is registered in
 * onCreate and unregistered in onDestroy. onBind returns null, so the service only works when
 * started.
 */
package com.evdelia.CRBT;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Watches the phone's contacts while it runs and, on a change, asks a sync of the contacts for the app's account.
 */
public class ContentObserverService extends Service {
	private static final String TAG = "ContentObserverService";

	private ContentObserver contactsObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		// new Handler() binds to the looper of the thread running onCreate, which is the main
		// thread, so onChange is delivered there.
		contactsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "Contacts changed, requesting sync");
				requestContactsSync();
			}
		};
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
	}

	void requestContactsSync() {
		Bundle settingsBundle = new Bundle();
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		// When no account of this type exists, the loop runs zero times and no sync is requested.
		for (Account account : AccountManager.get(this).getAccountsByType(getString(R.string.ACCOUNT_TYPE))) {
			ContentResolver.requestSync(account, "com.android.contacts", settingsBundle);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops a destroyed service from still receiving change callbacks.
		getContentResolver().unregisterContentObserver(contactsObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
