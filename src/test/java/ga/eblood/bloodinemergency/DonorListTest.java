/*
 * Drives MainActivity under Robolectric against a fresh test server. A first launch goes to the
 * login screen. Later launches fetch the donors once, list them, filter them with the spinner and
 * dial on a tap. A launch after the server has stopped still shows the stored list.
 */
package ga.eblood.bloodinemergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ga.eblood.bloodinemergency.Authentication.AccountGeneral;
import ga.eblood.bloodinemergency.Authentication.LoginActivity;
import ga.eblood.bloodinemergency.Helper.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class DonorListTest {

    @Rule
    public TestServer server = new TestServer();

    private static void register(String email, String mobile, String blood, boolean help) throws Exception {
        // Registers through the HTTP client directly, skipping the sign-up screen; every user gets
        // the password abc1 and a name built from the blood group.
        AccountGeneral.sServerAuthenticate.userSignUp("Donor " + blood, email, mobile, "Pune", "Mumbai", blood, help,
                "abc1", AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS);
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.contact_list);
        // A RecyclerView creates its view holders only after measure and layout, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void choose(MainActivity activity, int bloodGroup) {
        ((Spinner) activity.findViewById(R.id.blood_filter)).setSelection(bloodGroup);
        // Idling the main looper delivers the spinner's selection callback, which refilters the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchOpensTheLoginScreenThenDonorsAreListedFilteredDialledAndKept() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PrefManager still reports a first launch, so MainActivity finishes and starts
        // LoginActivity.
        assertTrue(first.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        register("asha@example.com", "9876543210", "B+", true);
        register("ravi@example.com", "9123456780", "AB+", true);
        register("meena@example.com", "9988776655", "O-", true);
        // Four users register, but one leaves help unticked, so the server lists three donors.
        register("kiran@example.com", "9090909090", "B+", false);
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is set only after the worker thread's fetch hands back to the main thread.
        TestServer.await(() -> list(activity).getAdapter() != null);
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Spinner position 3 leaves one row, the first registered donor, whose number the dial
        // Intent carries; position 0 brings all three back.
        choose(activity, 3);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        choose(activity, 0);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // With the server stopped, a new launch still lists three, because the first API use was
        // already recorded and the list now comes from the local store.
        server.server.stop(0);
        assertEquals(3, list(Robolectric.buildActivity(MainActivity.class).setup().get()).getAdapter().getItemCount());
    }
}
