// Stand-in for Umeng feedback's Reply: one message of the conversation; status is "sent" once sent.
package com.umeng.fb.model;

public class Reply {

    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String status;

    public Reply(String content, String status) {
        this.content = content;
        this.status = status;
    }
}
