/*
 * Starts device discovery when the scan button is tapped, then hides the button and shows the
 * picker's progress bar.
 */
package com.printer.bluetooth;

import android.view.View;

final class ScanButtonListener implements View.OnClickListener {
	
	private DevicePicker chooser;
	
	ScanButtonListener(DevicePicker chooser){
		this.chooser = chooser;
	}
	
	@Override
    public final void onClick(View button) {
		this.chooser.startScan(chooser);
    	button.setVisibility(View.GONE);
    	this.chooser.progressBar.setVisibility(View.VISIBLE);
	}

}
