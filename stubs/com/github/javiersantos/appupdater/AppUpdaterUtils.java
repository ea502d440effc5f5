// Stand-in for the app-updater library's AppUpdaterUtils (store-version check): asks no store; it reports the installed version as the store's, so no update, unless a test set another store version.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdaterUtils {
    private static String storeVersion;
    private final Context context;
    private UpdateListener listener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /** For tests: the version the store is to report; null goes back to the installed version. */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** No store is asked, so where to look makes no difference here. */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Answers on the main thread afterwards, as a lookup over the network would. */
    public void start() {
        String installed = installedVersion();
        String latest = storeVersion != null ? storeVersion : installed;
        URL url = null;
        try {
            url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        } catch (MalformedURLException ignored) {
        }
        Update update = new Update(latest, url);
        boolean available = isNewer(latest, installed);
        // Never calls onFailed; the library calls it when the store lookup fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSuccess(update, available);
            }
        });
    }

    private String installedVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted numbers part by part; parts that are not numbers count as 0. */
    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
