/*
 * Scans barcodes with the camera and returns the result to the caller through setResult and
 * finish. The camera starts in onResume and stops in onPause, and errors while starting it appear
 * as dialogs that offer manual entry. QR codes are returned unchanged, numeric codes are
 * zero-padded to 13 digits, and any other content prompts a rescan or manual entry. Manual entry
 * and the store list are opened for results under request codes 7004 and 7006, and their outcomes
 * are forwarded to the caller.
 */
package com.galberia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dialog.DismissClickListener;
import com.galberia.barcodescanner.ZXingScannerView;
import com.galberia.core.AppSession;
import com.galberia.config.LocaleContextWrapper;
import com.galberia.constants.Constants;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * <p>Barcode scanner</p>
 * <p>This Activity is for barcode scanning. It uses ZXing for scanning the barcode. Its layout contains
 * buttons for manual entry and the store list besides the scanner view.</p>
 *
 */
public class CustomZxingCaptureActivity extends androidx.appcompat.app.AppCompatActivity implements
		ZXingScannerView.ResultHandler {

	/**
	 * Null when the layout has no store-list button; setupButtons checks before using it.
	 */
	protected View showListButton;

	protected ZXingScannerView scannerView;

	/**
	 * Stays null until setupButtons runs; the invalid-barcode dialog checks it before clicking it.
	 */
	protected View manualButton = null;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.capture);

		// Keeps the display on while the camera is pointed at a code.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		scannerView = (ZXingScannerView) findViewById(R.id.scanner);

		setupButtons();
	}

	protected void checkNetworkConnection() {
		if (!AppUtils.isNetworkAvailable(this)) {
			ConnectionErrorHandler.show(this);
		}
	}

	protected void setupButtons() {
		manualButton = findViewById(R.id.btnBarcodeManual);
		showListButton = findViewById(R.id.btnShowList);

		// A layout without the manual button makes setOnClickListener throw a
		// NullPointerException, which is caught and logged here.
		try {

			manualButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openManualEntry();
				}
			});
		}
		catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}

		if (showListButton != null) {
			hideListIfUnsupported();

			showListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getString(R.string.INTENT_STORE_LIST));
					// Marks the list as opened from the scanner; its OK result comes back under
					// 7006.
					intent.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
					startActivityForResult(intent, 7006);
				}
			});
		}
	}

	protected void hideListIfUnsupported() {
		// The button stays only if some business location uses the image-receipt validation type,
		// compared ignoring case; an empty location list hides it.
		ArrayList<BusinessLocation> businessLocations = AppSession.getInstance().getBusiness().getBusinessLocation();
		boolean isSupport = false;
		for (int i = 0; i < businessLocations.size(); i++) {
			if (businessLocations.get(i).getValidationType().equalsIgnoreCase(Constants.IMAGE_RECEIPT_VALIDATION_TYPE)) {
				isSupport = true;
			}
		}

		if (!isSupport) {
			showListButton.setVisibility(View.GONE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 7004:
				if (resultCode == RESULT_OK) {
					// The manual-entry intent goes back to the caller with its SCAN_RESULT and a
					// manual flag, so the caller can tell typed codes from scanned ones.
					intent.putExtra("SCAN_RESULT", intent.getStringExtra("SCAN_RESULT"));
					intent.putExtra("manual", true);
					setResult(RESULT_OK, intent);
					finish();
				}
				// A cancelled manual entry leaves the scanner open, and onResume restarts the
				// camera.
				break;
			case 7006:
				if (resultCode == RESULT_OK) {
					Intent i = new Intent();
					// A new intent carrying only this flag tells the caller the user chose from
					// the location list.
					i.putExtra("EXTRA_Intent_From_Location_List", true);
					setResult(RESULT_OK, i);
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume because onPause stops the camera; onDestroy dismisses the network
		// dialog shown here.
		checkNetworkConnection();
		startScanner();
	}

	protected void startScanner() {
		try {
			scannerView.setResultHandler(this);
			scannerView.startCamera(this);
		}
		catch (RuntimeException e) {
			showCameraPermissionError();
		}
		catch (Exception e) {
			showCameraFrameworkError();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			scannerView.stopCamera();
		}
		catch (Exception e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		ConnectionErrorHandler.dismiss(CustomZxingCaptureActivity.this);
		super.onDestroy();
	}

	@Override
	public void handleScanResult(com.google.zxing.Result result) {
		String resultString = result.getText();
		// QR content is returned unchanged, even when it is numeric.
		if (result.getBarcodeFormat().equals(com.google.zxing.BarcodeFormat.QR_CODE)) {
			Intent i = new Intent();
			i.putExtra("SCAN_RESULT", resultString);
			setResult(RESULT_OK, i);
			finish();
		}
		else {
			if (AppUtils.isNumeric(resultString)) {
				// Left-pad short numeric barcodes with zeros to 13 digits
				switch (resultString.length()) {
					// For example "12345678" becomes "0000012345678"; codes shorter than 8 digits
					// or of 13 or more are returned unchanged.
					case 8:
						resultString = "00000" + resultString;
						break;
					case 9:
						resultString = "0000" + resultString;
						break;
					case 10:
						resultString = "000" + resultString;
						break;
					case 11:
						resultString = "00" + resultString;
						break;
					case 12:
						resultString = "0" + resultString;
						break;
				}
				Intent i = new Intent();
				i.putExtra("SCAN_RESULT", resultString);
				setResult(RESULT_OK, i);
				finish();
			}
			else {
				// Non-numeric, non-QR content: the first button ends with result code 9134 for the
				// caller to handle, and the second opens manual entry by clicking the manual
				// button.
				AppUtils.showTwoButtonDialog(CustomZxingCaptureActivity.this, getString(R.string.str_Error),
						getString(R.string.str_invalid_barcode),
						getString(R.string.str_Rescan_btn_text),
						getString(R.string.str_enter_barcode_manually),
				        new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						        setResult(9134);
						        finish();
					        }
				        }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (manualButton != null) {
									manualButton.performClick();
								}
							}
						}, new DialogInterface.OnKeyListener() {
					        @Override
							public boolean onKey(DialogInterface dialog,
							        int keyCode, KeyEvent event) {
								// Back finishes without setResult, so the caller gets
								// RESULT_CANCELED; returning true consumes every key.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									finish();
								}
									return true;
								}

					});
			}
		}
	}

	public void showCameraFrameworkError() {
		androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.app_name));

		// Not cancelable, so the user has to pick one of the two buttons.
		adb.setCancelable(false);

		adb.setMessage(getString(R.string.msg_camera_framework_bug));
		adb.setPositiveButton(R.string.str_positive_button,
		        new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        openManualEntry();
			        }
		        });

		adb.setNegativeButton(R.string.button_ok, new DismissClickListener(this));

		adb.show();
	}

	protected void openManualEntry() {
		// Opened for a result under 7004; onActivityResult forwards the code entered there.
		Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
		intent.putExtra("EXTRA_Intent_From_Zxing", true);
		startActivityForResult(intent, 7004);
	}

	public void showCameraPermissionError() {
		androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.app_name));

		adb.setCancelable(false);

		adb.setMessage(getString(R.string.msg_camera_permission_disable_bug));
		adb.setNegativeButton(R.string.button_ok, new DismissClickListener(this));
		adb.setPositiveButton(R.string.str_positive_button,
		        new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        openManualEntry();
			        }
		        });

		adb.show();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// From API 24 the base context is wrapped by LocaleContextWrapper; older versions receive
		// it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
		}
		else {
			super.attachBaseContext(newBase);
		}
	}
}
