/*
 * Checks two local parts without a server. The first is ContactDBHelper's insert, read, update and
 * delete of single contacts, plus deleting the whole store. The second is Contact_Adapter's
 * placeholder text for a contact whose fields are empty.
 */
package ga.eblood.bloodinemergency;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ga.eblood.bloodinemergency.Adapter.Contact_Adapter;
import ga.eblood.bloodinemergency.Helper.ContactDBHelper;
import ga.eblood.bloodinemergency.Model.Contact_Model;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LocalContactsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contactStoreKeepsUpdatesAndDeletesContacts() {
        ContactDBHelper db = new ContactDBHelper(context);
        Contact_Model asha = new Contact_Model("1", "Asha Rao", "9876543210", "B+");
        Contact_Model ravi = new Contact_Model("2", "Ravi Kumar", "9123456780", "AB+");
        db.insertContact(asha);
        db.insertContact(ravi);
        // readAllUsers returns the contacts in insertion order, equal by value to those inserted.
        assertEquals(Arrays.asList(asha, ravi), db.readAllUsers());
        asha.setContactNumber("9000000001");
        // Updating by id replaces the stored number; deleteUser then removes only the contact with
        // id 2.
        db.updateContact(asha);
        assertEquals(asha, db.readUser("1"));
        db.deleteUser("2");
        assertEquals(Collections.singletonList(asha), db.readAllUsers());

        // After delete() the store is empty: a missing id reads back as an empty Contact_Model
        // rather than null, and inserting works again afterwards.
        db.delete();
        assertEquals(new Contact_Model(), db.readUser("1"));
        assertEquals(Collections.emptyList(), db.readAllUsers());
        db.insertContact(ravi);
        assertEquals(ravi, db.readUser("2"));
    }

    @Test
    public void adapterShowsPlaceholdersForEmptyFields() {
        ArrayList<Contact_Model> contacts = new ArrayList<>(Collections.singletonList(new Contact_Model()));
        Contact_Adapter adapter = new Contact_Adapter(context, contacts, new ArrayList<>(contacts),
                (view, contact, position, type) -> Unit.INSTANCE);
        // A plain FrameLayout as parent is enough to create the holder and bind position 0.
        Contact_Adapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        // A blank contact shows placeholders: the name and number get their own text, and the
        // blood field shows "No".
        assertEquals("No Name", holder.getContactName().getText().toString());
        assertEquals("No Contact Number", holder.getContactNumber().getText().toString());
        assertEquals("No", holder.getContactBlood().getText().toString());
    }
}
