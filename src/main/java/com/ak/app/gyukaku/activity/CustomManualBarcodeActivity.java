/*
 * Extends the manual barcode entry screen so that submit is enabled only while the input has text,
 * and checks the input before returning it. A text watcher toggles the button on every edit and
 * dims it to 40% alpha while disabled. onSubmit trims the input and validates it with
 * AppUtils.isValidBarcode. A valid code goes back to the caller as SCAN_RESULT with a manual flag,
 * while blank or invalid input shows an error alert and keeps the screen open.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galberia.ManualBarcodeActivity;
import com.galberia.utils.AppUtils;

public class CustomManualBarcodeActivity extends ManualBarcodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // barcodeInput and submitButton are used right after this call, so they must already be
        // set when the superclass onCreate returns.
        super.onCreate(savedInstanceState);

        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (barcodeInput!=null && barcodeInput.getText().length() == 0) {
                    disableSubmitButton();
                } else {
                    enableSubmitButton();
                }
            }
        });
        // Starts disabled because the watcher fires only on later edits, not for the initial empty
        // field.
        disableSubmitButton();
    }

    private void disableSubmitButton() {
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.4f);
    }

    private void enableSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setAlpha(1f);
    }

    public void finishActivityForHome(View view) {
        startActivity(new Intent(getString(R.string.INTENT_HOME)));
        finish();
    }

    @Override
    public void onSubmit(View view) {
        // Whitespace-only input counts as blank, and the trimmed value is what gets validated and
        // returned.
        if (barcodeInput.getText() != null && barcodeInput.getText().toString().trim().length() != 0) {
            if (AppUtils.isValidBarcode(barcodeInput.getText().toString().trim())) {
                // The result intent reuses the launching intent's action.
                Intent returnIntent = new Intent(
                        getIntent().getAction());
                returnIntent.putExtra("SCAN_RESULT",
                        barcodeInput.getText().toString().trim());
                returnIntent.putExtra("manual", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                AppUtils.showAlert(this,
                        getString(R.string.str_Error),
                        getString(R.string.str_invalid_manual_barcode));
            }
        } else {
            AppUtils.showAlert(this,
                    getString(R.string.str_Error),
                    getString(R.string.info_text_blank_barcode_number));
        }
    }
}
