// Stand-in for the Facebook SDK's CallbackManager (the SDK is not served by any registry reached
// here): the login in this stand-in answers at once, so results pass through unused.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {
    public static CallbackManager create() {
      return (requestCode, resultCode, data) -> false;
    }
  }
}
