/*
 * Shows a check-in survey page in a WebView and submits the survey when the next button is tapped.
 * initViews reads the URL and check-in data from the intent, turns on JavaScript, DOM storage and
 * zoom in the WebView, then loads the page. The loader stays visible until the page finishes or
 * fails, or until no network is found.
 */
package com.ak.app.gyukaku.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galberia.SurveyBaseActivity;
import com.galberia.utils.AppUtils;

public class CustomCheckinSurveyActivity extends SurveyBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.contentLoader);
		webView = (WebView) findViewById(R.id.webViewSurvey);
		nextButton = (Button) findViewById(R.id.btnMoveNext);
		// Missing extras leave the URL and id null, and isFirstGalberia defaults to false.
		surveyUrl = getIntent().getStringExtra("SURVEY_URL_EXTRA");
		checkinId = getIntent().getStringExtra("EXTRA_Checkin_Id");
		isFirstGalberia = getIntent().getBooleanExtra("EXTRA_Is_First_Galberia", false);
		
		progressBar.setVisibility(View.VISIBLE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDisplayZoomControls(true); 
		loadSurvey(); 

		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id and flag come from the intent extras read above, so they may be null and
				// false.
				submitSurvey(checkinId, isFirstGalberia);
			}
		});
	}
	
	@Override
	protected void loadSurvey() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView rather than handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				progressBar.setVisibility(View.GONE);
			}

			/**
			 * Hides the loader when the page fails to load.
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Keeps the default WebViewClient handling, which cancels the load on a
				// certificate error.
				super.onReceivedSslError(view, handler, error);
			}
		});
		if (AppUtils.isNetworkAvailable(this)) {
			// A null or blank URL loads nothing, so the loader stays visible.
			if (surveyUrl != null && surveyUrl.trim().length() > 0) 
				webView.loadUrl(surveyUrl.trim());
		}else {
			// When offline, nothing is loaded, and the loader is hidden after the error handler is
			// called.
			com.galberia.utils.ConnectionErrorHandler.show(this);
			progressBar.setVisibility(View.GONE);
		}
	}
}
