// Stand-in for Umeng feedback's UserInfo: the contact details sent with feedback.
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private Map<String, String> contact = new HashMap<String, String>();

    /** Never null; the map itself, so changes to it stay in this UserInfo. */
    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact != null ? contact : new HashMap<String, String>();
    }
}
