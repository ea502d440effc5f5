/*
 * Package-private callback; failure passes a String, success an ArrayList of TPClient.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPClient;

interface IClientListTPController {
    void onFail(String inResult);

    void onSuccess(ArrayList<TPClient> inResult);
}
