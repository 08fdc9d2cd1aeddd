/*
 * Holds the process-wide ContactsWrapper that ContactProvider calls. setImpl replaces it, and
 * getImpl returns null until one is installed.
 */
package com.ixrorio.hsp.util.contact;

import android.content.Context;

import java.util.List;

/** How ContactProvider reads the address book. */
public abstract class ContactsWrapper {

    private static ContactsWrapper sImpl;

    public static void setImpl(ContactsWrapper impl) {
        sImpl = impl;
    }

    public static ContactsWrapper getImpl() {
        return sImpl;
    }

    public abstract List<Contact> loadContacts(Context context);
}
