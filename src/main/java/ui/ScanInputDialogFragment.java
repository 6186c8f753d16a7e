/*
 * Shows a dialog with a code field and confirm, resume and exit buttons, and forwards each to an
 * OnInputListener that the host sets. Confirm trims the text and shows a toast instead when the
 * result is empty. Resume notifies the listener and then dismisses; exit only notifies and leaves
 * dismissal to the listener. Every dismissal reaches the listener through onDismiss. release drops
 * the listener, so later clicks and dismissals reach no one.
 */
package ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import net.zalrodor.erecharge.R;

/**
 * Lets the user type the charger code instead of scanning it.
 */
public class ScanInputDialogFragment extends DialogFragment {

	public interface OnInputListener {
		void onCodeInput(String code);

		void onResumeScan();

		void onExit();

		void onDismiss();
	}

	private OnInputListener listener;

	public static ScanInputDialogFragment newInstance(int style) {
		ScanInputDialogFragment fragment = new ScanInputDialogFragment();
		// A theme of 0 keeps the default theme for the chosen style.
		fragment.setStyle(style, 0);
		return fragment;
	}

	public void setOnInputListener(OnInputListener listener) {
		this.listener = listener;
	}

	public void release() {
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scan_input_dialog, container, false);
		EditText codeText = view.findViewById(R.id.et_scan_code);
		view.findViewById(R.id.btn_scan_confirm).setOnClickListener(v -> {
			String code = codeText.getText().toString().trim();
			// Text of only spaces trims to empty and is refused here; for example " " shows the
			// empty-input toast and sends nothing.
			if (code.isEmpty()) {
				ToastUtils.show(getString(R.string.scan_input_empty));
			} else if (listener != null) {
				listener.onCodeInput(code);
			}
		});
		view.findViewById(R.id.btn_scan_resume).setOnClickListener(v -> {
			if (listener != null) {
				listener.onResumeScan();
			}
			// onResumeScan runs before dismiss, so the listener then gets onDismiss as well.
			dismiss();
		});
		view.findViewById(R.id.btn_scan_exit).setOnClickListener(v -> {
			if (listener != null) {
				listener.onExit();
			}
		});
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss();
		}
	}
}
