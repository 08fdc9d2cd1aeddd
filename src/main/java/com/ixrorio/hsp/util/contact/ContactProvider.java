/*
 * Runs the contact read on the SDK thread pool and hands the outcome back on the UI thread. The
 * background task asks the installed ContactsWrapper for the list and turns it into a success or
 * error HSPResult under the CONTACTSERVICE domain. It then posts one callback that carries both,
 * whether the read succeeded, returned null or threw.
 */
package com.ixrorio.hsp.util.contact;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;

public class ContactProvider {

    private static final String TAG = "ContactProvider";

    public interface LoadContactsCB {
        void onLoadContacts(List<Contact> contacts, HSPResult result);
    }

    /** Loads every contact off the UI thread; null list and an error result on failure. The answer comes on the UI thread. */
    public static void loadAllContacts(final LoadContactsCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                List<Contact> contacts = null;
                HSPResult result;
                try {
                    // If ContactsWrapper.setImpl was never called, getImpl returns null and this
                    // line throws; the catch then turns that into an error result with code 1.
                    contacts = ContactsWrapper.getImpl().loadContacts(ResourceUtil.getContext());
                    result = contacts != null ? HSPResult.getSuccessResult("CONTACTSERVICE")
                            : HSPResult.getResult("CONTACTSERVICE", 1, "the address book cannot be read");
                } catch (Exception e) {
                    Log.e(TAG, "loadAllContacts", e);
                    result = HSPResult.getResult("CONTACTSERVICE", 1, e.toString());
                }
                // The anonymous Runnable can capture only effectively final variables, and
                // contacts and result are assigned more than once above, so they are copied into
                // final locals here.
                final List<Contact> loaded = contacts;
                final HSPResult answer = result;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadContacts(loaded, answer);
                    }
                });
            }
        });
    }
}
