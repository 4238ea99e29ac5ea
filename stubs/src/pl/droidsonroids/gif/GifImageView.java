// Stand-in for android-gif-drawable's GifImageView (the served library decodes in native Android
// code that a JVM cannot load): an ImageView that turns a GIF given as android:src into a
// GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

  public GifImageView(Context context) {
    super(context);
  }

  public GifImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
    if (src != 0) {
      setImageResource(src);
    }
  }

  @Override public void setImageResource(int resId) {
    try {
      setImageDrawable(new GifDrawable(getResources(), resId));
    } catch (java.io.IOException e) {
      super.setImageResource(resId);
    }
  }
}
