/*
 * Builds a ProgressDialog with the given message, cancelability and cancel listener, but does not
 * show it; the caller shows and dismisses it.
 */
package widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class LoadingDialogs {

	public static Dialog create(Context context, CharSequence message, boolean cancelable,
								DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
