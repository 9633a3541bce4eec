/*
 * Checked exception whose toString returns a fixed Bluetooth-not-supported message.
 */
package com.printer.bluetooth;

@SuppressWarnings("serial")
public class BluetoothNotSupportedException extends Exception {
	
	@Override
	public String toString(){
		return "Bluetooth Not Supported on this device";
	}
}
