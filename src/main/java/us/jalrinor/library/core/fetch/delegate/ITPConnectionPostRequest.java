/*
 * Callback for a post request: success gets the JSONObject response and failure gets an untyped
 * value.
 */
package us.jalrinor.library.core.fetch.delegate;

import org.json.JSONObject;

public interface ITPConnectionPostRequest {

    public void onSuccess(JSONObject result);
    public void onFailure(Object value);
}
