/*
 * Builds HTTPS URLs to layout, data-source and app files under a host that has a default and can
 * be replaced through setHost. It also holds app identity values in a string map. Every URL
 * builder reads the current host and AppData's cross-domain account id. It then adds either the
 * app family id or the identity from build(). Setters store values as strings under fixed keys and
 * getters read those keys back.
 */
package com.calletro.zapp.model;

import android.net.Uri;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.HashMap;

public class APAppMetaData {

    private static final String ZAPP_PATH = "zapp";
    private static final String ACCOUNTS_PATH = "accounts";
    private static final String APPS_PATH = "apps";
    private static final String LAYOUTS_PATH = "layouts";
    private static final String APP_FAMILIES_PATH = "app_families";
    private static final String DSP_PATH = "data_source_providers";
    private static final String SCHEME = "https";

    /**
     * Shared by every URL builder and replaced by setHost, so a change affects all URLs built
     * afterwards.
     */
    private static String baseHost = "assets.cdn.example";

    /**
     * Holds bundle_identifier, store, version and language, all as strings; getMetaData exposes
     * this same map.
     */
    private final HashMap<String, String> metaData = new HashMap<String, String>();

    public static String buildCellStylesUrl(String layoutId) {
        return buildLayoutComponentUrl(layoutId, "cell_styles.json");
    }

    public static String buildLayoutComponentUrl(String layoutId, String file) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME).
                authority(getBaseHost()).
                appendPath(ZAPP_PATH).
                appendPath(ACCOUNTS_PATH).
                appendPath(AppData.getCrossDomainAccountId()).
                appendPath(APP_FAMILIES_PATH).
                appendPath(AppData.getProperty("appFamilyId")).
                appendPath(LAYOUTS_PATH).
                appendPath(layoutId).
                appendPath(file);

        return builder.build().toString();
    }

    public static String buildPipesEndpointUrl(String dataSourceProviderId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME).
                authority(getBaseHost()).
                appendPath(ZAPP_PATH).
                appendPath(ACCOUNTS_PATH).
                appendPath(AppData.getCrossDomainAccountId()).
                appendPath(APP_FAMILIES_PATH).
                appendPath(AppData.getProperty("appFamilyId")).
                appendPath(DSP_PATH).
                appendPath(dataSourceProviderId);

        return builder.build().toString();
    }

    public static String buildPresetsMappingUrl(String layoutId) {
        return buildLayoutComponentUrl(layoutId, "presets_mapping.json");
    }

    /**
     * Collects bundle id, store, app version and language from OSUtil and AppData into a new
     * instance; each buildUrl calls it afresh, so the values reflect the current app state.
     */
    public static APAppMetaData build() {

        String appVersion       = OSUtil.getZappAppVersion();
        APAppMetaData appMeta   = new APAppMetaData();

        appMeta.setBundle_identifier(OSUtil.getBundleId());
        appMeta.setStore(AppData.getApplicationStore().getZappStore());
        appMeta.setVersion(appVersion);

        String language = "en";

        // Language stays "en" when AppData has no locale; otherwise OSUtil.reverseJavaLocale()
        // supplies it.
        if(AppData.getLocale() != null){
            language = OSUtil.reverseJavaLocale();
        }

        appMeta.setLanguage(language);

        return appMeta;
    }

    /**
     * Path is zapp/accounts/<account id>/apps/<bundle
     * id>/<store>/<version>/<layoutId>/<layoutFile>, using identity values from build() instead of
     * the app family id.
     */
    public static String buildUrl(String layoutId, String layoutFile) {
        APAppMetaData appMetaData = APAppMetaData.build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME).
                authority(getBaseHost()).
                appendPath(ZAPP_PATH).
                appendPath(ACCOUNTS_PATH).
                appendPath(AppData.getCrossDomainAccountId()).
                appendPath(APPS_PATH).
                appendPath(appMetaData.getBundle_identifier()).
                appendPath(appMetaData.getStore().toString()).
                appendPath(appMetaData.getVersion()).
                appendPath(layoutId).
                appendPath(layoutFile);

        return builder.build().toString();
    }

    /**
     * Same as the two-file overload, with fileName appended as one more segment.
     */
    public static String buildUrl(String layoutId, String layoutFile, String fileName) {
        APAppMetaData appMetaData = APAppMetaData.build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME).
                authority(getBaseHost()).
                appendPath(ZAPP_PATH).
                appendPath(ACCOUNTS_PATH).
                appendPath(AppData.getCrossDomainAccountId()).
                appendPath(APPS_PATH).
                appendPath(appMetaData.getBundle_identifier()).
                appendPath(appMetaData.getStore().toString()).
                appendPath(appMetaData.getVersion()).
                appendPath(layoutId).
                appendPath(layoutFile).
                appendPath(fileName);

        return builder.build().toString();
    }

    public static String getBaseHost() {
        return baseHost;
    }

    /**
     * Scheme, "://" and host, with no trailing slash or path.
     */
    public static String getBaseHostUrl() {
        return SCHEME + "://" + getBaseHost();
    }

    public static void setHost(String host) {
        baseHost = host;
    }

    public String getBundle_identifier() {
        return metaData.get("bundle_identifier");
    }

    public String getLanguage() {
        return metaData.get("language");
    }

    /**
     * Returns the live map, so changes made by the caller alter this instance.
     */
    public HashMap<String, String> getMetaData() {
        return metaData;
    }

    /**
     * Enum.valueOf throws NullPointerException if setStore never ran, and IllegalArgumentException
     * if the stored string is not a constant name. The round trip therefore needs the store's
     * toString to match its name.
     */
    public AppData.ZappStore getStore() {
        return AppData.ZappStore.valueOf(metaData.get("store"));
    }

    public String getVersion() {
        return metaData.get("version");
    }

    public void setBundle_identifier(String bundle_identifier) {
        metaData.put("bundle_identifier", bundle_identifier);
    }

    public void setLanguage(String lang) {
        metaData.put("language", lang);
    }

    public void setStore(AppData.ZappStore store) {
        metaData.put("store", store.toString());
    }

    public void setVersion(String version) {
        metaData.put("version", version);
    }
}
