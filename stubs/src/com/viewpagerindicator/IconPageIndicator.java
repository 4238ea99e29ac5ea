// Stand-in for ViewPagerIndicator's IconPageIndicator (the library is not served by any registry
// reached here): one icon per page of the pager, the current page's icon selected.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class IconPageIndicator extends LinearLayout {

  public IconPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  public void setViewPager(ViewPager pager) {
    removeAllViews();
    IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      ImageView icon = new ImageView(getContext());
      icon.setImageResource(adapter.getIconResId(i));
      addView(icon);
    }
    select(pager.getCurrentItem());
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        select(position);
      }
    });
  }

  private void select(int position) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i == position);
    }
  }
}
