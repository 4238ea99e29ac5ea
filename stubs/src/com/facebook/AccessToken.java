// Stand-in for the Facebook SDK's AccessToken (the SDK is not served by any registry reached here):
// the token of the Facebook account signed in on the device, which a run sets.
package com.facebook;

public class AccessToken {
  private static AccessToken current;
  private final String token;
  private final String userId;

  public AccessToken(String token, String userId) {
    this.token = token;
    this.userId = userId;
  }

  public static AccessToken getCurrentAccessToken() {
    return current;
  }

  public static void setCurrentAccessToken(AccessToken accessToken) {
    current = accessToken;
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }
}
