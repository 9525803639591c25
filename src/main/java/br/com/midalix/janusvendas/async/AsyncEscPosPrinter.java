/*
 * Pairs a printer's size settings from EscPosPrinterSize with the connection to print on and the
 * texts to send. AsyncBluetoothEscPosPrint reads these getters, and when the connection is null it
 * builds a fresh instance with the same sizes and texts.
 */
package br.com.midalix.janusvendas.async;

import br.com.midalix.janusvendas.escpos.EscPosPrinterSize;
import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;

public class AsyncEscPosPrinter extends EscPosPrinterSize {

    private DeviceConnection printerConnection;
    /**
     * Starts empty rather than null so addTextToPrint can run before any setTextsToPrint.
     */
    private String[] textsToPrint = new String[0];

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
    }

    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    /**
     * Keeps the given array itself, not a copy. Passing null makes a later addTextToPrint fail on
     * .length.
     */
    public AsyncEscPosPrinter setTextsToPrint(String[] textsToPrint) {
        this.textsToPrint = textsToPrint;
        return this;
    }

    public AsyncEscPosPrinter addTextToPrint(String textToAdd) {
        // Grows by copying into an array one element longer. With two texts held, the new array
        // has length 3 and the added text lands at index 2.
        String[] textsToPrint = new String[this.textsToPrint.length + 1];

        System.arraycopy(this.textsToPrint, 0, textsToPrint, 0, this.textsToPrint.length);
        textsToPrint[this.textsToPrint.length] = textToAdd;

        this.textsToPrint = textsToPrint;
        return this;
    }

    public String[] getTextsToPrint() {
        return textsToPrint;
    }
}
