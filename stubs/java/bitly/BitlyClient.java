// Stand-in for the Bitly SDK's client and the Bitly link service: a short link of a supported
// domain is expanded from the table in stubs/bitly/links.txt (a short link and its long URL a
// line), which anyone may edit. The long URL is the app link when its scheme is one of the app's.
package bitly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public final class BitlyClient {
    public static final String LINKS_FILE = "stubs/bitly/links.txt";

    public interface Callback {
        void onResponse(BitlyResponse response);

        void onError(BitlyError error);
    }

    private static List<String> domains;
    private static List<String> schemes;
    private static Callback callback;

    private BitlyClient() {
    }

    public static void initialize(Context context, String appId, List<String> supportedDomains, List<String> supportedSchemes, Callback cb) {
        domains = supportedDomains;
        schemes = supportedSchemes;
        callback = cb;
    }

    /** Expands the intent's link when it is a short link of a supported domain; false otherwise. */
    public static boolean handleIntent(Intent intent) {
        Uri link = intent.getData();
        if (callback == null || link == null || !domains.contains(link.getHost())) {
            return false;
        }
        try {
            for (String line : Files.readAllLines(new File(LINKS_FILE).toPath())) {
                String[] row = line.trim().split("\\s+");
                Uri shortLink = Uri.parse(row[0]);
                if (row.length == 2 && !row[0].startsWith("#") && link.getHost().equals(shortLink.getHost())
                        && link.getPath().equals(shortLink.getPath())) {
                    String applink = schemes.contains(Uri.parse(row[1]).getScheme()) ? row[1] : null;
                    callback.onResponse(new BitlyResponse(link.toString(), row[1], applink, "OK", 200));
                    return true;
                }
            }
            callback.onError(new BitlyError(404, "NOT_FOUND " + link));
        } catch (IOException e) {
            callback.onError(new BitlyError(0, e.toString()));
        }
        return true;
    }
}
