// Stand-in for Umeng feedback's FeedbackAgent: the user's contact details and one conversation, both
// kept in the app's own preferences file umeng_feedback.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

public class FeedbackAgent {

    private static final String PREFS_NAME = "umeng_feedback";

    private final SharedPreferences prefs;
    private UserInfo userInfo;
    private Conversation conversation;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public synchronized Conversation getDefaultConversation() {
        if (conversation == null) {
            conversation = new Conversation(prefs);
        }
        return conversation;
    }

    /** Stores the contact details set last; may run off the main thread. */
    public boolean updateUserInfo() {
        if (userInfo == null) {
            return false;
        }
        String contact = new JSONObject(userInfo.getContact()).toString();
        prefs.edit().putString("user_contact", contact).apply();
        Log.d("FeedbackAgent", "user info " + contact);
        return true;
    }
}
