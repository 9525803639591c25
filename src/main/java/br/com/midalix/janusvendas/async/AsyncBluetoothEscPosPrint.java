package br.com.midalix.janusvendas.async;

import android.content.Context;

import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.connection.bluetooth.BluetoothPrintersConnections;
import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {
    public AsyncBluetoothEscPosPrint(Context context) {
        super(context);
    }

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    /**
     * Prepares the Bluetooth connection (the first paired printer if none is set) and prints
     * the content of {@literal textsToPrint} using ESC/POS commands.
     * @param printersData array of AsyncEscPosPrinter, the first element is used to print and the content is in
     * {@link AsyncEscPosPrinter#getTextsToPrint()} as String-array
     * @return Result of print
     */
    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printersData) {
        // With no printer data there is nothing to print, so a status with null and
        // FINISH_NO_PRINTER is returned at once.
        if (printersData.length == 0) {
            return new PrinterStatus(null, FINISH_NO_PRINTER);
        }

        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection printerConnection = printerData.getPrinterConnection();
        publishProgress(1);

        // Without a connection, the first paired Bluetooth printer is used. A new
        // AsyncEscPosPrinter copies dpi, width, characters per line and texts, and replaces
        // element 0 so super prints through it.
        if (printerConnection == null) {
            printerConnection = BluetoothPrintersConnections.selectFirstPaired();
            printersData[0] = new AsyncEscPosPrinter(printerConnection, printerData.getPrinterDpi(), printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine());
            printersData[0].setTextsToPrint(printerData.getTextsToPrint());
        } else {
            // A failed connect is only logged, and printing still goes on through super.
            try {
                printerConnection.connect();
            } catch (EscPosConnectionException e) {
                e.printStackTrace();
            }
        }

        return super.doInBackground(printersData);
    }
}
