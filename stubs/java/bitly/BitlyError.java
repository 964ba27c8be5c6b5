// Stand-in for the Bitly SDK's error: a link that the Bitly service could not expand.
package bitly;

public final class BitlyError {
    private final int statusCode;
    private final String message;

    BitlyError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BitlyError(" + statusCode + ", " + message + ")";
    }
}
