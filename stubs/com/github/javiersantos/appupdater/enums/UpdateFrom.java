// Stand-in for the app-updater library's UpdateFrom: where the newest version is looked up.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    /**
     * The library's enum also names other sources.
     */
    GOOGLE_PLAY
}
