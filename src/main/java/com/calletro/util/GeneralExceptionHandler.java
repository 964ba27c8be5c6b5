/*
 * Shows user-facing error feedback: a dialog for device id failures that can close the activity,
 * and a short toast for other errors worded by network state.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.util.ui.Toaster;

public class GeneralExceptionHandler {

	public static void handleDeviceIdException(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringUtil.getTextFromKey("device_id_exception_title"))
				.setMessage(StringUtil.getTextFromKey("device_id_exception_message"))
				.setPositiveButton(StringUtil.getTextFromKey("ok_btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host is finished only when the context is an Activity; other
                        // contexts just get the dialog closed by the button press.
                        if (context instanceof Activity) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    }
                });
		try {
			// Exceptions from showing the dialog are printed and swallowed.
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleException(Context context, Exception e) {
		// The message depends only on connectivity; the exception itself does not change the text.
		if (OSUtil.hasNetworkConnection(context)) {
			showToast(context, StringUtil.getTextFromKeyWithFallback("general_error"));
		} else {
			showToast(context, StringUtil.getTextFromKeyWithFallback("no_connection"));
		}
	}
	
	private static void showToast(Context context, String message) {
		try {
			Toast toastNoNetwork = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		    // This assumes the default toast view is a LinearLayout with a TextView first; when
		    // the view is null or laid out differently, the resulting exception routes the message
		    // to Toaster.
		    LinearLayout layout = (LinearLayout) toastNoNetwork.getView();
		    TextView childView = (TextView) layout.getChildAt(0);
		    childView.setGravity(Gravity.CENTER_HORIZONTAL);
		    toastNoNetwork.show();			
		} catch (Exception e) {
			Toaster.toast(context,message);
		}
	}

}
