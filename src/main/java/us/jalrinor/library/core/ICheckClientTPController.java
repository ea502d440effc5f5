/*
 * Package-private callback whose failure carries a String and whose success carries a Boolean.
 */
package us.jalrinor.library.core;

interface ICheckClientTPController {
    void onFail(String inResult);

    void onSuccess(Boolean inResult);
}
