// Stand-in for the app-updater library's AppUpdaterError: the stand-in check never fails, so there are no errors to name.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
}
