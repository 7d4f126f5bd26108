// Stand-in for Volley's RequestQueue: each added request is sent on a thread of its own and its
// listener is called on the main thread.
package android.volley;

import android.http.ApiHost;
import android.util.Log;

public class RequestQueue {

    public <T> Request<T> add(final Request<T> request) {
        // One new thread per request, straight to the network, unlike Volley, whose queue
        // dispatches through a cache thread and a fixed pool of network threads.
        ApiHost.inBackground(new Runnable() {
            @Override
            public void run() {
                T result = null;
                VolleyError error = null;
                try {
                    boolean post = request.getMethod() == Request.Method.POST;
                    String reply = ApiHost.send(request.getUrl(), post ? "POST" : "GET",
                            request.getBodyContentType(), post ? request.getBody() : null);
                    result = request.parseResponse(reply);
                } catch (VolleyError e) {
                    error = e;
                } catch (Exception e) {
                    error = new VolleyError(e);
                }
                if (error != null) {
                    Log.w("Volley", request.getUrl() + ": " + error);
                }
                final T response = result;
                final VolleyError failure = error;
                ApiHost.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            request.deliverResponse(response);
                        } else {
                            request.deliverError(failure);
                        }
                    }
                });
            }
        });
        return request;
    }
}
