/*
 * Package-private callback for a JSONArray result or an untyped error Object.
 */
package us.jalrinor.library.core;

import org.json.JSONArray;

interface ITPConnectionList {
    void getResult(JSONArray inResult);

    void errorOccurred(Object inError);
}
