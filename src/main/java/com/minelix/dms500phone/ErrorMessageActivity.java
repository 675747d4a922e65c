/*
 * Shows an error screen whose title and body come from the launching intent's title and content
 * extras, read in onCreate before bindViews fills the two text views.
 */
package com.minelix.dms500phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ErrorMessageActivity extends Activity {
	public String title = null;
	public String content = null;
	public TextView titleView;
	public TextView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_error);
		
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			title = bundle.getString("title");
			content = bundle.getString("content");
		}
		
		bindViews();
	}
	
	/**
	 * Runs after setContentView and after the extras are read, since it looks up the views and
	 * sets the stored strings.
	 */
	public final void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		
		titleView.setText(title);
		contentView.setText(content);
	}
}
