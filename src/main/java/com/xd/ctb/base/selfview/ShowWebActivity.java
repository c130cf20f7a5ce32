/*
 * Loads the page named by the "url" extra into a WebView and reports load progress to the window's
 * progress bar through a WebChromeClient.
 */
package com.xd.ctb.base.selfview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xd.ctb.R;
import com.xd.ctb.base.BaseActivity;
import com.xd.ctb.base.ViewId;

public class ShowWebActivity extends BaseActivity
{
	@ViewId(id = R.id.showWeb_webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web);
		init();
	}

	private void init()
	{
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// WebView reports progress from 0 to 100 while the window progress runs up to
				// 10000, so 50 becomes 5000.
				setProgress(newProgress * 100);
			}
		});
		webView.loadUrl(url);
	}
}
