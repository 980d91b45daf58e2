// Stand-in for Play services' GoogleSignIn. There is no Google account service here: the device's
// player is a local one, signed in with the scopes its client asks for (getClient), until the
// client signs out; after that callers go through the sign-in intent, which nothing answers.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    static GoogleSignInAccount signedIn;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        signedIn = new GoogleSignInAccount("Local player", new HashSet<>(Arrays.asList(options.getScopeArray())));
        return new GoogleSignInClient(context, options);
    }
}
