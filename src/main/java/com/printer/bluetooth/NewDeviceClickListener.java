/*
 * Handles a tap on a discovered printer row: takes the address at the tapped position, flags a new
 * pairing, saves the address for connecting, then ends selection and cancels the dialog.
 */
package com.printer.bluetooth;

import android.view.View;
import android.widget.AdapterView;

final class NewDeviceClickListener implements AdapterView.OnItemClickListener  {

	private DevicePicker chooser;

	NewDeviceClickListener(DevicePicker chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
		PrinterUtil.log("New Device OnItemClick");
		// Cancel discovery because it's costly and we're about to connect
		this.chooser.bluetoothAdapter.cancelDiscovery();
		String address;
		// A row with no address, such as "No devices found", throws here and is only logged.
		try{
			address = (String)this.chooser.newAddresses.get(position);
			PrinterUtil.log("New Device Address : " + address);
			BluetoothPrinter.INSTANCE.pairingNewDevice = true;
			BluetoothPrinter.INSTANCE.setSavedAddress(address);
		}catch(IndexOutOfBoundsException e){
			PrinterUtil.logException(e);
		}
		BluetoothPrinter.selecting = false;
		this.chooser.dialog.cancel();
	}

}
