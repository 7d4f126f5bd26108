// Stand-in for the JsonObjectHeadersPostRequest of the android.volley toolbox: a request with
// form-encoded params whose reply must be a JSON object.
package android.volley.toolbox;

import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonObjectHeadersPostRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectHeadersPostRequest(int method, String url, Map<String, String> params,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    /** GET when params is null (the query is in the url), otherwise POST. */
    public JsonObjectHeadersPostRequest(String url, Map<String, String> params,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(params == null ? Method.GET : Method.POST, url, params, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected JSONObject parseResponse(String reply) throws VolleyError {
        if (reply.startsWith("\uFEFF")) {
            reply = reply.substring(1);
        }
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new VolleyError(e);
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
