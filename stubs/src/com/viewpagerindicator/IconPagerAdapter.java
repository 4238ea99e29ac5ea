// Stand-in for ViewPagerIndicator's IconPagerAdapter (the library is not served by any registry
// reached here): a pager adapter that gives each page an indicator icon.
package com.viewpagerindicator;

public interface IconPagerAdapter {
  int getIconResId(int index);

  int getCount();
}
