/*
 * Queries the phone-number rows of the Android contacts provider, sorted by display name, and
 * turns each row into a Contact.
 */
package com.ixrorio.hsp.util.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** Reads names and phone numbers from ContactsContract (READ_CONTACTS). */
public class ContactsWrapperImpl extends ContactsWrapper {

    public ContactsWrapperImpl() {
    }

    /** One Contact per phone number; null when the address book cannot be read. */
    @Override
    public List<Contact> loadContacts(Context context) {
        // The projection puts the display name in column 0 and the number in column 1, which the
        // loop reads by index. A person with two numbers yields two rows and so two Contacts.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor == null) {
            return null;
        }
        List<Contact> contacts = new ArrayList<Contact>();
        try {
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return contacts;
    }
}
