package us.jalrinor.library.core.fetch.delegate;

import com.android.volley.VolleyError;

/**
 * Low-level callback for a forgot-password request; the raw response is passed up unparsed.
 */
public interface ITPConnectionForgotPassword {
    /** Connection indication that the Volley queue has received the response from the server
     * @param result the server response
     */
    public void getResult(Object result);

    /** Connection indication that the Volley queue has received an error.
     * @param error Volley error
     */
    public void errorOccured(VolleyError error);

}
