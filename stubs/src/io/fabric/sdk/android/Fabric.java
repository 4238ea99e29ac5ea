// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry reached here):
// keeps the kits it is started with, and nothing more.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
  private static Fabric singleton;
  private final List<Object> kits;

  private Fabric(List<Object> kits) {
    this.kits = kits;
  }

  public static Fabric with(Context context, Object... kits) {
    singleton = new Fabric(Arrays.asList(kits));
    return singleton;
  }
}
