/*
 * A dialog with its own style and layout; its message view is set from a string resource, so
 * setMessage needs the layout to contain a view with id message.
 */
package com.velmenex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velmenex.mobile.android.R;

/**
 * A progress dialog: a spinner and a message on a dark rounded background.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context, R.style.mobilesdk_progress_hud);
		setContentView(R.layout.mobilesdk_progress_hud);
	}

	public void setMessage(int messageRes) {
		((TextView)findViewById(R.id.message)).setText(messageRes);
	}
}
