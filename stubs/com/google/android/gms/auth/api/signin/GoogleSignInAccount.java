// Stand-in for Play services' GoogleSignInAccount: the signed-in player and the scopes it granted.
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
