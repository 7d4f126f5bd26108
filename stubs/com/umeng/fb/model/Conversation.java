// Stand-in for Umeng feedback's Conversation: the user's messages, kept on the device; sync marks the
// unsent ones sent and reports them on the main thread (there is no feedback service behind it).
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String KEY_REPLIES = "conversation";

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.optString("content"), item.optString("status")));
            }
        } catch (JSONException e) {
            Log.w("Conversation", "stored conversation unreadable", e);
        }
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, Reply.STATUS_NOT_SENT));
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : replies) {
                if (!Reply.STATUS_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENT;
                    sent.add(reply);
                }
            }
            save();
        }
        Log.d("Conversation", "sync: " + sent.size() + " sent");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                // onReceiveDevReply always gets an empty list in this stub, whereas Umeng's
                // service would hand it the developer's replies fetched from its server.
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("status", reply.status));
            }
        } catch (JSONException e) {
            Log.w("Conversation", "reply not stored", e);
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
