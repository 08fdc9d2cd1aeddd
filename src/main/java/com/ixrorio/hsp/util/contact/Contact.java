/*
 * Immutable pair of a display name and a phone number, each set once in the constructor; either
 * one may be null.
 */
package com.ixrorio.hsp.util.contact;

/** One address book entry. */
public class Contact {

    private final String mName;
    private final String mPhoneNum;

    public Contact(String name, String phoneNum) {
        mName = name;
        mPhoneNum = phoneNum;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }
}
