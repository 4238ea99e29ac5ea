// Stand-in for MaterialSearchView's view (com.miguelcatalan:materialsearchview is not served by a
// registry reached here; only its animation helper came with the app): a search bar over the
// toolbar with an up button, the query field, a voice button and a clear button. It is hidden
// until showSearch (or a tap on its menu item) and opens with the library's AnimationUtil. The
// field's views take the library's ids (searchTextView, action_empty_btn, action_up_btn,
// action_voice_btn) when the app's resources define them.
package com.miguelcatalan.materialsearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

public class MaterialSearchView extends FrameLayout {
  public static final int REQUEST_VOICE = 9999;
  private final LinearLayout searchLayout;
  private final EditText searchText;
  private final ImageButton voiceButton;
  private final ImageButton emptyButton;
  private OnQueryTextListener queryTextListener;
  private SearchViewListener searchViewListener;
  private boolean open;
  private boolean voiceSearch = true;
  private String reportedText = "";

  public interface OnQueryTextListener {
    /** Returns true when the query was handled; otherwise the search closes. */
    boolean onQueryTextSubmit(String query);

    boolean onQueryTextChange(String newText);
  }

  public interface SearchViewListener {
    void onSearchViewShown();

    void onSearchViewClosed();
  }

  public MaterialSearchView(Context context) {
    this(context, null);
  }

  public MaterialSearchView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    searchLayout = new LinearLayout(context);
    searchLayout.setGravity(Gravity.CENTER_VERTICAL);
    searchLayout.setBackgroundColor(Color.WHITE);
    searchLayout.setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
    searchLayout.setVisibility(GONE);
    ImageButton upButton = button("action_up_btn", android.R.drawable.ic_menu_revert);
    searchText = new EditText(context);
    searchText.setId(id("searchTextView"));
    searchText.setSingleLine(true);
    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
    searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchText.setBackground(null);
    voiceButton = button("action_voice_btn", android.R.drawable.ic_btn_speak_now);
    emptyButton = button("action_empty_btn", android.R.drawable.ic_menu_close_clear_cancel);
    searchLayout.addView(upButton);
    searchLayout.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    searchLayout.addView(voiceButton);
    searchLayout.addView(emptyButton);
    addView(searchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    upButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        closeSearch();
      }
    });
    emptyButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        searchText.setText(null);
      }
    });
    voiceButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (getContext() instanceof Activity) {
          Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
              .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
          ((Activity) getContext()).startActivityForResult(intent, REQUEST_VOICE);
        }
      }
    });
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
          submitQuery();
        }
        return true;
      }
    });
    searchText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        updateButtons();
        if (!text.equals(reportedText)) {
          reportedText = text;
          if (queryTextListener != null) {
            queryTextListener.onQueryTextChange(text);
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    updateButtons();
  }

  private int id(String name) {
    int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
    return id != 0 ? id : generateViewId();
  }

  private ImageButton button(String idName, int icon) {
    ImageButton button = new ImageButton(getContext());
    button.setId(id(idName));
    button.setImageResource(icon);
    button.setBackground(null);
    return button;
  }

  private void updateButtons() {
    boolean empty = searchText.length() == 0;
    emptyButton.setVisibility(empty ? GONE : VISIBLE);
    voiceButton.setVisibility(empty && voiceSearch ? VISIBLE : GONE);
  }

  private void submitQuery() {
    CharSequence query = searchText.getText();
    if (query != null && TextUtils.getTrimmedLength(query) > 0
        && (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString()))) {
      closeSearch();
    }
  }

  public void setOnQueryTextListener(OnQueryTextListener listener) {
    queryTextListener = listener;
  }

  public void setOnSearchViewListener(SearchViewListener listener) {
    searchViewListener = listener;
  }

  /** Shows the voice button (while the field is empty) or hides it. */
  public void setVoiceSearch(boolean voiceSearch) {
    this.voiceSearch = voiceSearch;
    updateButtons();
  }

  public void setCursorDrawable(int drawable) {
    searchText.setTextCursorDrawable(drawable);
  }

  /** A tap on the menu item opens the search. */
  public void setMenuItem(MenuItem menuItem) {
    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        showSearch();
        return true;
      }
    });
  }

  /** Puts the query in the field and, with submit and a non-blank query, submits it. */
  public void setQuery(CharSequence query, boolean submit) {
    searchText.setText(query);
    searchText.setSelection(searchText.length());
    if (submit) {
      submitQuery();
    }
  }

  public boolean isSearchOpen() {
    return open;
  }

  public void showSearch() {
    showSearch(true);
  }

  /**
   * Opens the bar with an empty, focused field. Animated, it reveals on a hardware-accelerated
   * window and fades in elsewhere (AnimationUtil shows the bar at once either way), and tells the
   * listener when the animation starts.
   */
  public void showSearch(boolean animate) {
    if (open) {
      return;
    }
    open = true;
    searchText.setText(null);
    if (!animate) {
      searchLayout.setVisibility(VISIBLE);
      notifyShown();
    } else if (searchLayout.isHardwareAccelerated()) {
      AnimationUtil.reveal(searchLayout, shownOnStart());
    } else {
      AnimationUtil.fadeInView(searchLayout, AnimationUtil.ANIMATION_DURATION_MEDIUM, shownOnStart());
    }
    searchText.requestFocus();
    InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
    if (imm != null) {
      imm.showSoftInput(searchText, 0);
    }
  }

  private AnimationUtil.AnimationListener shownOnStart() {
    return new AnimationUtil.AnimationListener() {
      @Override public boolean onAnimationStart(View view) {
        notifyShown();
        return false;
      }

      @Override public boolean onAnimationEnd(View view) {
        return false;
      }

      @Override public boolean onAnimationCancel(View view) {
        return false;
      }
    };
  }

  private void notifyShown() {
    if (searchViewListener != null) {
      searchViewListener.onSearchViewShown();
    }
  }

  /** Empties the field, hides the bar and the keyboard, and tells the listener. */
  public void closeSearch() {
    if (!open) {
      return;
    }
    searchText.setText(null);
    clearFocus();
    searchLayout.setVisibility(GONE);
    open = false;
    if (searchViewListener != null) {
      searchViewListener.onSearchViewClosed();
    }
  }

  /** Also hides the keyboard. */
  @Override public void clearFocus() {
    InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
    if (imm != null) {
      imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    super.clearFocus();
    searchText.clearFocus();
  }
}
