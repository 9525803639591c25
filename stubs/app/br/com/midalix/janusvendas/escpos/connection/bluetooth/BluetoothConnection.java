// Stand-in for the ESC/POS library's Bluetooth connection (vendored printer library, not served by
// any registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

/**
 * A paired Bluetooth printer reached through an RFCOMM socket on the Serial Port Profile.
 */
public class BluetoothConnection extends DeviceConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && super.isConnected();
    }

    @SuppressLint("MissingPermission")
    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        if (device == null) {
            throw new EscPosConnectionException("Impressora Bluetooth nao encontrada.");
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            data.reset();
        } catch (IOException | SecurityException e) {
            disconnect();
            throw new EscPosConnectionException("Nao foi possivel conectar a impressora Bluetooth.", e);
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        super.disconnect();
        fechar(socket);
        socket = null;
        return this;
    }
}
