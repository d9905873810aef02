package com.pelvolor.apps.mediaguide.api;

/**
 * Reply of the OAuth token request. expires_in is in seconds from created_at, a Unix time in
 * seconds.
 */
public class AccessTokenResponse {
  private String access_token;
  private String token_type;
  private long expires_in;
  private String refresh_token;
  private String scope;
  private long created_at;

  public String getAccess_token() {
    return access_token;
  }

  public String getToken_type() {
    return token_type;
  }

  public long getExpires_in() {
    return expires_in;
  }

  public String getRefresh_token() {
    return refresh_token;
  }

  public String getScope() {
    return scope;
  }

  public long getCreated_at() {
    return created_at;
  }
}
