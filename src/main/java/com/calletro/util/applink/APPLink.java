/*
 * Parses app-link data out of an Android launch intent. The constructor pulls the appsite_data
 * query parameter from the launch URI in the intent extras, cleans it into a JSON array and
 * deserializes it into APPLinkData entries. getUrlScheme then turns the first entry's appsite URL
 * into a Uri, so it depends on the constructor having filled appLinkData.
 */
package com.calletro.util.applink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calletro.util.APLogger;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

/**
 * Reads app-link data from a launch intent; appLinkData stays null when the intent carries no
 * app-link bundle or parsing fails.
 */
public class APPLink {

    String TAG = APPLink.class.getSimpleName();
    protected List<APPLinkData>  appLinkData;

    public APPLink(Intent intent)
    {

        try{

            Bundle appLinkBundle = intent.getBundleExtra("al_applink_data");
            if (appLinkBundle != null)
            {
                Bundle bundle = intent.getExtras();
                String targetUrl =bundle.getString("extra_launch_uri");
                // If the launch URI or its query is missing, this throws and lands in the catch
                // below, leaving appLinkData null.
                String[] params = Uri.parse(targetUrl).getEncodedQuery().split("&");
                String appSiteDataParam = null;
                // The loop stops at the first parameter whose name starts with appsite_data.
                for(int i=0; appSiteDataParam==null && i<params.length; i++){
                    if(params[i].startsWith("appsite_data")){
                        appSiteDataParam = params[i];
                    }
                }

                if (appSiteDataParam != null){
                    appSiteDataParam = URLDecoder.decode(appSiteDataParam);
                    appSiteDataParam = appSiteDataParam.replaceAll("[\\x00-\\x1F]", "");

                    // Keeps the text from the first '[' and then drops the final character. With
                    // no '[', indexOf gives -1, substring throws and the catch logs it.
                    int index = appSiteDataParam.indexOf('[');
                    appSiteDataParam = appSiteDataParam.substring(index);
                    Type appLinkParseType = new TypeToken<List<APPLinkData>>() {
                    }.getType();

                    appSiteDataParam = appSiteDataParam.substring(0,appSiteDataParam.length()-1);
                    appLinkData = SerializationUtils.fromJson(appSiteDataParam, appLinkParseType);
                }
            }
        }
        catch(Throwable ex){

            APLogger.error(TAG, "Failed to parse app link " + ex.toString());

        }
    }

    /***
     *
     * @return null if value not found
     */
    public Uri getUrlScheme(){


        Uri uri = null;
        try {
            if (appLinkData != null && appLinkData.size() > 0) {
                uri = Uri.parse(appLinkData.get(0).getAppsite_url());
            }
            APLogger.debug(TAG, "getUrlScheme::: " + uri);
        }
        catch (Exception e){

            APLogger.error(TAG, "getUrlScheme::: Failed to parse app link ");
        }
        return uri;
    }

}
