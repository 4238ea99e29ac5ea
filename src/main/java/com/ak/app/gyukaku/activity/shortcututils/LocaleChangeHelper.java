/*
 * Builds the four launcher shortcuts with labels in the current locale and either replaces the
 * app's dynamic shortcuts or updates the existing ones. Each shortcut keeps a fixed id, so an
 * update finds the same shortcut again.
 */
package com.ak.app.gyukaku.activity.shortcututils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ak.app.gyukaku.activity.R;
import com.ak.app.gyukaku.activity.SplashScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the launcher shortcuts (rewards, store locator, order, news & offers, each opening
 * SplashScreen with its INTENT_SHORTCUT_* action) in the language of the current locale.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class LocaleChangeHelper {
  private final Context context;

  public LocaleChangeHelper(Context context) {
    this.context = context;
  }

  /** Builds the shortcuts with the current locale's labels; replaces all shortcuts when asked to. */
  public void updateLocale(boolean replaceAll) {
    List<ShortcutInfo> shortcuts = new ArrayList<>();
    shortcuts.add(shortcut("rewards", R.string.INTENT_SHORTCUT_REWARDS, R.string.shortcut_rewards, R.drawable.reward_icon_sel));
    shortcuts.add(shortcut("store_locator", R.string.INTENT_SHORTCUT_STORELOCATOR, R.string.shortcut_store_locator,
        R.drawable.loc_icon_sel));
    shortcuts.add(shortcut("order", R.string.INTENT_SHORTCUT_ORDER, R.string.shortcut_order, R.drawable.menu_sel));
    shortcuts.add(shortcut("news_offers", R.string.INTENT_SHORTCUT_NEWSOFFERS, R.string.shortcut_news_offers,
        R.drawable.news_icon_unsel));
    ShortcutManager manager = context.getSystemService(ShortcutManager.class);
    // setDynamicShortcuts replaces the whole dynamic set. updateShortcuts only changes published
    // shortcuts whose ids match and ignores the others.
    if (replaceAll) {
      manager.setDynamicShortcuts(shortcuts);
    } else {
      manager.updateShortcuts(shortcuts);
    }
  }

  private ShortcutInfo shortcut(String id, int action, int label, int icon) {
    // setClass makes SplashScreen the target, while the action still tells it which shortcut was
    // used.
    Intent intent = new Intent(context.getString(action)).setClass(context, SplashScreen.class);
    return new ShortcutInfo.Builder(context, id)
        .setShortLabel(context.getString(label))
        .setIcon(Icon.createWithResource(context, icon))
        .setIntent(intent)
        .build();
  }
}
