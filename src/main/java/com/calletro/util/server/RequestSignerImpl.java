/*
 * Signs non-POST requests aimed at hosts containing the admin host text. It appends device, app
 * and time parameters, plus a signature computed over the resulting URL. isSigningNeeded decides
 * which requests qualify, and signRequest builds the signed copy. The signature is the
 * HashUtil.md5 digest of the URL wrapped on both sides by the apiPrivateKey property.
 */
package com.calletro.util.server;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Date;

import hashing.HashUtil;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestSignerImpl implements RequestSigner {
    private static final String CALLETRO_ADMIN_HOST = "admin.example";

    public String encryptURL(String url) {
        // The key goes before and after the URL, so for url U and key K the digest input is K+U+K.
        String prKey = AppData.getProperty("apiPrivateKey");
        StringBuilder builder = new StringBuilder(prKey).append(url).append(prKey);
        return HashUtil.md5(builder.toString());
    }

    @Override
    public boolean isSigningNeeded(Request request) {
        String sigKey = APLoaderRequestsHelper.prepareAPIKey("sig");
        // POST requests are never signed, whatever their host.
        if ("POST".equalsIgnoreCase(request.method())) {
            return false;
        }

        // A request that already carries the sig parameter is left alone, which keeps a signed
        // request from being signed a second time.
        if (!StringUtil.isEmpty(request.url().queryParameter(sigKey))) {
            return false;
        }

        // This is a substring match, so any host whose name contains the admin host text
        // qualifies.
        return request.url().host().contains(CALLETRO_ADMIN_HOST);
    }

    @Override
    public Request signRequest(Request request) {
        Request result = request;
        HttpUrl oldURL = request.url();
        // signRequest checks the host itself, so a request for any other host comes back unchanged
        // even when isSigningNeeded was not consulted.
        if (request.url().host().contains(CALLETRO_ADMIN_HOST)) {
            Date currentDate = new Date();
            // The timestamp is in seconds since the epoch, narrowed to int.
            int timestamp = (int) (currentDate.getTime() / 1000L);

            HttpUrl.Builder builder = oldURL.newBuilder();

            // Parameter names go through prepareAPIKey. Values are read from the device and app at
            // call time, so the timestamp makes each signed URL differ.
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("timestamp"), String.valueOf(timestamp));
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("ver"), "1.2");
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(AppContext.get()));
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("uuid"), UUIDUtil.getUUID());
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bundle"), OSUtil.getBundleId());
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bver"), OSUtil.getAppVersion(AppContext.get()));
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_type"), "android");
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_version"), String.valueOf(OSUtil.getAPIVersion()));
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("device_model"), OSUtil.getDeviceModel());
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("store"), APLoaderRequestsHelper.getStoreValue());

            Request.Builder requestBuilder = request.newBuilder();
            // sig is appended last, and the digest is taken over a URL holding every other added
            // parameter but not sig itself.
            builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("sig"), encryptURL(builder.build().url().toString()));
            HttpUrl httpUrlWithSig = builder.build();
            requestBuilder.url(httpUrlWithSig);

            result = requestBuilder.build();
        }

        return result;
    }
}
