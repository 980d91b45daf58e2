// Stand-in for Play services' GoogleSignInApi: reads the sign-in activity's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
