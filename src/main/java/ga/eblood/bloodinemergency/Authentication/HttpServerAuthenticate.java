/*
 * Talks to the server over HTTP. Sign-up and sign-in send URL-encoded form fields and return the
 * "token" from the JSON answer, while getDonors turns the "donors" array into Contact_Model
 * objects. All three go through request, which picks POST or GET, reads the whole body as JSON and
 * throws with the server's "error" text when the status is 400 or above. serverUrl is a mutable
 * static, so changing it redirects every later call.
 */
package ga.eblood.bloodinemergency.Authentication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import ga.eblood.bloodinemergency.Model.Contact_Model;

/**
 * The app's HTTP client of its server: form-encoded requests, JSON answers; a refusal's "error"
 * is thrown as the Exception's message.
 */
public class HttpServerAuthenticate implements ServerAuthenticate {

    /** The server's address. */
    public static String serverUrl = "http://localhost:8080";

    @Override
    public String userSignUp(String name, String email, String mobile, String primary, String secondary,
                             String bloodgroup, Boolean help, String password, String authType) throws Exception {
        // help is a Boolean written out as its text, so the form carries "true" or "false"
        // unencoded; authType is not sent.
        return request("/signup", "name=" + encode(name) + "&email=" + encode(email) + "&mobile=" + encode(mobile)
                + "&primary=" + encode(primary) + "&secondary=" + encode(secondary) + "&blood=" + encode(bloodgroup)
                + "&help=" + help + "&password=" + encode(password)).getString("token");
    }

    @Override
    public String userSignIn(String user, String pass, String authType) throws Exception {
        return request("/signin", "email=" + encode(user) + "&password=" + encode(pass)).getString("token");
    }

    /** Those who ticked help when they registered. */
    public ArrayList<Contact_Model> getDonors() throws Exception {
        // Each element must have id, name, mobile and blood as strings, or getString throws and no
        // list is returned; the list keeps the server's order.
        JSONArray donors = request("/donors", null).getJSONArray("donors");
        ArrayList<Contact_Model> contacts = new ArrayList<>();
        for (int i = 0; i < donors.length(); i++) {
            JSONObject donor = donors.getJSONObject(i);
            contacts.add(new Contact_Model(donor.getString("id"), donor.getString("name"),
                    donor.getString("mobile"), donor.getString("blood")));
        }
        return contacts;
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** POSTs the form, or GETs when there is none. */
    private static JSONObject request(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form as its body; with a
        // null form nothing is written and the request stays a GET.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Error replies are read from the error stream, because getInputStream throws for statuses
        // of 400 and above.
        boolean ok = connection.getResponseCode() < 400;
        // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
        // makes next() throw, and a body that is not JSON makes the JSONObject constructor throw.
        JSONObject answer = new JSONObject(new Scanner(ok ? connection.getInputStream() : connection.getErrorStream(),
                "UTF-8").useDelimiter("\\A").next());
        connection.disconnect();
        if (!ok) {
            throw new Exception(answer.getString("error"));
        }
        return answer;
    }
}
