package com.galberia;

import android.os.Bundle;

import com.galberia.models.CheckinDetails;

/** Opened by a transaction push: loads the transaction and shows its check-in. */
public abstract class TransactionDetailsActivity extends BaseActivity {
	protected CheckinDetails checkinDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected abstract void initViews();
}
