/*
 * Calls the picker's release when its dialog is cancelled, which clears the selecting flag, stops
 * discovery and unregisters the broadcast receiver.
 */
package com.printer.bluetooth;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private DevicePicker chooser;

	DialogCancelListener(DevicePicker chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.chooser.release();
	}

}
