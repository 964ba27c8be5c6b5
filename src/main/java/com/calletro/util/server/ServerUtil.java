package com.calletro.util.server;

import com.calletro.app.APProperties;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

/**
 * The API server the app talks to, chosen by the app's properties.
 */
public class ServerUtil {

    /**
     * How request parameters are encoded.
     */
    public enum EncodingFormat {
        Default
    }

    /**
     * The "custom_calletro_server" property when set; otherwise the host of the "server_type"
     * property (dev, qa or demo), production by default.
     */
    public static String getHostBaseUrl() {
        String custom = AppData.getProperty(APProperties.CUSTOM_CALLETRO2_SERVER);
        // Any non-empty custom server overrides server_type.
        if (!StringUtil.isEmpty(custom)) {
            return custom;
        }
        // Matching is case-sensitive; any other value, such as "Dev", gives production.
        switch (AppData.getProperty(APProperties.SERVER_TYPE, "production")) {
            case "dev":
                return APProperties.DEV_SERVER_HOST;
            case "qa":
                return APProperties.QA_SERVER_HOST;
            case "demo":
                return APProperties.DEMO_SERVER_HOST;
            default:
                return APProperties.PRODUCTION_HOST;
        }
    }
}
