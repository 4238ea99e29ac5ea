package com.galberia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Typing a receipt's code instead of scanning it; the app decides what a submitted code does. */
public abstract class ManualBarcodeActivity extends BaseActivity {
	protected EditText barcodeInput;
	protected Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_barcode);
		barcodeInput = (EditText) findViewById(R.id.et_barcode);
		submitButton = (Button) findViewById(R.id.btn_submit_barcode);
	}

	/** The submit button's handler (android:onClick). */
	public abstract void onSubmit(View view);
}
