/*
 * Runs one Bluetooth printer connection on its own thread. write sends raw bytes, run polls the
 * input stream, and cancel stops the loop and closes the socket. The two sides coordinate through
 * the printer's writeQueue: each write first enqueues a marker, and the reader removes one when an
 * acknowledgement arrives or when no input is waiting. Other incoming bytes collect in the
 * printer's shared scratch array at its counter. At 4 or 8 bytes the hex text is matched against
 * status frames and reported through the printer, and an I/O failure on either side calls
 * printer.disconnect.
 */
package com.printer.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class BluetoothConnectedThread extends Thread
{
    private BluetoothPrinter printer;
    /**
     * Volatile because cancel runs on a caller's thread while run reads the flag on this one.
     */
    private volatile boolean stopRequested = false;

    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;


    public BluetoothConnectedThread(BluetoothPrinter printer, BluetoothSocket socket)
    {
        this.printer = printer;
        mmSocket = socket;
        // Both streams are obtained together. If either call throws, the stream not yet obtained
        // stays null, since the final fields must be assigned exactly once after the try.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        }
        catch (IOException e)
        {
            PrinterUtil.log("temp sockets not created", e);
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public final void cancel()
    {
        // The flag is set before closing, so the loop stops at its next check even if the close
        // fails. A read on the closed socket ends in IOException, which also leaves the loop.
        stopRequested = true;
        try
        {
            if (mmSocket != null)
                mmSocket.close();
        }
        catch (Exception ignored)
        {
        }
    }

    public final void write(byte[] buffer)
    {
        try
        {
            // The marker is queued before the bytes go out, so an acknowledgement from the printer
            // always finds a marker to release.
            printer.writeQueue.put(new Byte[1]);
            mmOutStream.write(buffer);
        }
        catch (IOException ignored)
        {
            printer.disconnect();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run()
    {
        byte[] buffer = new byte[32];  // buffer store for the stream
        int bytesRead;
        while (!stopRequested) {
            try {
                // Polling available() rather than blocking in read lets the loop check
                // stopRequested on every pass.
                int available = mmInStream.available();
                if (available == 0) {
                    if (printer.writeQueue.peek() != null) printer.writeQueue.take();
                }
                if (available != 0) {
                    bytesRead = mmInStream.read(buffer);
                    if (bytesRead > 0) {
                        // A single 0xAA byte acknowledges a write. It releases one marker, if one is
                        // still queued, and is never copied into scratch.
                        if (bytesRead == 1 && buffer[0] == (byte) 0xAA) {
                            printer.writeQueue.poll();
                            continue;
                        }
                        try {
                            // The chunk is appended at counter. If it would run past scratch,
                            // arraycopy throws before copying anything, and the partial frame is
                            // discarded and zeroed.
                            System.arraycopy(buffer, 0, printer.scratch, printer.counter, bytesRead);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            printer.counter = 0;
                            Arrays.fill(printer.scratch, (byte) 0);
                            bytesRead = 0;
                        }
                        printer.counter += bytesRead;
                        PrinterUtil.log("Read Length : " + bytesRead);
                        PrinterUtil.log("readBytes : " + printer.counter);
                        PrinterUtil.log("buffer from Printer : " + PrinterUtil.toHex(buffer));
                        PrinterUtil.log("Reading from Printer :" + PrinterUtil.toHex(printer.scratch));
                    }
                    // Only an exact count of 4 or 8 triggers parsing. Counter goes back to 0, but
                    // scratch is not cleared, so the next bytes overwrite it from index 0.
                    if (printer.counter == 4 || printer.counter == 8) {
                        String bufString = PrinterUtil.toHex(printer.scratch);
                        PrinterUtil.log("Reading buf Printer :" + bufString);
                        printer.counter = 0;
                        switch (bufString) {
                            case "1B 00 55 00 "://1B 00 55 00   # printer switched off
                                printer.setStatusText("Bluetooth Printer is Switched Off");
                                printer.sendStatusMessage(9, "Bluetooth Printer is Switched Off");
                                printer.disconnect();
                                break;
                            case "1B 00 66 00 "://1B 00 66 00   # Paper out
                                printer.setStatusText("PAPER OUT");
                                printer.sendStatusMessage(7, "PAPER OUT");
                                break;
                            case "1B 00 67 00 "://1B 00 67 00   # paper in
                                printer.setStatusText("PAPER IN");
                                printer.sendStatusMessage(8, "PAPER IN");
                                break;
                            default:
                                if (bufString.startsWith("1B 42 ")) {
                                    // battery level report: 1B 42 <level in hex>
                                    String[] splittedData = bufString.split(" ");
                                    // The third hex pair is the level. For example, "1B 42 5A "
                                    // splits to 1B, 42, 5A, and Integer.decode("0x5A") gives 90.
                                    int batLevel = Integer.decode("0x" + splittedData[2]);
                                    printer.setStatusText("Battery level: " + String.valueOf(batLevel) + "%");
                                    printer.sendStatusMessage(6, String.valueOf(batLevel));
                                }
                        }
                    }
                }
            } catch (IOException e) {
                PrinterUtil.log("disconnected", e);
                printer.disconnect();
                break;
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop keeps running.
                e.printStackTrace();
            }
        }
    }
}
