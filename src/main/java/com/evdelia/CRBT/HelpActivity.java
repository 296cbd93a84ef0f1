/*
 * Shows the help FAQ page, fetched from the server address AppController supplies, inside a
 * WebView under a red action bar. A custom WebViewClient keeps link navigation inside the same
 * WebView. It also pops a progress dialog on the first resource load and dismisses it when a page
 * finishes. onDestroy dismisses the dialog too, so it does not outlive the activity. The options
 * menu reuses the shared main menu with its sorting and notification items hidden.
 */
package com.evdelia.CRBT;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends ActionBarActivity {
	WebView helpWebView;
	/**
	 * Created on the first resource load and never reset to null, so later page loads reuse it
	 * without showing it again.
	 */
	ProgressDialog progrDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.drawer_item_3);
		helpWebView = (WebView) findViewById(R.id.help_webview);
		final String faqUrl = AppController.serverUrl() + "/cah/faq.html";
		 helpWebView.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		        }
		        @Override
		        public void onLoadResource (WebView view, String url) {
		        	if(progrDialog == null){
		        		progrDialog = new ProgressDialog(HelpActivity.this);
		        		progrDialog.setMessage("Loading...");
		        		progrDialog.show();
		        	}
		        }
		        @Override
		        public void onPageFinished(WebView view, String url) {
		            try{
		                if(progrDialog.isShowing()){
		                	progrDialog.dismiss();
		                }
		        	}catch(Exception exception){
		        		exception.printStackTrace();
		        	}
		        }

		    });
	    helpWebView.loadUrl(faqUrl);
	    helpWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	    // Colour 0 is fully transparent, so the WebView draws no background of its own.
	    helpWebView.setBackgroundColor(0);
	    WebSettings webSettings = helpWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is still
		// showing.
		if (progrDialog != null) progrDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action-bar home button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_sort).setVisible(false);
		menu.findItem(R.id.priceHighToLow).setVisible(false);
		menu.findItem(R.id.priceLowtoHigh).setVisible(false);
		menu.findItem(R.id.notification).setVisible(false);
		return true;
	}


}
