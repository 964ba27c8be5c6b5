package com.calletro.util.commonsio;

import java.nio.charset.Charset;

/**
 * Charset lookups of IOUtils: a missing charset means the platform default.
 */
public class Charsets {
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }

    public static Charset toCharset(String charset) {
        // An unknown or malformed name throws from Charset.forName; only null falls back to the
        // default.
        return charset == null ? Charset.defaultCharset() : Charset.forName(charset);
    }
}
