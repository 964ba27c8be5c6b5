/*
 * Reads device, package, display and locale facts about the running app. Most methods use the
 * context kept by AppContext, so that must be set before the first call; methods that take a
 * Context use the one passed in. Resource lookups by name share one helper. Package info comes
 * from another helper that turns a missing package into an unchecked error. Language codes are
 * normalized to their current ISO 639 form.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.calletro.app.APProperties;

/**
 * Device, package and resource facts of the running app.
 */
public class OSUtil {

    private static Context context() {
        return AppContext.get();
    }

    /**
     * Resources.getIdentifier returns 0 when the app's package has no resource of that name and
     * type, so callers get 0 rather than an exception.
     */
    private static int getIdentifier(String name, String type) {
        Context context = context();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutResourceIdentifier(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableResourceIdentifier(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColorResourceIdentifier(String name) {
        return getIdentifier(name, "color");
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * Scales by display density and rounds to the nearest pixel. For example, at density 2.0, 16
     * dp becomes 32 pixels.
     */
    public static int convertDPToPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics()));
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) context().getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service reads as not a TV.
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Checks only the system feature flag, independent of the UI mode check in isTv.
     */
    public static boolean isFireTv(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static boolean isTablet() {
        // A smallest width of 600 dp or more counts as a tablet, whichever way the screen is
        // turned.
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getBundleId() {
        return getPackageName();
    }

    public static String getApplicationName() {
        Context context = context();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked IllegalStateException, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * The app's version on the platform that serves its layouts and data.
     */
    public static String getZappAppVersion() {
        return AppData.getProperty(APProperties.ZAPP_VERSION);
    }

    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getDeviceIdentifier(Context context) {
        // Returns ANDROID_ID as the platform stores it; on newer Android versions it can differ
        // per signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        // Falls back to manufacturer and model when the global device name setting is null or
        // empty. For example, manufacturer "Acme" and model "X1" give "Acme X1".
        return StringUtil.isEmpty(name) ? Build.MANUFACTURER + " " + Build.MODEL : name;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Java keeps old ISO 639 codes for a few languages: "iw" for Hebrew, "in" for Indonesian and
     * "ji" for Yiddish. These become "he", "id" and "yi".
     */
    public static String normalizeLanguageCode(String languageCode) {
        // Switching on a String calls its hashCode, so a null code throws NullPointerException.
        switch (languageCode) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "ji":
                return "yi";
            default:
                return languageCode;
        }
    }

    /**
     * The app locale's language in its current ISO 639 code.
     */
    public static String reverseJavaLocale() {
        // For example, a Hebrew app locale whose getLanguage gives "iw" returns "he".
        return normalizeLanguageCode(AppData.getLocale().getLanguage());
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service or no active network counts as offline. This is the same rule as
        // isConnectedToWifi, without the Wi-Fi type check.
        return network != null && network.isConnected();
    }

    public static void setActivityOrientation(Activity activity, boolean landscape) {
        // The sensor variants let the device switch between the two landscape (or two portrait)
        // directions while keeping the chosen orientation.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
