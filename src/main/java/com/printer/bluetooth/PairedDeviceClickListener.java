/*
 * Stops discovery, saves the address that matches a tapped paired-printer row, then ends selection
 * and cancels the dialog.
 */
package com.printer.bluetooth;

import android.view.View;
import android.widget.AdapterView;

final class PairedDeviceClickListener implements AdapterView.OnItemClickListener {

	private DevicePicker chooser;

	PairedDeviceClickListener(DevicePicker chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
		PrinterUtil.log("Paired Device OnItemClick");
		this.chooser.bluetoothAdapter.cancelDiscovery();
		String address;
		// The "No paired devices found" row has no address, so the lookup fails silently and only
		// the dialog closes.
		try{
			address = (String)this.chooser.pairedAddresses.get(position);
			PrinterUtil.log("Paired Device Address : " + address);
			BluetoothPrinter.INSTANCE.setSavedAddress(address);
		}catch(IndexOutOfBoundsException e){
		}
		BluetoothPrinter.selecting = false;
		this.chooser.dialog.cancel();
	}

}
