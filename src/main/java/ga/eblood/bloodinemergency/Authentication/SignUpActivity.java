/*
 * Collects a new user's registration details, checks them against per-field rules, and submits
 * them to the server off the UI thread. onCreate sets up the validation rules and two buttons; the
 * sign-up button calls createAccount, which checks the rules and the blood-group spinner before
 * starting an AsyncTask. The task reads every input when it is created, calls the shared server
 * authenticator in the background, and puts any error message into a result Intent. onPostExecute
 * dismisses the progress dialog and either reports a network problem or error, or sets RESULT_OK
 * and finishes.
 */
package ga.eblood.bloodinemergency.Authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import ga.eblood.bloodinemergency.R;

public class SignUpActivity extends Activity {
    private EditText editTextEmail;
    private EditText editTextName;
    private EditText editTextMobile;
    private EditText editTextPassword;
    private EditText editTextRePassword;
    private EditText editTextprimary;
    private EditText editTextsecondary;
    private Spinner bloodSelection;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Read from the launching Intent's ACCOUNT_TYPE extra in onCreate; null if the caller supplied
     * none.
     */
    private String mAccountType;

    /**
     * One dialog reused across attempts: it is shown before the task starts and dismissed in every
     * branch of onPostExecute.
     */
    ProgressDialog progress;
    private AwesomeValidation awesomeValidation;
    private AwesomeValidation awesomeValidation1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountType = getIntent().getStringExtra("ACCOUNT_TYPE");
        setContentView(R.layout.activity_signup);
        progress = new ProgressDialog(this);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        editTextName=findViewById(R.id.input_name);
        editTextEmail = findViewById(R.id.input_email);
        editTextMobile = findViewById(R.id.input_phone);
        editTextprimary = findViewById(R.id.input_primary_place);
        editTextsecondary = findViewById(R.id.input_secondary_place);
        editTextPassword = findViewById(R.id.input_password);
        editTextRePassword = findViewById(R.id.input_rpassword);
        bloodSelection = findViewById(R.id.blood_list);





        // The name pattern needs at least one whitespace-separated group before the last group, so
        // input with no whitespace, such as a single word, fails.
        awesomeValidation.addValidation(this, R.id.input_name, "^([A-z\\'\\.-\u1d9c]*(\\s))+[A-z\\'\\.-\u1d9c]*$", R.string.nameerror);
        awesomeValidation.addValidation(this, R.id.input_email, Patterns.EMAIL_ADDRESS, R.string.emailerror);
        // Ten digits whose first two are 2 to 9: 9876543210 passes, while 1234567890 fails on its
        // first digit.
        awesomeValidation.addValidation(this, R.id.input_phone, "^[2-9]{2}[0-9]{8}$", R.string.mobileerror);
        // Both place fields only need at least one non-whitespace character, so an entry of only
        // spaces fails.
        awesomeValidation.addValidation(this, R.id.input_primary_place, "^(?=\\s*\\S).*$", R.string.primaryerror);
        awesomeValidation.addValidation(this, R.id.input_secondary_place, "^(?=\\s*\\S).*$", R.string.secondaryerror);
        // The password must be 4 to 12 characters with at least one digit: abc1 passes, abcd
        // fails.
        awesomeValidation.addValidation(this, R.id.input_password, "^(?=.*\\d).{4,12}$", R.string.passworderror);
        // The retyped password must equal the text of the password field.
        awesomeValidation.addValidation(this, R.id.input_rpassword, R.id.input_password, R.string.passwordreerror);



        findViewById(R.id.link_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // cancel
                setResult(RESULT_CANCELED);

                finish();
            }
        });

        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createAccount();
            }
        });
    }

    /**
     * Account creation process. If the validation passes and a blood group is selected, the user
     * is registered on the server. Else the proper error message is shown.
     *
     */
    private void createAccount() {
        Log.d("vale",bloodSelection.getSelectedItem().toString());

        if(awesomeValidation.validate()) {
            // The spinner is not covered by the validation rules, so its placeholder entry is
            // treated as no selection and blocks submission with a toast.
            if(bloodSelection.getSelectedItem().toString().trim().equals("Select Blood Group")){
                Toast.makeText(this,"Select Blood Group",Toast.LENGTH_SHORT).show();
            }
            else {
                progress.setMessage("Registering");
                progress.show();
                // Register the user on the server in the background
                new AsyncTask<String, Void, Intent>() {
                    // These field initializers run on the UI thread when the task is built, so
                    // doInBackground works on values captured at click time and never reads views.
                    String name = ((TextView) findViewById(R.id.input_name))
                            .getText().toString().trim();
                    String accountName = ((TextView) findViewById(R.id.input_email))
                            .getText().toString().trim();
                    String accountPassword = ((TextView) findViewById(R.id.input_password))
                            .getText().toString().trim();
                    String phone = ((TextView) findViewById(R.id.input_phone))
                            .getText().toString().trim();
                    String primary = ((TextView) findViewById(R.id.input_primary_place))
                            .getText().toString().trim();
                    String secondary = ((TextView) findViewById(R.id.input_secondary_place))
                            .getText().toString().trim();
                    String blood = ((Spinner) findViewById(R.id.blood_list)).getSelectedItem().toString().trim();
                    boolean help = ((CheckBox) findViewById(R.id.help)).isChecked();

                    @Override
                    protected Intent doInBackground(String... params) {
                        Log.d("EBlood", SignUpActivity.this.TAG + "> Started authenticating");

                        Bundle data = new Bundle();
                        String authtoken = null;
                        try {
                            // The shared authenticator held in AccountGeneral performs sign-up,
                            // with the literal Full access passed as the auth type.
                            authtoken = AccountGeneral.sServerAuthenticate.userSignUp(name, accountName,phone,primary,secondary,blood,help,
                                    accountPassword, "Full access");

                            Log.d(" success Registration ", authtoken);



                        } catch (Exception e) {

                            // Any failure becomes an ERR_MSG extra, and onPostExecute decides
                            // success by whether that key is present, not by the token.
                            data.putString("ERR_MSG", e.getMessage());
                        }

                        // Only error data goes into the result; a successful token is logged but
                        // not added to the Intent.
                        final Intent res = new Intent();
                        res.putExtras(data);
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Intent intent) {
                        // Connectivity is checked only after the background call returns; when
                        // offline, the network toast is shown whatever the Intent holds.
                        if (isOnline()) {
                            if (intent.hasExtra("ERR_MSG")) {
                                progress.dismiss();
                                Toast.makeText(getBaseContext(), intent.getStringExtra("ERR_MSG"), Toast.LENGTH_SHORT).show();
                            } else {
                                progress.dismiss();
                                Toast.makeText(getBaseContext(), "Please login to continue", Toast.LENGTH_SHORT).show();
                                // On success the caller gets RESULT_OK with an Intent that has no
                                // extras, and the screen closes so the user can log in.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            progress.dismiss();
                            Toast.makeText(getBaseContext(), "Please check network", Toast.LENGTH_SHORT).show();

                        }
                    }
                }.execute();
            }

        }
    }

    /**
     * Returns false when there is no active network; otherwise true only if that network is
     * connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onBackPressed() {
        // A back press reports RESULT_CANCELED, as the login link does, before the default handler
        // finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

}
