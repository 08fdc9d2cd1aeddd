package com.ixrorio.hsp.util.contact;

import com.ixrorio.hsp.HSPResult;

import java.util.List;

public class ContactProvider {

    public interface LoadContactsCB {
        void onLoadContacts(List<Contact> contacts, HSPResult result);
    }

    /** Loads every contact off the UI thread; null list and an error result on failure. */
    public static void loadAllContacts(LoadContactsCB callback) {
        // open: issue 7
    }
}
