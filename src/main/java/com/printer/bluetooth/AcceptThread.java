package com.printer.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Server side of the link. It waits for an incoming RFCOMM connection on the SPP UUID and passes
 * it to BluetoothPrinter.connected.
 */
final class AcceptThread extends Thread {
	// The local server socket
	private final BluetoothServerSocket serverSocket;	    
	private BluetoothPrinter printer;


	/**
	 * Constructor for a new AcceptThread instance 
	 */	

	public AcceptThread(BluetoothPrinter printer) {
		super();
		this.printer = printer;
		PrinterUtil.trace();
		BluetoothServerSocket tmp = null;

		// Create a new listening server socket
		try {
			// If creation fails, serverSocket stays null and run() exits immediately.
			tmp = printer.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Example-Printer",
					BluetoothPrinter.sppUuid);
		} catch (Exception e) {
			PrinterUtil.logError("listen() failed", e);
		}
		this.serverSocket = tmp;
	}


	/**
	 * Method to cancel the server socket
	 */	

	public final void cancel() {
		if (serverSocket == null) return;
		try {
			serverSocket.close();
		} catch (IOException e) {
			PrinterUtil.logError("close() of server failed",e);
		}
	}

	/**
	 * Overriding the run method of Thread super class
	 */	  	
	@Override
	public final void run() {
		setName("AcceptThread");
		// The loop ends once the state is 3, or when accept() throws. cancel() relies on the
		// throw: closing the server socket makes accept() fail.
		BluetoothSocket socket = null;
		// Listen to the server socket if we're not connected
		while (printer.state != 3 && serverSocket !=
				null) {
			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				socket = serverSocket.accept();

				// If a connection was accepted
				if (socket != null) {
					// This is the same monitor that BluetoothPrinter's synchronized methods use,
					// so the state cannot change between this switch and connected().
					synchronized (BluetoothPrinter.INSTANCE) {

						switch (printer.state) {
						case 2:
						case 1:
							// Situation normal. Start the connected thread.
							printer.connected(socket, socket.getRemoteDevice());
							break;
						case 0:
						case 3:
							// Either not ready or already connected. Terminate new socket.
							try {
								socket.close();
							} catch (Exception e) {
								PrinterUtil.logError("Could not close unwanted socket",e);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				PrinterUtil.log("Accept Exception");
				break;
			}
		}
	}

}
