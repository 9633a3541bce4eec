package com.printer.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** ===========================================================================
 * This is an enum class. This class is used by enum Bluetooth Printer to
 * initialize the DevicePicker only once.
 * 
 * This class helps choose device from the list of Bluetooth
 * paired/connected/available devices.
 * 
 */

enum DevicePicker {
	/**
	 * A singleton. The listeners and the receiver are created once and reused by every dialog
	 * shown.
	 */
	INSTANCE;

	private AdapterView.OnItemClickListener pairedClickListener;
	private AdapterView.OnItemClickListener newClickListener;
	private final BroadcastReceiver discoveryReceiver;

	ArrayAdapter newAdapter;
	TextView newLabel;
	ProgressBar progressBar;
	BluetoothAdapter bluetoothAdapter;
	List newAddresses;
	List pairedAddresses;
	AlertDialog dialog;
	Activity activity;

	private ArrayAdapter pairedAdapter;
	private Button scanButton;
	private ListView pairedList;
	private ListView newList;
	private TextView pairedLabel;
	private Context context;

	private DevicePicker() {
		this.pairedClickListener = new PairedDeviceClickListener(this);
		this.newClickListener = new NewDeviceClickListener(this);
        
		// The BroadcastReceiver that listens for discovered devices and
		// the end of discovery
		this.discoveryReceiver = new DiscoveryReceiver(this);
	}
    
	/**
	 * Requires show() to have run, since it uses the activity, label and adapter set there. Any
	 * discovery in progress is cancelled and restarted.
	 */
	static void startScan(DevicePicker devicePicker){

		// Indicate scanning in the title
		devicePicker.activity.setProgressBarIndeterminateVisibility(true);

		devicePicker.newLabel.setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (devicePicker.bluetoothAdapter .isDiscovering()) {
			devicePicker.bluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		devicePicker.bluetoothAdapter.startDiscovery();
	}
    /**
     * Check a given array of ParcelUuid for uuid present in it
     * @param uuidArray array of ParcelUuid to check
     * @return false if uuidArray is null or uuid is not present
     */
    private static boolean containsSppUuid(ParcelUuid[] uuidArray) {

        // A null array means the UUIDs are unknown, which counts as no match.
        if (uuidArray == null) return false;

        for(ParcelUuid uuid : uuidArray){
            if (uuid.getUuid().equals(BluetoothPrinter.sppUuid)) return true;
        }

        return false;
    }

    /**
     * Get uuids of a bluetooth device
     * @param device the device to query
     * @return the device's uuids, or null if they are not available
     */
    private static ParcelUuid[] fetchUuids(BluetoothDevice device) {

        ParcelUuid[] uuids = null;
        String address = device.getAddress();
        PrinterUtil.log("address : " + address);
        // Below API 15, getUuids is reached by reflection. A failure there is logged and the
        // method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Class cl = BluetoothDevice.class;
            Class[] par = {};

            try {
                Method method = cl.getDeclaredMethod("getUuids", par);
                method.setAccessible(true);
                uuids = (ParcelUuid[]) method.invoke(device);
                if(uuids == null) return null;
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
                PrinterUtil.logError("getUUID", e);
            }
        }
        else {
            uuids = device.getUuids();
            if(uuids == null) {PrinterUtil.log("UUIDs are null : " + device.getName()); return null;}
            for (int i=0;i<uuids.length;i++) {PrinterUtil.log(i +" : "+device.getUuids()[i].getUuid().toString()+"\n");}
        }
        return uuids;
    }
	public final void release() {
		PrinterUtil.trace();
		// Runs on every dialog cancel, including the cancel that follows a row click.
		BluetoothPrinter.selecting = false;
		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		if(context != null){
			// Unregistering a receiver that is not registered throws IllegalArgumentException.
			// Ignoring it lets release run more than once.
			try{
				context.unregisterReceiver(discoveryReceiver);
			}catch(IllegalArgumentException e){
			}
		}
	}

	public final void show(Activity activity){
		PrinterUtil.trace();
		// The lists are fresh for each dialog. Each address list holds the address of the adapter
		// row at the same position, and the click listeners depend on that.
		this.newAddresses = new ArrayList();
		this.pairedAddresses = new ArrayList();
		this.context = activity;
		this.activity = activity;
		AlertDialog.Builder dlgBuilder;     
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dlgBuilder = new AlertDialog.Builder(activity);
		} else {
			dlgBuilder = new AlertDialog.Builder(activity);
		}

        dlgBuilder.setTitle("List of devices");
    
		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);

    	LinearLayout.LayoutParams linLayoutParam 
    		= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    
    	listLayout.setLayoutParams(linLayoutParam);

    	// Button Scan for devices
    	scanButton = new Button(context);
    	scanButton.setLayoutParams(linLayoutParam);
    	scanButton.setText("scan devices");
    	scanButton.setOnClickListener(new ScanButtonListener(this));
    	
    	// Initialize array adapters. One for already paired devices and
    	// one for newly discovered devices
    	pairedAdapter = new ArrayAdapter<>(context,
    			android.R.layout.simple_list_item_1);
    	newAdapter = new ArrayAdapter<>(context,
    			android.R.layout.simple_list_item_1);

		pairedList = new ListView(context);
		pairedList.setLayoutParams(linLayoutParam);
		pairedList.setAdapter(pairedAdapter);
		pairedList.setOnItemClickListener(pairedClickListener);
    	pairedList.setPadding(10,3,10,0);
        	
    	// Find and set up the ListView for newly discovered devices
    	newList = new ListView(context);
    	newList.setLayoutParams(linLayoutParam);
    	newList.setAdapter(newAdapter);
    	newList.setOnItemClickListener(newClickListener);
    	newList.setPadding(10,3,10,0);

    	int color =
    		context.getResources().getColor(android.R.color.background_dark);

    	pairedLabel = new TextView(context);
    	pairedLabel.setTextColor(color);
    	pairedLabel.setText("Paired Devices");
    	pairedLabel.setPadding(10,10,10,0);
    
    	newLabel = new TextView(context);
    	newLabel.setTextColor(color);
    	newLabel.setText("Other Available Devices");
    	newLabel.setVisibility(View.GONE);
    	newLabel.setPadding(10,10,10,0);
   
    	progressBar = new ProgressBar(context);
   		progressBar.setIndeterminate(true);
   		progressBar.setVisibility(View.INVISIBLE);
   		progressBar.setLayoutParams(linLayoutParam);

   		listLayout.addView(pairedLabel,0);
   		listLayout.addView(pairedList,1);
   		listLayout.addView(newLabel,2);
   		listLayout.addView(newList,3);
   		listLayout.addView(progressBar,4);
    	listLayout.addView(scanButton,5);
    	dlgBuilder.setView(listLayout);

    	// Register for broadcasts when a device is discovered
		IntentFilter filter = new
				IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// The same receiver is registered under two filters. The single unregisterReceiver call in
		// release removes both.
		activity.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
    	filter = new
    			IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    	activity.registerReceiver(discoveryReceiver, filter);
		
    	// Get the local Bluetooth adapter into devicePicker object
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
    	// Get a set of currently paired devices
    	Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
    	BluetoothDevice [] pairedDevicesList = pairedDevices.toArray(new
    			BluetoothDevice[pairedDevices.size()]);
    	
    	// If there are paired devices, add each printer to the ArrayAdapter
    	if (pairedDevicesList.length > 0) {
    		for (BluetoothDevice device : pairedDevicesList) {
				// A bonded device is listed if it advertises the SPP UUID or has a printer name.
				boolean isPrinter = false;
    			ParcelUuid[] uuids = fetchUuids(device);
				if(containsSppUuid(uuids))isPrinter = true;
				else if(BluetoothPrinter.isPrinterName(device.getName())) isPrinter = true;

				if(!isPrinter) continue;
    			// The row text may or may not show the address. Either way the address list gets
    			// one entry per row, keeping positions aligned.
    			if(PrinterUtil.showAddress())
    				pairedAdapter.add(device.getName() + '\n' + device.getAddress());
    			else
    				pairedAdapter.add(device.getName());	
    			
    			pairedAddresses.add(device.getAddress());
    		}
    	} else {
    		// This row has no matching address entry.
    		pairedAdapter.add("No paired devices found");
    	}
    	
	    // Cancelling the dialog, which the click listeners also do, stops discovery and
	    // unregisters the receiver.
	    dlgBuilder.setOnCancelListener(new DialogCancelListener(this));
        this.dialog = dlgBuilder.create();
        this.dialog.show();
	}
	
	/**
	 * Called from initialize. show() replaces it with the activity, and release unregisters
	 * through whichever context is current.
	 */
	public final void setContext(Context context) {
    	this.context = context;
    }
    

}
