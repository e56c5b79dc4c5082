/*
 * Acts as the account authenticator for ACCOUNT_TYPE. AccountManager calls in to add an account or
 * fetch a token, and each answer is either a finished Bundle or a Bundle carrying an Intent for
 * LoginActivity. That screen saves the account, password and token, so later token requests can be
 * answered here without it. A token comes from AccountManager's cache first, then from signing in
 * on the server with the saved password.
 */
package ga.eblood.bloodinemergency.Authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Adds accounts through the login screen and hands out their auth tokens.
 */
public class BloodAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The caller's context, used to reach AccountManager and to build the login Intent.
     */
    private final Context mContext;

    public BloodAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Every new account goes through the login screen; the requested type, features and
        // options are not looked at.
        return loginScreen(response);
    }

    /** The stored token, else one signed in with the stored password, else the login screen. */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // Example: with a saved password and an invalidated token, peekAuthToken yields nothing,
        // so the server sign-in runs and its fresh token is returned; if that sign-in throws
        // (wrong password, no network) the caller gets the login screen instead.
        AccountManager am = AccountManager.get(mContext);
        String authToken = am.peekAuthToken(account, authTokenType);
        String password = am.getPassword(account);
        // A cached token wins; only when it is empty and a password is kept does the method go to
        // the server, which blocks the calling thread on HTTP.
        if (TextUtils.isEmpty(authToken) && password != null) {
            try {
                authToken = AccountGeneral.sServerAuthenticate.userSignIn(account.name, password, authTokenType);
            } catch (Exception e) {
                return loginScreen(response);
            }
        }
        // Reached with no cached token and no password, or with a server answer whose token is
        // empty.
        if (TextUtils.isEmpty(authToken)) {
            return loginScreen(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    /**
     * The response travels in the Intent so that LoginActivity, an AccountAuthenticatorActivity,
     * can hand its result back to whoever asked AccountManager.
     */
    private Bundle loginScreen(AccountAuthenticatorResponse response) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, LoginActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response));
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
