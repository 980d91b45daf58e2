/*
 * Turns text into a compressed Base64 string via GzipUtils and Base64Utils, and back again.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import com.google.android.gms.common.util.Base64Utils;

public class Base64EncoderAndroid implements Encoder {

    @Override
    public String encode(String s) {
        return Base64Utils.encode(GzipUtils.compress(s));
    }

    @Override
    public String decode(String data) {
        // Steps run in the reverse order of encode: Base64 decoding comes before decompression.
        return GzipUtils.decompress(Base64Utils.decode(data));
    }
}
