/*
 * Collects email and password and signs in on the server in a background task. On success it saves
 * the account, its password and the returned token in AccountManager, then opens MainActivity. A
 * refused sign-in shows the server's message as a toast and leaves the screen open. The sign-up
 * link starts SignUpActivity for a result, passing the account type.
 */
package ga.eblood.bloodinemergency.Authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import ga.eblood.bloodinemergency.Helper.PrefManager;
import ga.eblood.bloodinemergency.MainActivity;
import ga.eblood.bloodinemergency.R;

/**
 * Signs in on the server and keeps the account, its password and its token in AccountManager.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(v -> submit());
        // Uses request code 1; the account type goes as the "ACCOUNT_TYPE" extra.
        findViewById(R.id.link_signup).setOnClickListener(v -> startActivityForResult(
                new Intent(this, SignUpActivity.class).putExtra("ACCOUNT_TYPE", AccountGeneral.ACCOUNT_TYPE), 1));
    }

    private void submit() {
        // Both fields are trimmed before use, so the password stored with the account is the
        // trimmed one.
        final String userName = ((TextView) findViewById(R.id.input_email)).getText().toString().trim();
        final String userPass = ((TextView) findViewById(R.id.input_password)).getText().toString().trim();

        new AsyncTask<String, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(String... params) {
                Bundle data = new Bundle();
                try {
                    data.putString(AccountManager.KEY_AUTHTOKEN, AccountGeneral.sServerAuthenticate.userSignIn(
                            userName, userPass, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS));
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE);
                } catch (Exception e) {
                    data.putString("ERR_MSG", e.getMessage());
                }
                return data;
            }

            @Override
            protected void onPostExecute(Bundle data) {
                if (data.containsKey("ERR_MSG")) {
                    Toast.makeText(getBaseContext(), data.getString("ERR_MSG"), Toast.LENGTH_SHORT).show();
                } else {
                    finishLogin(data, userPass);
                }
            }
        }.execute();
    }

    private void finishLogin(Bundle data, String password) {
        // The entered email becomes the account name.
        Account account = new Account(data.getString(AccountManager.KEY_ACCOUNT_NAME), AccountGeneral.ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(this);
        // addAccountExplicitly returns false when the account already exists, so its password is
        // overwritten instead; signing in again updates an existing account rather than failing.
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
        accountManager.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS,
                data.getString(AccountManager.KEY_AUTHTOKEN));
        // Handed to the authenticator's response when it started this screen.
        setAccountAuthenticatorResult(data);
        // Clearing the first-launch flag stops MainActivity from sending the user back here.
        new PrefManager(this).setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so Back from the donor list does
        // not return to it.
        finish();
    }
}
