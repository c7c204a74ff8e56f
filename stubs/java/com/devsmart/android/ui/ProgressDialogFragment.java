// Small replacement for com.devsmart.android.ui.ProgressDialogFragment: a support DialogFragment
// showing an indeterminate progress dialog with the given message.
package com.devsmart.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	private static final String MENSAJE = "mensaje";

	/** Usado al recrear el fragmento; el mensaje sigue en los argumentos. */
	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(String mensaje) {
		Bundle args = new Bundle();
		args.putString(MENSAJE, mensaje);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialogo = new ProgressDialog(getActivity());
		dialogo.setIndeterminate(true);
		if (getArguments() != null) {
			dialogo.setMessage(getArguments().getString(MENSAJE));
		}
		return dialogo;
	}
}
