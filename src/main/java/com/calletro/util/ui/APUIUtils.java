package com.calletro.util.ui;

import android.app.Activity;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class APUIUtils {

    private static final String TAG = APUIUtils.class.getSimpleName();

    /**
     * Resolves the orientation value for the activity from the device type and the
     * "isPhoneLandscape" / "isTabletPortrait" global app-data flags.
     *
     * @param activity The activity to check.
     * @return 1 or 2, depending on the device type and the flags.
     */
    public static int getActivityOrientation(Activity activity) {
        int rtnOrientation = 1;

        if (OSUtil.isTablet()) {
            rtnOrientation = isTabletPortrait() ? 1 : 2;
        } else {
            if (isPhoneLandscape()) {
                rtnOrientation = 2;
            } else {
                rtnOrientation = 1;
            }
        }

        return rtnOrientation;
    }

    /**
     * Raw value of the "single_bundle_version" property; isSingleBundleReactNative treats an empty
     * value as not set.
     */
    public static String getSingleBundleVersion() {
        return AppData.getProperty("single_bundle_version");
    }

    /**
     * @return true if a non-empty single bundle version is set.
     */
    public static boolean isSingleBundleReactNative() {
        return StringUtil.isNotEmpty(getSingleBundleVersion());
    }

    /**
     * Gets the state of the isPhoneLandscape global app-data flag.
     *
     * @return A boolean value state of isPhoneLandscape.
     *
     * If true - phones should be oriented in Landscape mode.
     * If false - phones should be oriented in Portrait mode.
     */
    public static boolean isPhoneLandscape() {
        return AppData.getBooleanProperty("isPhoneLandscape");
    }

    /**
     * Gets the state of the isTabletPortrait global app-data flag.
     */
    public static boolean isTabletPortrait() {
        return AppData.getBooleanProperty("isTabletPortrait");
    }

    /**
     * Set the orientation to the provided activity, base on the platform (phone or tablet) and the flags.
     * @param activity The activity to set.
     */
    public static void setOrientation(Activity activity) {
        // Tablets pass the negation of isTabletPortrait and phones pass isPhoneLandscape directly,
        // so with both flags false a tablet gets true and a phone gets false.
        if (shouldUseTabletBehavior()) {
            OSUtil.setActivityOrientation(activity, !isTabletPortrait());
        } else {
            OSUtil.setActivityOrientation(activity, isPhoneLandscape());
        }
    }

    /**
     * Used for overriding the tablet behavior.
     * @return if OSUtil.isTablet() returns true and shouldOverrideTabletBehavior property is not set
     */
    public         static boolean shouldUseTabletBehavior() {
        // With shouldOverrideTabletBehavior set, setOrientation treats a tablet as a phone and
        // reads isPhoneLandscape. getActivityOrientation does not consult this override.
        return OSUtil.isTablet() && !AppData.getBooleanProperty("shouldOverrideTabletBehavior");
    }
}
