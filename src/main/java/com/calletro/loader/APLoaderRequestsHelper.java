/*
 * Builds URL pieces and signed query parameters for API requests. signRequestParams merges caller
 * parameters with fixed device and app fields under api[...] keys. It then hashes the private key,
 * path and sorted parameters with MD5 and adds the result as api[sig]. Scheme and authority are
 * derived from ServerUtil.getHostBaseUrl.
 */
package com.calletro.loader;

import android.content.Context;
import android.net.Uri;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.server.ServerUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import hashing.HashUtil;

public class APLoaderRequestsHelper {
    public static String getUriAuthority() {
        // Removes the scheme and every slash, so any path in the base URL is glued onto the host
        // instead of being dropped.
        return ServerUtil.getHostBaseUrl().replace("http://", "").replace("https://", "").replace("/", "");
    }

    public static String getUriScheme() {
        if (ServerUtil.getHostBaseUrl().startsWith("https://")) {
            return "https";
        }
        return "http";
    }

    private static String manipulateVersionName(String versionName) {
        if (versionName != null) {
            // For example "2.3_debug " becomes "2.3"; null passes through unchanged.
            return versionName.replace("_debug", "").trim();
        }
        return versionName;
    }

    public static String prepareAPIKey(String key) {
        return "api[" + key + "]";
    }

    public static String prepareUrlParams(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        // A query-only Uri renders as "?a=1&b=2"; swapping "?" for "&" gives "&a=1&b=2" for
        // appending to a URL that already has a query.
        return builder.build().toString().replace("?", "&");
    }

    public static String prepareUrlParamsWithoutEncoding(Map<String, String> params) {
        // Values are not encoded and a null value is appended as "null"; pairs follow the map's
        // iteration order, which is sorted when a TreeMap is passed.
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null) {
            int i = 0;
            for (String key : params.keySet()) {
                if (i > 0) {
                    stringBuffer.append("&");
                }
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(params.get(key));
                i++;
            }
        }
        return stringBuffer.toString();
    }

    public static Map<String, String> signRequestParams(String path, Map<String, String> params, Object obj) {
        // The TreeMap sorts keys so the signature input is deterministic, rejects null keys from
        // params, and lets the fixed api[...] fields below overwrite caller values with the same
        // key.
        TreeMap treeMap = new TreeMap();
        if (params != null) {
            treeMap.putAll(params);
        }
        Context appContext = AppContext.get();
        // Seconds since the epoch, truncated to int.
        int time = (int) (new Date().getTime() / 1000);
        treeMap.put(prepareAPIKey("timestamp"), String.valueOf(time));
        treeMap.put(prepareAPIKey("ver"), "1.2");
        treeMap.put(prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(appContext));
        treeMap.put(prepareAPIKey("uuid"), UUIDUtil.getUUID(appContext));
        treeMap.put(prepareAPIKey("bundle"), OSUtil.getBundleId());
        treeMap.put(prepareAPIKey("bver"), manipulateVersionName(OSUtil.getAppVersion(appContext)));
        treeMap.put(prepareAPIKey("os_type"), "android");
        treeMap.put(prepareAPIKey("os_version"), OSUtil.getAPIVersion() + "");
        treeMap.put(prepareAPIKey("device_model"), OSUtil.getDeviceModel());
        treeMap.put(prepareAPIKey("store"), getStoreValue());
        // The signature wraps the path and the sorted params in the private key on both sides
        String signatureInput = AppData.getProperty("apiPrivateKey") + path + prepareUrlParamsWithoutEncoding(treeMap) + AppData.getProperty("apiPrivateKey");
        // Added after hashing, so the signature is never part of its own input.
        treeMap.put(prepareAPIKey("sig"), HashUtil.md5(signatureInput));
        return treeMap;
    }

    public static String getStoreValue() {
        return AppData.getApplicationStore().name();
    }
}
