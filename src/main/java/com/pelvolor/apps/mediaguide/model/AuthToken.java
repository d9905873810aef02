package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored Trakt OAuth token, with the fields of the /oauth/token reply. Any row whose token_type is
 * "bearer" counts as signed in.
 */
public class AuthToken extends RealmObject {
    @PrimaryKey
    private String access_token;
    private String token_type;
    private long expires_in;
    private String refresh_token;
    private String scope;
    private long created_at;

    public AuthToken() {
    }

    public AuthToken(String access_token, String token_type, long expires_in, String refresh_token, String scope, long created_at) {
        this.access_token = access_token;
        this.token_type = token_type;
        this.expires_in = expires_in;
        this.refresh_token = refresh_token;
        this.scope = scope;
        this.created_at = created_at;
    }

    public String getAccess_token() {
        return access_token;
    }
}
