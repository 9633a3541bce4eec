package com.printer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import lombok.SneakyThrows;

/** ============================================================================
 * This class provides the core functionality of the library.
 *
 * Includes component classes that handle forming connection with the printer.
 *
 * Can connect directly to a device if the address is known, which in turn can
 * be obtained in two ways:
 *
 * - If the app already knows the address of the printer, it can specify its
 * address using the method setSavedAddress(String address). This saves the
 * address in the preferences and connects to the printer.
 *
 * - Otherwise the call to selectDevice(Activity activity) clears the saved
 * address and shows a dialog listing the paired Bluetooth printers, with an
 * option to scan for nearby ones. The chosen printer's address is saved
 * the same way.
 *
 * The class has a state machine tracking the connection state of the BT
 * printer, as well as the status of the transaction.
 *
 * State changes and status texts are sent to the handler. The printer state
 * can also be obtained from the method getState().
 *
 * The printing functionality is provided by the methods printText(String text)
 * and printLineFeed().
 *
 * Obtain pointer to object BluetoothPrinter.INSTANCE
 *
 */

public enum BluetoothPrinter {
	/**
	 * This is the single instance. Worker threads and listeners reach it through INSTANCE and lock
	 * on it.
	 */
	INSTANCE;

	/**
	 * This is the standard Serial Port Profile UUID. ConnectThread and AcceptThread both use it,
	 * and DevicePicker uses it to pick out printers among bonded devices.
	 */
	final static UUID sppUuid = UUID.fromString(
			"00001101-0000-1000-8000-00805F9B34FB");

	private static  byte cmdLineFeed[] = {0xA};
	private static  byte cmdPrintMode0[] = {0x1B, 0x2F, 0x0};
	@SuppressWarnings("unused")
	private static byte cmdPrintMode1[] = {0xA, 0x1B, 0x2F};
	private static  byte cmdNormalText []  = {0x1B, 0x21, 0x0};

	private static  byte cmdFontMode15 [] = {0x1b, 0x21, (byte) 0x0f};
	private static byte cmdFontModeMinus16 [] = {0x1b, 0x21, (byte)0xf0};
	private static byte cmdFontModeAll [] = {0x1b, 0x21, (byte)0xff};
	private static byte cmdUnderlineOff[] = {0x1B, 0x74, 0x0};
	private static byte cmdUnderlineOn[] = {0x1B, 0x74, 0x1};
	private static byte cmdUnderlineThick[] = {0x1B, 0x74, (byte)0xA};
	private static byte cmdLineSpacing[] = {0x1B, 0x41 };
	private static byte cmdPaletteOff[] = {0x1B, 0x10, 0x00};
	private static byte cmdPaletteOn[] = {0x1B, 0x10, 0x01};
	private static byte cmdBoldOn[] = {0x1B, (byte)0x42};
	@SuppressWarnings("unused")
	private static byte cmdAltFont[] = {0x1B, (byte)0x43};

	BluetoothAdapter bluetoothAdapter;
	Handler handler;

	// Member fields
	private AcceptThread acceptThread;
	ConnectThread connectThread;
	private BluetoothConnectedThread connectedThread;
	// Connection state: 0 none, 1 listening, 2 connecting, 3 connected, 4 connection failed
	int state;

	private Context context;
	private SharedPreferences preferences;

	private String savedAddress;
	/**
	 * This is 1 only after initialize found the adapter already enabled. connectSavedDevice does
	 * nothing while it is not 1.
	 */
	private int initialized;

	private DevicePicker deviceChooser = DevicePicker.INSTANCE;

	/**
	 * initFields sets the first two bytes, and the other two stay zero.
	 */
	private byte[] cmdInit = new byte[4];


	byte[] scratch = new byte[4];
	int counter;


	/**
	 * initFields sets only the first four of the 52 bytes, and the rest stay zero.
	 */
	private byte[] cmdReset = new byte[52];


	/**
	 * Set when an unbonded, discovered device is chosen. DiscoveryReceiver clears it when a device
	 * reports BOND_BONDED.
	 */
	boolean pairingNewDevice;

	private boolean enableRequested;

	private String statusText;

	/**
	 * This field is static and shared with the picker classes. It is true from selectDevice until
	 * a row is clicked or the dialog is released.
	 */
	static boolean selecting;

	ArrayBlockingQueue writeQueue = new ArrayBlockingQueue(1);


	BluetoothPrinter() {
		initFields();
	}

	/**
	 * Message what=1 carries the new state in arg1 and -1 in arg2. Without a handler the state
	 * still changes, but nobody is told.
	 */
	synchronized void setState(int state) {
		PrinterUtil.log("conn state" + this.state + " -> " + state);
		this.state = state;
		if(handler != null){
			handler.obtainMessage(1,
					state,
					-1).sendToTarget();
		}
	}

	/**
	 * Start the ConnectThread to initiate a connection to a remote device.
	 * @param device  The BluetoothDevice to connect
	 */
	private synchronized void connect(BluetoothDevice device) {

		// Cancel any thread attempting to make a connection
		if (state == 2) {
			// Only a thread that is still connecting is cancelled here. A running AcceptThread is
			// left alone.
			if (connectThread != null) {connectThread.cancel(); connectThread = null;}
		}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

		// Start the thread to connect with the given device
		connectThread = new ConnectThread(this, device);
		// The new thread cannot report success or failure before setState(2) below. Both
		// connected() and setState() need the lock this method holds.
		connectThread.start();
		setState(2);
	}
	/**
	 * Start the ConnectedThread to begin managing a Bluetooth connection
	 * @param socket  The BluetoothSocket on which the connection was made
	 * @param device  The BluetoothDevice that has been connected
	 */
	synchronized void connected(BluetoothSocket socket, BluetoothDevice
			device) {

		// Called from ConnectThread or AcceptThread. The device name is sent as what=4 under
		// "device_name" before the state becomes 3.
		PrinterUtil.log("bluetooth connection established to : " + device.getAddress());

		// Cancel the thread that completed the connection
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

		// Cancel the accept thread because we only want to connect to one device
		if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}

		// Start the thread to manage the connection and perform transmissions
		connectedThread = new BluetoothConnectedThread(this, socket);
		connectedThread.start();

		// Send the name of the connected device back to the UI Activity
		if(handler!=null){
			Message msg = handler.obtainMessage(4);
			Bundle bundle = new Bundle();
			bundle.putString("device_name", device.getName());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		// This is set last, so write() sees state 3 only once connectedThread is in place.
		setState(3);
	}

	/**
	 * Sends a message of the given type carrying a status text to the handler
	 */
	void sendStatusMessage(int what, String text) {
		// Uses the same "status_text" key as setStatusText, under a what chosen by the caller.
		if(handler!=null){
			Message msg = handler.obtainMessage(what);
			Bundle bundle = new Bundle();
			bundle.putString("status_text", text);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Write bytes to the ConnectedThread in an unsynchronized manner
	 * @param out The bytes to write
	 * @see BluetoothConnectedThread#write(byte[])
	 */
	private void write(byte[] out) {
		// Data passed while the state is not 3 is dropped without any error.
		PrinterUtil.log("Write bytes : " + PrinterUtil.bytesToString(out));
		// Synchronize a copy of the ConnectedThread
		BluetoothConnectedThread r;
		// Only the reference is taken under the lock, so a blocking write does not hold up state
		// changes from other threads.
		synchronized (this) {
			if (state != 3) return;
			r = connectedThread;
		}
		// Perform the write unsynchronized
		r.write(out);
	}

	/**
	 * Keeps the text and sends it as what=5 under "status_text".
	 */
	final void setStatusText(String statusText) {
		this.statusText = statusText;
		if(handler!=null){
			Message msg = handler.obtainMessage(5);
			Bundle bundle = new Bundle();
			bundle.putString("status_text", statusText);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * This is a case-insensitive prefix match on BTP or NDP, and a null name never matches. For
	 * example, "btp-58" matches, but "MyBTP" does not.
	 */
	static boolean isPrinterName(String name) {
		boolean isPrinter = false;
		if ((name != null) && (name.toUpperCase(Locale.getDefault()).startsWith("BTP") ||
				name.toUpperCase(Locale.getDefault()).startsWith("NDP")))
		 isPrinter = true;
		return isPrinter;
	}
	
	
	/**
	 * Runs once, from the enum constructor. savedAddress starts as "", so the length checks
	 * elsewhere need no null test.
	 */
	private void initFields(){
		PrinterUtil.log("initClassMembers");
		// Class member fields initialization	
		this.bluetoothAdapter = null;
		this.handler = null;

		this.acceptThread = null; 
		this.connectThread = null;
		this.connectedThread = null; 
		this.state = 0;

		this.context = null;
		this.preferences = null;
		this.savedAddress = "";
		this.initialized = 0;
		this.statusText = "";
		this.selecting = false;
		this.pairingNewDevice = false;
		this.cmdInit[0] = 0x1b;
		this.cmdInit[1] = 0x31;
		this.cmdInit[2] = 0;
		this.cmdInit[3] = 0;
		this.cmdReset[0] = 0x1b;
		this.cmdReset[1] = 0x31;
		this.cmdReset[2] = 0x30;
		this.cmdReset[3] = 0x0;
	}
	
	/**
	 * Start the accept thread to begin a session in listening (server) mode. 
	 */
	final synchronized void listen() {
		PrinterUtil.trace();

		// Cancel any thread attempting to make a connection
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

		// Start the thread to listen on a BluetoothServerSocket
		if (acceptThread == null) {
			// An existing accept thread is reused, so repeated calls open only one server socket.
			acceptThread = new AcceptThread(this);
			acceptThread.start();
		}
		setState(1);
	}
	
	/**
	 * Stop all threads
	 */
	final synchronized void stop() {
		// Reports state 0 even when no thread was running.
		PrinterUtil.trace();

		if (connectThread != null) {connectThread.cancel(); connectThread = null;}
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
		if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
		setState(0);
	}
	
	
	/**
	 * Return the current connection state.
	 * @return 0 (none), 1 (listening), 2 (connecting), 3 (connected) or 4 (connection failed)
	 */
	public final synchronized int getState() {
		PrinterUtil.trace();
		return state;
	}
	/**
	 * Method to start selecting device using the dialog
	 * Auto-connect to previously connected device is skipped.
	 */
	public final void selectDevice(Activity activity){
		PrinterUtil.trace();
		// Clearing the address writes to the preferences, so initialize must have run first. A
		// cancelled dialog leaves no saved address.
		if(this.savedAddress.length() > 0){
			this.clearSavedDevice();
		}
		BluetoothPrinter.selecting = true;
		this.deviceChooser.show(activity);
	}



	/**
	 * Initializes Bluetooth adapter in case the device supports it.
	 * @param context this parameter is required to access the preferences.
	 * @throws BluetoothNotSupportedException, IllegalArgumentException
	 * @return true; if Bluetooth is disabled, enabling it is requested first
	 */
	public final boolean initialize(Context context) throws
			BluetoothNotSupportedException{
		PrinterUtil.trace();
		// A repeat call returns true right away and keeps the first context and preferences.
		if(this.initialized != 0) {
			this.setStatusText("Bluetooth Printer is already initialized - " + this.initialized);
			return true;
		}
		if(context == null) throw new IllegalArgumentException("Context cannot be Null");
		// Get local Bluetooth adapter
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (this.bluetoothAdapter  == null) throw new BluetoothNotSupportedException();

		this.context = context;
		this.initialized = 0;

		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.savedAddress = preferences.getString("mBtpDevice",
				"");
		this.state = 0;	 
		
		this.deviceChooser.setContext(context);	

		this.setStatusText("Bluetooth Printer is initialized OK");

		// The enable request uses request code 2 and requires context to be an Activity.
		// initialized stays 0, so a later call runs the setup again.
		if(!bluetoothAdapter.isEnabled()){
			this.enableRequested = true;
			Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity)context).startActivityForResult(enableBT,	2);
			return true;
		}
		this.initialized = 1;

		return true;
	}
	/**
	 * Initializes Bluetooth adapter in case the device supports it, and sets
	 * the handler to service the communication between the library and the
	 * application module (for printer state and status changes)
	 *
	 * @param context this parameter is required to access the preferences
	 * @param handler that the calling activity will work with to service messages
	 *                   from the library
	 *                   @throws BluetoothNotSupportedException,
	 */	
	public final boolean initializeWithHandler(Context context, Handler
			handler) throws BluetoothNotSupportedException{
		PrinterUtil.trace();
		
		// The handler is stored before initialize runs, so the status text set there reaches it.
		// The handler is stored even if initialize then throws.
		if(handler == null) throw new IllegalArgumentException("Handler cannot be Null");
		this.handler = handler;
		return this.initialize(context);
	}


	/**
	 * Method to send text to the printer
	 * @param str_text = text needed to be printed
	 * @return true if successful, else false on error
	 */
	@SneakyThrows
	public final boolean printText(String str_text){
		PrinterUtil.trace();
		String status = "OK";

		int state = this.getState();
		boolean success = false;

		if(state != 3){
			status = "Not connected to any bluetooth printer";
		}else if(str_text == null || str_text.length() == 0){
			status = "No text to print";
		}else {
			success = true;
			// Example: 600 characters go out as 0-249 and 250-499, each followed by a 1 s pause.
			// The last 100 follow with no pause. At exactly 500 characters there is no remainder
			// write.
			int MAX_CHARS_PER_SEND = 250;
			int chunks = str_text.length()/MAX_CHARS_PER_SEND;
			for (int i=0; i<chunks; i++){
				String chunkStr = str_text.substring(
						MAX_CHARS_PER_SEND*i, MAX_CHARS_PER_SEND*(i+1)
				);
				// Chunks count characters, not bytes. getBytes uses the platform default charset.
				// @SneakyThrows lets an InterruptedException from the sleep escape unchecked.
				write(chunkStr.getBytes());
				// Give the printer time to process each full chunk
				Thread.sleep(1000);
			}

			int rem = str_text.length()%MAX_CHARS_PER_SEND;
			if (rem != 0){
				String rem_chunkStr = str_text.substring(
						MAX_CHARS_PER_SEND*chunks, MAX_CHARS_PER_SEND*chunks + rem);
				write(rem_chunkStr.getBytes());
			}
			status = "Print Text - OK";
		}
		this.setStatusText(status);
		return success;
	}

	/**    
	 * @param address : MAC address in the format : 11:22:33:AA:BB:CC
	 */
	public final void setSavedAddress(String address) {
		// Needs the preferences set by initialize. commit() writes synchronously before the
		// connect attempt. An empty address is saved, but nothing connects.
		PrinterUtil.trace();
		this.savedAddress = address;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mBtpDevice", this.savedAddress);
		editor.commit();
		this.connectSavedDevice();
	}

	/**
	 * Method to print line feed
	 * @return true if successful, else false on error
	 */
	public final boolean printLineFeed(){
		PrinterUtil.trace();
		int state = this.getState();
		boolean success = false;

		if( state != 3){
			this.setStatusText("Not connected to any bluetooth printer");
		}else{    	 
			this.write(cmdLineFeed);
			this.setStatusText("Print Line feed - OK");
			success = true;
		}
		return success;
	}


	/**
	 * Clears the saved preference storing the Bluetooth adapter address
	 */
	public final void clearSavedDevice(){
		// Writes "" rather than removing the key, so initialize reads the same value either way.
		PrinterUtil.trace();
		this.savedAddress = "";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mBtpDevice", this.savedAddress);
		editor.commit();		
	}
	/**
	 * Clears pairing on printers with name BTP* or NDP*
	 * 
	 * @return true if clear-pairing was successfully cleared atleast once, and
	 * false on error
	 */	
	public final boolean clearPairing(){

		PrinterUtil.trace();
		boolean cleared = false;
		Set<BluetoothDevice> bondedDevices = this.bluetoothAdapter.getBondedDevices();
		Method method;
		try {
			// removeBond is called reflectively on each matching bonded device.
			method = Class.forName(BluetoothDevice.class.getCanonicalName())
					.getMethod("removeBond");

			// Any exception ends the loop and returns false, even if some bonds were already
			// removed.
			for(BluetoothDevice foundDevice : bondedDevices){
				String deviceName = foundDevice.getName();
				PrinterUtil.log("Device Name : " + deviceName);
				if(isPrinterName(deviceName)){
					method.invoke(foundDevice);
					cleared = true;
					PrinterUtil.log("Cleared Pairing");
				}
			}
			// Disconnects and forgets the saved address only when at least one printer was
			// unbonded.
			if(cleared){
				this.disconnect();
				this.clearSavedDevice();
				return true;
			}

		} catch (Exception e) {
			PrinterUtil.logError("Error pairing", e);
		}
		return false;
	}



	/**
	 * Public method to disconnect the bluetooth connection, releasing
	 * resources 
	 */
	public final void disconnect(){
		PrinterUtil.trace();
		this.stop();

	}



	/**
	 * getRemoteDevice throws IllegalArgumentException unless the address has the form
	 * 11:22:33:AA:BB:CC.
	 */
	public final void connectSavedDevice(){
		if( this.initialized != 1 ) 
			return;
		if(this.savedAddress.length() > 0){
			PrinterUtil.log("Saved Bluetooth Device : " + this.savedAddress);
			this.connect(this.bluetoothAdapter.getRemoteDevice(savedAddress));
		}else{
			PrinterUtil.log("No Saved Bluetooth Device");
		}
	}
}
