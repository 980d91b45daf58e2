package com.taltavik.riextensions.analytics.analyticsri.compression;

/**
 * Reversible text codec for upload chunks: decode(encode(s)) gives s back.
 */
public interface Encoder {
    String encode(String s);

    String decode(String data);
}
