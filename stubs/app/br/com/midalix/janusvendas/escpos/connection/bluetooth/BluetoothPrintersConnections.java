// Stand-in for the ESC/POS library's list of paired Bluetooth printers (vendored printer library,
// not served by any registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * The devices bonded with the default Bluetooth adapter, each wrapped as a printer connection.
 */
public class BluetoothPrintersConnections {

    /**
     * The first bonded device, not yet connected, or null when there is none (or no adapter, or
     * no permission to read the list).
     */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] list = new BluetoothPrintersConnections().getList();
        if (list == null || list.length == 0) {
            return null;
        }
        return list[0];
    }

    /**
     * One connection per bonded device, in the adapter's order (empty when the adapter is off);
     * null when there is no adapter or the bonded list cannot be read.
     */
    @SuppressLint("MissingPermission")
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (bonded == null) {
            return null;
        }
        BluetoothConnection[] list = new BluetoothConnection[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) {
            list[i++] = new BluetoothConnection(device);
        }
        return list;
    }
}
