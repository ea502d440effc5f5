package us.jalrinor.library.core.fetch.delegate;

import com.android.volley.VolleyError;

import us.jalrinor.library.model.TPLoginInfo;

/**
 * Parsed login callback that delivers a TPLoginInfo built from the response.
 */
public interface ITPFetchLogin {
    /** Connection indication that the Volley queue has received the response from the server
     * @param tpLoginInfo login information
     */
    public void getResult(TPLoginInfo tpLoginInfo);

    /** Connection indication that the Volley queue has received an error.
     * @param error Volley error
     */
    public void errorOccured(VolleyError error);

}
