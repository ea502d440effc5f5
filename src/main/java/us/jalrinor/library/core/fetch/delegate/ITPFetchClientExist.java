package us.jalrinor.library.core.fetch.delegate;

import com.android.volley.VolleyError;

/**
 * Callback for checking whether a client exists; the server answer is reduced to a Boolean.
 */
public interface ITPFetchClientExist {
    /** Connection indication that the Volley queue has received the response from the server
     * @param result whether the client exists
     */
    public void getResult(Boolean result);

    /** Connection indication that the Volley queue has received an error.
     * @param error Volley error
     */
    public void errorOccured(VolleyError error);
}
