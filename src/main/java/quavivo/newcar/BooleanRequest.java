/*
 * A Volley request that sends a JSON string and turns the plain-text reply into a Boolean for its
 * listener. Volley calls getBody and getBodyContentType when sending, parseNetworkResponse on a
 * worker thread, and deliverResponse on the main thread with the parsed value.
 */
package quavivo.newcar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Sends a JSON string body; the server's reply is the plain text true or false.
 */
public class BooleanRequest extends Request<Boolean> {

    private final Response.Listener<Boolean> mListener;
    private final String mRequestBody;

    public BooleanRequest(int method, String url, String requestBody, Response.Listener<Boolean> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header; if the platform lacks the named
            // charset, the platform default is used.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        // Boolean.valueOf gives true only for true in any case, so any other text, e.g. ok or an
        // empty body, becomes false rather than an error.
        return Response.success(Boolean.valueOf(body.trim()), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends a request with no body.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
