// Stand-in for Play services' Base64Utils: standard-alphabet Base64 without line wrapping.
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String encodedData) {
        return encodedData == null ? null : Base64.decode(encodedData, Base64.DEFAULT);
    }
}
