package com.printer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Client side of the link. It opens an RFCOMM socket to the chosen device on the SPP UUID and
 * reports the outcome to the printer.
 */
final class ConnectThread extends Thread {
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	private BluetoothPrinter printer;

	public ConnectThread(BluetoothPrinter printer, BluetoothDevice device){
		super();
		this.printer = printer;
		this.device = device;
		BluetoothSocket tmp = null;
		// Get a BluetoothSocket for a connection with the
		// given BluetoothDevice
		try {
			tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.sppUuid);
		} catch (IOException e) {
			PrinterUtil.logError("create() failed", e);
		}
		socket = tmp;	
	}
	// Call setName
	// Always cancel discovery because it will slow down a connection
	//Make a connection to the BluetoothSocket 
	@Override
	public final void run() {
		setName("ConnectThread");
		printer.bluetoothAdapter.cancelDiscovery();
		try {
			if (socket == null) throw new IOException("socket not created");
			// This is a blocking call and will only return on a
			// successful connection or an exception
			socket.connect();
		} catch (IOException e) {
			PrinterUtil.log("*** Connect IOE - 1 ***");
			PrinterUtil.log("Bluetooth connection failed");
			// Listeners see state 4, then 0 from stop(), then 1 from listen(). stop() also cancels
			// this thread, so the socket may be closed twice.
			printer.setState(4);
			printer.stop();
			try {
				if (socket != null) socket.close();
			} catch (IOException e2) {
				PrinterUtil.log("*** Connect IOE - 2 ***");
			}
			// Reset and initiate listening mode to connect to device
			BluetoothPrinter.INSTANCE.listen();
			return;
		}
		// Reset the ConnectThread since we are done
		synchronized (BluetoothPrinter.INSTANCE) {
			// Cleared before connected(), so that connected() does not cancel this thread and
			// close the socket that just connected.
			printer.connectThread = null;
		}
		// Start the connected thread
		printer.connected(socket, device);
	}
	//Cancel Connection socket
	public final void cancel() {
		PrinterUtil.trace();
		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
			PrinterUtil.logError("close() of connect socket failed",e);	  
		}
	}
}
