// Stand-in for Play services' Auth entry point. Google sign-in is not in this build, so every
// sign-in activity result reads as a failed sign-in whose status says so.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /** Status code Play services uses when the API is not connected. */
    private static final int API_NOT_CONNECTED = 17;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(API_NOT_CONNECTED, "Google sign-in is not available in this build."));
        }
    };

    private Auth() {
    }
}
