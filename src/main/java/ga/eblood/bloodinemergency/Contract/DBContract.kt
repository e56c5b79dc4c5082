/*
 * Names the contact table and its columns, so the schema and the queries use the same strings.
 */
package ga.eblood.bloodinemergency.Contract

import android.provider.BaseColumns

object DBContract {

    /* Nested class that defines the table contents */
    class ContactEntry : BaseColumns {
        companion object {
            val TABLE_NAME = "contact"
            /**
             * The table definition stores this column as TEXT and uses it as the primary key.
             */
            val COLUMN_CONTACT_ID = "id"
            val COLUMN_NAME = "name"
            val COLUMN_NUMBER = "number"
            val COLUMN_BLOOD = "blood"
        }
    }

}
