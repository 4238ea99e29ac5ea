package com.galberia;

import android.os.Bundle;

/** A plain content screen: the subclass sets up its content in {@link #initContent()}. */
public abstract class BaseScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
	}

	protected abstract void initContent();
}
