// Stand-in for Volley's VolleyError: the failure handed to Response.ErrorListener.
package android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
