/*
 * Decides on launch between the login screen and the donor list. On a first launch it forwards to
 * LoginActivity and stops. Otherwise, the first time the API is used, it fetches donors from the
 * server on a worker thread into the local ContactDBHelper store, and the list is always built
 * from that store. A spinner refilters the list by the selected item's text, and tapping a row
 * opens the dialer with that donor's number.
 */
package ga.eblood.bloodinemergency

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import ga.eblood.bloodinemergency.Adapter.Contact_Adapter
import ga.eblood.bloodinemergency.Authentication.AccountGeneral
import ga.eblood.bloodinemergency.Authentication.LoginActivity
import ga.eblood.bloodinemergency.Helper.ContactDBHelper
import ga.eblood.bloodinemergency.Helper.PrefManager
import kotlin.concurrent.thread

/**
 * The launcher: a new user goes to the login screen; a signed-in one gets the donor list, fetched
 * from the server on the first API use and read from the local store after that.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefManager = PrefManager(this)
        if (prefManager.isFirstTimeLaunch) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing and returning before setContentView means no views are built for this
            // launch.
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        val recyclerView = findViewById(R.id.contact_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        val dbHelper = ContactDBHelper(this)

        if (prefManager.isFirstTimeApi) {
            // The network call must stay off the main thread; views are touched only through
            // runOnUiThread.
            thread {
                try {
                    for (contact in AccountGeneral.sServerAuthenticate.getDonors()) {
                        dbHelper.insertContact(contact)
                    }
                    // The flag is cleared only after every donor was inserted, so a failed fetch
                    // is tried again on the next launch.
                    prefManager.setFirstTimeApi(false)
                } catch (e: Exception) {
                    Log.d("EBlood", "Fetching the donors failed: " + e.message)
                }
                // Runs whether or not the fetch worked, so a failure still shows whatever the
                // store already holds.
                runOnUiThread { showContacts(recyclerView, dbHelper) }
            }
        } else {
            showContacts(recyclerView, dbHelper)
        }
    }

    private fun showContacts(recyclerView: RecyclerView, dbHelper: ContactDBHelper) {
        val contacts = dbHelper.readAllUsers()
        // The adapter gets the list and a separate copy of it; ACTION_DIAL opens the dialer with
        // the number filled in but does not place the call.
        val adapter = Contact_Adapter(this, contacts, ArrayList(contacts)) { _, contact, _, _ ->
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.contactNumber)))
        }
        recyclerView.adapter = adapter
        (findViewById(R.id.blood_filter) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Each selection refilters the same adapter by the chosen item's text.
                adapter.filter(parent.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }
}
