/*
 * Shows the portal's account recovery page in a WebView. onCreate inflates the layout, initialize
 * finds and sets up the WebView, and then initializeLogic loads the page.
 */
package com.vellato.com.ng;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class RecoverActivity extends AppCompatActivity {
	
	private WebView webview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// This must run before initialize, because findViewById returns null until the layout is
		// inflated.
		setContentView(R.layout.recover);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		webview1 = (WebView) findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		webview1.setWebViewClient(new WebViewClient());
	}
	
	private void initializeLogic() {
		webview1.loadUrl("https://vtu-portal.example/mobile/recover/");
	}
}
