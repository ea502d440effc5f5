/*
 * Builds a multipart/form-data upload of a single file, sent in the part named "photo", and hands
 * the reply, parsed as a JSON object, to the listener. Volley asks getBodyContentType and getBody
 * when it sends the request, then parses the reply in parseNetworkResponse and passes it on
 * through deliverResponse. The header and the body must name the same boundary, so both read the
 * one boundary field.
 */
package us.jalrinor.library.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends one file as a multipart/form-data body, in the part named "photo", and parses the reply as
 * a JSON object.
 */
class MultiPartRequest extends Request<JSONObject> {
    /**
     * Made once per request from the current time, so the header and every delimiter in the body
     * use the same value.
     */
    private final String boundary = "Boundary-" + System.currentTimeMillis();
    private final File file;
    private final Response.Listener<JSONObject> listener;

    MultiPartRequest(int method, String url, File file, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.file = file;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        // Guessed from the file name's extension, so "photo.png" gives "image/png"; a name with no
        // known extension gives null, and the part then falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[8192];
            // Copies the file in chunks of up to 8192 bytes until read returns -1 at the end of
            // the file.
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // The CRLF ends the file data, and the trailing "--" marks the last part.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            VolleyLog.wtf("Unable to read %s for the multipart body", file);
            // The partly written body is dropped, and null is returned in its place.
            return null;
        }
        return body.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, or utf-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including a reply that is not a JSON object, becomes a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
