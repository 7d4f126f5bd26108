// Stand-in for the RequestManager of the android.http request library: multipart/form-data POSTs of a
// RequestMap, answered through RequestListener on the main thread.
package android.http;

import android.util.Log;

import java.util.UUID;

public class RequestManager {

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** onRequest is called here, on the caller's thread; onSuccess or onError later on the main thread. */
    public LoadControler post(final String url, final RequestMap params, final RequestListener listener, final int actionId) {
        listener.onRequest();
        ApiHost.inBackground(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error = null;
                try {
                    String boundary = "----RequestMap" + UUID.randomUUID().toString().replace("-", "");
                    byte[] body = (params != null ? params : new RequestMap()).toMultipart(boundary);
                    reply = ApiHost.send(url, "POST", "multipart/form-data; boundary=" + boundary, body);
                } catch (Exception e) {
                    Log.w("RequestManager", url + ": " + e);
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String response = reply;
                final String errorMsg = error;
                ApiHost.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMsg == null) {
                            listener.onSuccess(response, url, actionId);
                        } else {
                            listener.onError(errorMsg, url, actionId);
                        }
                    }
                });
            }
        });
        return new LoadControler();
    }
}
