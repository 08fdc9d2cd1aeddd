/*
 * Mutable bean that holds one address book entry's name and phone number, filled through setters.
 * Both fields start null, and toString prints them for logging.
 */
package com.ixrorio.hsp.util.contact;

/** An address book entry as HSPUtil.queryAddressBookInfos hands it to the game. */
public class AddressBookPersonalInfo {

    private String mName;
    private String mPhoneNo;

    public AddressBookPersonalInfo() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }

    @Override
    public String toString() {
        return "AddressBookPersonalInfo [name=" + mName + ", phoneNo=" + mPhoneNo + "]";
    }
}
