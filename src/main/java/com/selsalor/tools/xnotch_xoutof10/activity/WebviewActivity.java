/*
 * Displays a bundled HTML page named by the caller, with the caller's title in the toolbar and
 * JavaScript turned off.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.selsalor.tools.xnotch_xoutof10.R;

public class WebviewActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		invalidateOptionsMenu();

		// The "title" and "file_name" extras are read only when extras exist; without them the
		// WebView loads nothing.
		if (getIntent().getExtras() != null)
		{
			String title = getIntent().getExtras().getString("title");
			String file = getIntent().getExtras().getString("file_name");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(title);
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			// file_name is resolved against the app's htmls asset folder.
			webView.loadUrl("file:///android_asset/htmls/" + file);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		// Up finishes the screen, and the item is still passed to the base class.
		return super.onOptionsItemSelected(item);
	}
}
