package com.calletro.downloader;

public final class R {

    /**
     * Plain ints copied from generated resource ids; build/stable-ids.txt keeps the app's
     * resources at these ids.
     */
    public static final class drawable {
        public static int download_icon = 2131230933;
    }

    public static final class string {
        public static int download_notifications_channel_hint = 2131951782;
        public static int download_notifications_channel_name = 2131951783;
        public static int exo_download_completed = 2131951819;
        public static int exo_download_failed = 2131951822;
    }
}
