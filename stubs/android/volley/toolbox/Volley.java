// Stand-in for Volley's toolbox.Volley: makes a RequestQueue.
package android.volley.toolbox;

import android.content.Context;
import android.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
