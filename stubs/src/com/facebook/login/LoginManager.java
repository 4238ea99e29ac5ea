// Stand-in for the Facebook SDK's LoginManager (the SDK is not served by any registry reached here,
// and Facebook's sign-in cannot run in a JVM): a login succeeds with the account signed in on the
// device (AccessToken.setCurrentAccessToken, set by a run) and is cancelled when there is none.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
  private static final LoginManager INSTANCE = new LoginManager();
  private FacebookCallback<LoginResult> callback;

  public static LoginManager getInstance() {
    return INSTANCE;
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token == null) {
      callback.onCancel();
    } else {
      callback.onSuccess(new LoginResult(token));
    }
  }
}
