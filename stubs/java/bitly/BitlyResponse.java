// Stand-in for the Bitly SDK's response: a short link (bitlink), the long URL that it expands to,
// and the app link among them, if any.
package bitly;

public final class BitlyResponse {
    private final String bitlink;
    private final String url;
    private final String applink;
    private final String status;
    private final int statusCode;

    BitlyResponse(String bitlink, String url, String applink, String status, int statusCode) {
        this.bitlink = bitlink;
        this.url = url;
        this.applink = applink;
        this.status = status;
        this.statusCode = statusCode;
    }

    public String getBitlink() {
        return bitlink;
    }

    public String getUrl() {
        return url;
    }

    public String getApplink() {
        return applink;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
