/*
 * Shows a Delete or Cancel alert for one item. Only Delete reaches the host, by casting
 * getActivity() to DialogClickListener when clicked, so any activity that shows this fragment must
 * implement that interface. Cancel has no listener and only dismisses.
 */
package com.km.funnyfacedecorator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to delete the item; Delete tells the activity, a DialogClickListener.
 */
public class ConfirmDialogFragment extends DialogFragment {

	public interface DialogClickListener {
		void onDialogDeleteClick();
	}

	public static ConfirmDialogFragment newInstance() {
		return new ConfirmDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("Delete this item?")
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							// The host is looked up at click time rather than kept, so the call
							// goes to whichever activity the fragment is attached to then.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((DialogClickListener) getActivity())
										.onDialogDeleteClick();
							}
						}).setNegativeButton("Cancel", null).create();
	}
}
