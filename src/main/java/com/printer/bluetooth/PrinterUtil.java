/*
 * Static helpers for the printer code. Every log call goes to the Android log under one fixed tag:
 * trace and log write at debug level, and logError and logException write at error level. Byte
 * arrays can be rendered either as spaced hex or as text. The private constructor keeps the class
 * from being instantiated.
 */
package com.printer.bluetooth;

import android.util.Log;

/**
 * Logging and byte formatting for the printer library.
 */
public final class PrinterUtil {
	private static final String TAG = "BluetoothPrinter";

	private PrinterUtil() {
	}

	/**
	 * Logs the class and method that called it.
	 */
	public static void trace() {
		// Index 0 of a new Throwable's stack trace is trace itself, so index 1 is the method that
		// called trace.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(String message, Throwable throwable) {
		Log.d(TAG, message, throwable);
	}

	public static void logError(String message, Exception exception) {
		Log.e(TAG, message, exception);
	}

	public static void logException(Exception exception) {
		Log.e(TAG, exception.toString(), exception);
	}

	/**
	 * Each byte as two upper-case hex digits and a space, e.g. "1B 00 55 00 ".
	 * BluetoothConnectedThread matches printer status frames on this text.
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF stops a negative byte from sign-extending, so -1 prints as "FF"
			// rather than a longer value.
			hex.append(String.format("%02X ", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * The bytes read as text.
	 */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes);
	}

	/**
	 * Whether the device picker shows each printer's address under its name.
	 */
	public static boolean showAddress() {
		return true;
	}
}
