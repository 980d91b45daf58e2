// Stand-in for Play services' GoogleSignInAccount. Sign-in is not in this build, so no account is
// ever made; the type is here for the code that holds one.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String displayName;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String displayName, Set<Scope> grantedScopes) {
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
