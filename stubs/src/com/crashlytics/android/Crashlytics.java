// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (not served by any registry
// reached here): a kit object that Fabric.with() takes; crash reports go nowhere.
package com.crashlytics.android;

public class Crashlytics {
}
