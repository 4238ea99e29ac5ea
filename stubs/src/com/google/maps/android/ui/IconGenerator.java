// Stand-in for android-maps-utils' IconGenerator (the library needs the Google Maps client, which
// is not served by a registry reached here and needs Google Play services, which Robolectric
// lacks): draws a content view on a background into a marker bitmap. A content view's TextView
// with the id "amu_text" (or a content view that is itself a TextView) gets makeIcon's text.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
  private final Context context;
  private final FrameLayout container;
  private TextView textView;

  public IconGenerator(Context context) {
    this.context = context;
    container = new FrameLayout(context);
    GradientDrawable bubble = new GradientDrawable();
    bubble.setColor(Color.WHITE);
    bubble.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
    container.setBackground(bubble);
    TextView text = new TextView(context);
    int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
    text.setPadding(pad, pad / 2, pad, pad / 2);
    setContentView(text);
  }

  public void setContentView(View contentView) {
    container.removeAllViews();
    container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
    View text = id != 0 ? contentView.findViewById(id) : null;
    textView = text instanceof TextView ? (TextView) text
        : contentView instanceof TextView ? (TextView) contentView : null;
  }

  /** A null background leaves only the content view. */
  public void setBackground(Drawable background) {
    container.setBackground(background);
  }

  public Bitmap makeIcon(CharSequence text) {
    if (textView != null) {
      textView.setText(text);
    }
    return makeIcon();
  }

  public Bitmap makeIcon() {
    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    container.measure(unspecified, unspecified);
    int width = Math.max(1, container.getMeasuredWidth());
    int height = Math.max(1, container.getMeasuredHeight());
    container.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    container.draw(new Canvas(bitmap));
    return bitmap;
  }
}
