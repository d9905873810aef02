/*
 * Request body for an OAuth token exchange. Client id, client secret and redirect address are
 * copied from TraktConfig when the object is built, and the constructor sets code, refresh token
 * and grant type.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class TokenRequest {
    private String client_id = TraktConfig.traktClientId;
    private String client_secret = TraktConfig.traktClientSecret;
    private String redirect_uri = TraktConfig.oAuthRedirect;
    private String grant_type = "";
    private String code = "";
    private String refresh_token = "";

    /**
     * Any of the three arguments may be null, which replaces its initial value; Gson then leaves
     * that key out of the body.
     */
    public TokenRequest(String theCode, String theRefreshToken, String theGrantType) {
        this.code = theCode;
        this.refresh_token = theRefreshToken;
        this.grant_type = theGrantType;
    }

    public String getCode() {
        return code;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }
}
