package com.ixrorio.hsp.util.contact;

import android.content.Context;

import java.util.List;

/** Reads names and phone numbers from ContactsContract. */
public class ContactsWrapperImpl extends ContactsWrapper {

    public ContactsWrapperImpl() {
    }

    @Override
    public List<Contact> loadContacts(Context context) {
        // open: issue 7
        return null;
    }
}
