/*
 * Builds, configures and shows a ProgressHUD in one call, and returns it so the caller can dismiss
 * it when the work is done.
 */
package com.velmenex.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	/**
	 * Shows a ProgressHUD with the message. Back always cancels it and calls the listener; a touch
	 * outside cancels it too when cancelOnTouchOutside is true.
	 */
	public static ProgressHUD show(Context context, int messageRes, boolean cancelOnTouchOutside,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD hud = new ProgressHUD(context);
		hud.setMessage(messageRes);
		hud.setCancelable(true);
		hud.setCanceledOnTouchOutside(cancelOnTouchOutside);
		// With a null listener, Back still cancels the dialog but nothing is told.
		hud.setOnCancelListener(cancelListener);
		hud.show();
		return hud;
	}
}
