/*
 * Runs a bound Android service that gives the system AccountManager an account authenticator.
 * onBind hands out the binder of one authenticator, created on first use and kept in a static
 * field so that later bindings reuse it. Of the authenticator's callbacks, only addAccount does
 * work: it answers with an intent that opens MainActivity with a login action and carries the
 * request's response object. Every other callback logs and returns null.
 */
package com.evdelia.CRBT;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AccountAuthenticatorService extends Service {
    private static final String TAG = "AccountAuthenticatorSer";

    /**
     * Static, so every instance of the service shares one authenticator; getAuthenticator fills it
     * on first demand.
     */
    private static AccountAuthenticatorImpl sAccountAuthenticator = null;


    /**
     * Instantiate the AbstractAccountAuthenticator subclass and return its IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Stays null unless the action is the authenticator intent, so a bind with any other
        // action gets no binder.
        IBinder ret = null;

        Log.d(TAG, "inside onBind");
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        Log.d(TAG, "inside intent.getAction in onBind");
        return ret;
    }

    private AccountAuthenticatorImpl getAuthenticator() {
        if (sAccountAuthenticator == null)
            sAccountAuthenticator = new AccountAuthenticatorImpl(this);
        Log.d(TAG, "inside AccountAuthenticatorImpl method getAuthenticator");
        return sAccountAuthenticator;
    }


    private static class AccountAuthenticatorImpl extends AbstractAccountAuthenticator {

        private Context mContext;

        public AccountAuthenticatorImpl(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            final Bundle reply = new Bundle();
            Log.d(TAG, "inside addAccount");

            // Returning a bundle that holds KEY_INTENT tells AccountManager to start this activity
            // instead of treating the account as added. The response is put in the extras so the
            // activity can finish the request through it.
            final Intent i = new Intent(mContext, MainActivity.class);
            i.setAction("com.example.CRBT.sync.LOGIN");
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            reply.putParcelable(AccountManager.KEY_INTENT, i);
            Log.d(TAG, "reply in addAccount : " + reply.toString());
            return reply;
        }

        /**
         * This and each callback below it only log and return null.
         */
        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            Log.d(TAG, "inside confirmCredentials");
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            Log.d(TAG, "inside editProperties");
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            Log.d(TAG, "inside getAuthToken");
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            Log.d(TAG, "inside getAuthTokenLabel");
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            Log.d(TAG, "inside hasFeatures");
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Log.d(TAG, "inside updateCredentials");
            return null;
        }
    }
}
