package com.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DiscoveryReceiver extends BroadcastReceiver {
    
	private DevicePicker chooser;

	DiscoveryReceiver(DevicePicker chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// If it's already paired, skip it, because it's been listed already
			if(device.getBondState() != BluetoothDevice.BOND_BONDED){
				boolean isPrinter = false;

				// Discovered devices are filtered only by name. Their UUIDs are not checked.
				if(BluetoothPrinter.isPrinterName(device.getName())) isPrinter = true;
				if(isPrinter){
					// A "No devices found" row left by an earlier finish has no address: drop it.
					if(chooser.newAddresses.isEmpty()) chooser.newAdapter.clear();
					if(PrinterUtil.showAddress()) chooser.newAdapter.add(device.getName() + '\n' + device.getAddress());
					else chooser.newAdapter.add(device.getName());	
					// Added together with the adapter row so that positions stay aligned for
					// NewDeviceClickListener.
					chooser.newAddresses.add(device.getAddress());
				}
			}
			// When discovery is finished without results, say so
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// The progress bar is hidden only when nothing was found.
			if (chooser.newAdapter.getCount() == 0){
				chooser.newAdapter.add("No devices found");
				this.chooser.progressBar.setVisibility(View.GONE);
			}
		} else if(BluetoothDevice.ACTION_UUID.equals(action)) {
			PrinterUtil.log("ACTION_UUID");
		} else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Any device that reaches BOND_BONDED clears the flag, not only the one chosen in the
			// picker.
			if(device.getBondState() == BluetoothDevice.BOND_BONDED){
				BluetoothPrinter.INSTANCE.pairingNewDevice = false;	
			}
		}
	}

}
