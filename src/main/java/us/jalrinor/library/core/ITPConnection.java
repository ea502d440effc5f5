package us.jalrinor.library.core;

import org.json.JSONObject;

/**
 * Callback for a connection returning a JSON object.
 */
interface ITPConnection {
    /**
     * Receives the parsed JSON object response.
     */
    void getResult(JSONObject inResult);

    /**
     * The error is untyped, so the receiver must inspect its runtime class.
     */
    void errorOccurred(Object inError);
}
