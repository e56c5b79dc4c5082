/*
 * Runs the account flow under Robolectric against the HTTP server that the TestServer rule starts
 * fresh for each test, so no users carry over between tests. Tests drive the real screens by
 * typing into fields and clicking buttons, then wait in TestServer.await for the background work
 * to finish. The authenticator is reached through its bound service, and a response stub captures
 * its answers in the answer field.
 */
package ga.eblood.bloodinemergency.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ga.eblood.bloodinemergency.Authentication.AccountGeneral.ACCOUNT_TYPE;
import static ga.eblood.bloodinemergency.Authentication.AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ga.eblood.bloodinemergency.MainActivity;
import ga.eblood.bloodinemergency.R;
import ga.eblood.bloodinemergency.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public TestServer server = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountManager am = AccountManager.get(context);
    /**
     * The account that signIn creates, since both use the same email.
     */
    private final Account account = new Account("asha@example.com", ACCOUNT_TYPE);
    private Bundle answer;
    /**
     * The callback side of the authenticator; onResult keeps the last Bundle in answer for the
     * helpers to inspect.
     */
    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        public void onResult(Bundle value) {
            answer = value;
        }

        public void onRequestContinued() {
        }

        public void onError(int errorCode, String errorMessage) {
        }
    };

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SignUpActivity open() {
        // setup() runs the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /** Fills the sign-up form as Asha and sends it. */
    private static SignUpActivity signUp(String phone, int bloodGroup) {
        // Every field is filled with the same email and the password "abc1", the confirmation
        // matching it, and help is ticked; only phone and the blood spinner position vary, so a
        // test can fail validation on purpose.
        SignUpActivity activity = open();
        type(activity, R.id.input_name, "Asha Rao");
        type(activity, R.id.input_email, "asha@example.com");
        type(activity, R.id.input_phone, phone);
        type(activity, R.id.input_primary_place, "Pune");
        type(activity, R.id.input_secondary_place, "Mumbai");
        type(activity, R.id.input_password, "abc1");
        type(activity, R.id.input_rpassword, "abc1");
        ((Spinner) activity.findViewById(R.id.blood_list)).setSelection(bloodGroup);
        ((CheckBox) activity.findViewById(R.id.help)).setChecked(true);
        activity.findViewById(R.id.btn_signup).performClick();
        return activity;
    }

    private static LoginActivity signIn(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.input_email, "asha@example.com");
        type(activity, R.id.input_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static void toasted(String text) throws Exception {
        // Fails with "timed out" if the latest toast does not have exactly this text within
        // await's 500 rounds of 20 ms.
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersFromTheLoginScreenThenSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        // The sign-up link must carry the account type to SignUpActivity.
        assertEquals(ACCOUNT_TYPE,
                shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra("ACCOUNT_TYPE"));

        // Spinner position 3 is accepted; the refusals test shows position 0 is not.
        SignUpActivity registered = signUp("9876543210", 3);
        TestServer.await(registered::isFinishing);
        assertEquals("Please login to continue", ShadowToast.getTextOfLatestToast());
        // A successful sign-up finishes with RESULT_OK and a toast asking the user to log in.
        assertEquals(Activity.RESULT_OK, shadowOf(registered).getResultCode());

        LoginActivity signedIn = signIn("abc1");
        TestServer.await(signedIn::isFinishing);
        // The first account of the type must be the one signIn used, keep the typed password and
        // hold a non-empty token.
        assertEquals(account, am.getAccountsByType(ACCOUNT_TYPE)[0]);
        assertEquals("abc1", am.getPassword(account));
        assertFalse(am.peekAuthToken(account, AUTHTOKEN_TYPE_FULL_ACCESS).isEmpty());
        assertEquals(MainActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRefusalsAreShown() throws Exception {
        SignUpActivity shortPhone = signUp("98765", 3);
        // A five-digit phone number fails its check, shown as an error on the field itself.
        assertEquals(context.getString(R.string.mobileerror),
                ((EditText) shortPhone.findViewById(R.id.input_phone)).getError().toString());
        signUp("9876543210", 0);
        assertEquals("Select Blood Group", ShadowToast.getTextOfLatestToast());
        // Spinner position 0 is refused before any request is sent: the server's donor list is
        // still empty.
        assertTrue(AccountGeneral.sServerAuthenticate.getDonors().isEmpty());

        // The first complete sign-up succeeds; the second with the same email gets the server's
        // 409 message, and the screen stays open.
        TestServer.await(signUp("9876543210", 3)::isFinishing);
        SignUpActivity again = signUp("9876543210", 3);
        toasted("A user with this email already exists");
        assertFalse(again.isFinishing());

        // With no active network the screen shows a message and stays open.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignUpActivity offline = signUp("9876543210", 3);
        toasted("Please check network");
        assertFalse(offline.isFinishing());
    }

    @Test
    public void loginLinkAndBackCancelSignUp() {
        SignUpActivity linked = open();
        linked.findViewById(R.id.link_login).performClick();
        SignUpActivity back = open();
        back.onBackPressed();
        // Both ways of leaving, the login link and Back, must finish with RESULT_CANCELED.
        for (SignUpActivity activity : new SignUpActivity[] {linked, back}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    /** Binds the service as AccountManager does. */
    private IAccountAuthenticator authenticator() {
        // The permission is granted first, then the binder from onBind is wrapped by asInterface,
        // so calls go through the IAccountAuthenticator interface.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(BloodAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private String loginScreen() {
        // The Intent inside answer names the screen the authenticator asked for.
        return ((Intent) answer.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName();
    }

    private String authToken() throws Exception {
        authenticator().getAuthToken(response, account, AUTHTOKEN_TYPE_FULL_ACCESS, new Bundle());
        // Reads the token from answer, so it returns null when the authenticator asked for the
        // login screen instead.
        return answer.getString(AccountManager.KEY_AUTHTOKEN);
    }

    @Test
    public void authenticatorAddsAccountsThroughTheLoginScreen() throws Exception {
        authenticator().addAccount(response, ACCOUNT_TYPE, AUTHTOKEN_TYPE_FULL_ACCESS,
                null, new Bundle());
        assertEquals(LoginActivity.class.getName(), loginScreen());
    }

    @Test
    public void getAuthTokenGivesTheStoredTokenElseSignsInElseAsksForTheLoginScreen() throws Exception {
        // The server must know the account with password abc1 before the authenticator can sign in
        // with it.
        TestServer.await(signUp("9876543210", 3)::isFinishing);
        am.addAccountExplicitly(account, "abc1", null);
        am.setAuthToken(account, AUTHTOKEN_TYPE_FULL_ACCESS, "stored");
        // A cached token is returned as it is; after invalidation the authenticator signs in with
        // the stored password and returns a new one.
        assertEquals("stored", authToken());
        am.invalidateAuthToken(ACCOUNT_TYPE, "stored");
        assertNotEquals("stored", authToken());
        assertEquals(account.name, answer.getString(AccountManager.KEY_ACCOUNT_NAME));

        // With a wrong stored password the server refuses, so the authenticator asks for the login
        // screen; that screen shows the refusal itself and stays open.
        am.setPassword(account, "wrong1");
        authToken();
        assertEquals(LoginActivity.class.getName(), loginScreen());
        LoginActivity activity = signIn("wrong1");
        toasted("Invalid email or password");
        assertFalse(activity.isFinishing());
    }
}
