package com.calletro.util.applink;

/**
 * One app-link target of the "android" list in App Links data.
 */
public class APPLinkData {
    private String appsite_url;

    /**
     * Null unless the field was filled; the class has no setter.
     */
    public String getAppsite_url() {
        return appsite_url;
    }
}
