package ga.eblood.bloodinemergency.Helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import ga.eblood.bloodinemergency.Contract.DBContract
import ga.eblood.bloodinemergency.Model.Contact_Model

class ContactDBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * Raising this runs onUpgrade, which drops every stored contact.
         */
        val DATABASE_VERSION = 1
        val DATABASE_NAME = "Blood.db"

        private val SQL_CREATE_ENTRIES =
                "CREATE TABLE " + DBContract.ContactEntry.TABLE_NAME + " (" +
                        DBContract.ContactEntry.COLUMN_CONTACT_ID + " TEXT PRIMARY KEY," +
                        DBContract.ContactEntry.COLUMN_NAME + " TEXT," +
                        DBContract.ContactEntry.COLUMN_NUMBER + " TEXT," +
                        DBContract.ContactEntry.COLUMN_BLOOD + " TEXT)"

        private val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + DBContract.ContactEntry.TABLE_NAME
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Drops the table and recreates it empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    /**
     * Drops the table itself, not only its rows; readUser and readAllUsers recreate it when their
     * query throws.
     */
    fun delete(){
        val db = this.writableDatabase
        db.execSQL(SQL_DELETE_ENTRIES)
    }


    /**
     * A downgrade wipes the data the same way an upgrade does.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Returns false when insert fails; a duplicate id makes insert return -1 rather than throw.
     */
    @Throws(SQLiteConstraintException::class)
    fun insertContact(contact: Contact_Model): Boolean {
        // Gets the data repository in write mode
        val db = writableDatabase

        // Create a new map of values, where column names are the keys
        val values = ContentValues()
        values.put(DBContract.ContactEntry.COLUMN_CONTACT_ID, contact.contactID)
        values.put(DBContract.ContactEntry.COLUMN_NAME, contact.contactName)
        values.put(DBContract.ContactEntry.COLUMN_NUMBER, contact.contactNumber)
        values.put(DBContract.ContactEntry.COLUMN_BLOOD, contact.bloodGroup)


        // Insert the new row
        return db.insert(DBContract.ContactEntry.TABLE_NAME, null, values) != -1L
    }
    fun updateContact(contact: Contact_Model): Boolean {
        // Gets the data repository in write mode
        val db = writableDatabase

        val where = DBContract.ContactEntry.COLUMN_CONTACT_ID + "=?"

        // Create a new map of values, where column names are the keys
        val values = ContentValues()
        values.put(DBContract.ContactEntry.COLUMN_CONTACT_ID, contact.contactID)
        values.put(DBContract.ContactEntry.COLUMN_NAME, contact.contactName)
        values.put(DBContract.ContactEntry.COLUMN_NUMBER, contact.contactNumber)
        values.put(DBContract.ContactEntry.COLUMN_BLOOD, contact.bloodGroup)

        // Matches on contactID and writes the same value back into the id column.
        db.update(DBContract.ContactEntry.TABLE_NAME, values,where,arrayOf(contact.contactID))
        return true
    }
    @Throws(SQLiteConstraintException::class)
    fun deleteUser(contactid:String): Boolean {
        // Gets the data repository in write mode
        val db = writableDatabase

        // Define 'where' part of query.
        val selection = DBContract.ContactEntry.COLUMN_CONTACT_ID + " LIKE ?"
        // Specify arguments in placeholder order.
        val selectionArgs = arrayOf(contactid)
        // Issue SQL statement.
        db.delete(DBContract.ContactEntry.TABLE_NAME, selection, selectionArgs)

        return true
    }

    fun readUser(userid:String):Contact_Model {
        var contacts: Contact_Model = Contact_Model()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            // The query throws SQLiteException when the table is missing, e.g. after delete(); a
            // statement prepared before the drop throws only on its first read, so that is done here.
            cursor = db.rawQuery("select * from " + DBContract.ContactEntry.TABLE_NAME+ " WHERE " + DBContract.ContactEntry.COLUMN_CONTACT_ID + "=?", arrayOf(userid))
            cursor.moveToFirst()
        } catch (e: SQLiteException) {
            cursor?.close()
            //if table not yet present, create it
            db.execSQL(SQL_CREATE_ENTRIES)
            // Missing table returns an empty Contact_Model, the same as when no row matches.
            return contacts
        }

        var name = ""
        var number = ""
        var blood = ""
        // The loop keeps the last row read; the primary key allows at most one match.
        if (cursor!!.moveToFirst()) {
            while (!cursor.isAfterLast) {
                name = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_NAME))
                number = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_NUMBER))
                blood = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_BLOOD))
                contacts = Contact_Model(userid,name,number,blood)

                cursor.moveToNext()
            }
        }
        cursor.close()
        return contacts

        }
    fun readAllUsers(): ArrayList<Contact_Model> {
        var contacts: ArrayList<Contact_Model> = arrayListOf<Contact_Model>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            // Same missing-table handling as readUser.
            cursor = db.rawQuery("select * from " + DBContract.ContactEntry.TABLE_NAME, null)
            cursor.moveToFirst()
        } catch (e: SQLiteException) {
            cursor?.close()
            //if table not yet present, create it
            db.execSQL(SQL_CREATE_ENTRIES)
            // Missing table yields an empty list, the same as when the table has no rows.
            return ArrayList()
        }


        var name = ""
        var number = ""
        var blood = ""
        var userid = ""
        if (cursor!!.moveToFirst()) {
            while (!cursor.isAfterLast) {
                userid = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_CONTACT_ID))
                name = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_NAME))
                number = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_NUMBER))
                blood = cursor.getString(cursor.getColumnIndex(DBContract.ContactEntry.COLUMN_BLOOD))
                contacts.add(Contact_Model(userid,name,number,blood))

                cursor.moveToNext()
            }
        }
        cursor.close()
        return contacts

        }
    }
