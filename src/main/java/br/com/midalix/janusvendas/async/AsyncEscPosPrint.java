/*
 * Runs one print job off the main thread. doInBackground builds an EscPosPrinter from the
 * AsyncEscPosPrinter settings, prints, and packs the data with a status code into a PrinterStatus.
 * onPostExecute then hands that result to OnPrintFinished on the main thread. Only the first
 * argument passed to execute is used.
 */
package br.com.midalix.janusvendas.async;

import android.content.Context;
import android.os.AsyncTask;

import br.com.midalix.janusvendas.escpos.EscPosPrinter;
import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;

import java.lang.ref.WeakReference;

/**
 * Prints the texts of an AsyncEscPosPrinter in the background and reports the outcome on the main
 * thread through OnPrintFinished. Subclasses only pick the connection.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, AsyncEscPosPrint.PrinterStatus> {
    /**
     * The status codes that onError receives; FINISH_SUCCESS only ever goes to onSuccess.
     */
    public static final int FINISH_SUCCESS = 1;
    /**
     * No printer data, or no connection to print through.
     */
    public static final int FINISH_NO_PRINTER = 2;
    /**
     * Set when connecting or printing throws EscPosConnectionException.
     */
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    /**
     * A malformed {@literal <img>} tag in a text.
     */
    public static final int FINISH_PARSER_ERROR = 4;

    /**
     * Held weakly so a closed screen can be collected while the task runs; get() may return null.
     */
    protected WeakReference<Context> weakContext;
    /**
     * May be null, in which case the result is dropped.
     */
    protected OnPrintFinished onPrintFinished;

    public AsyncEscPosPrint(Context context) {
        this(context, null);
    }

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.weakContext = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
    }

    /**
     * Connects printersData[0]'s connection, prints each of its texts with a cut after each, and
     * always disconnects at the end.
     */
    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printersData) {
        if (printersData.length == 0) {
            return new PrinterStatus(null, FINISH_NO_PRINTER);
        }

        AsyncEscPosPrinter printerData = printersData[0];
        // A null entry is reported as FINISH_NO_PRINTER with null printer data.
        DeviceConnection printerConnection = printerData == null ? null : printerData.getPrinterConnection();
        if (printerConnection == null) {
            return new PrinterStatus(printerData, FINISH_NO_PRINTER);
        }

        // Built before the try so the finally block can always disconnect it; connect is inside
        // the try so its failure maps to FINISH_PRINTER_DISCONNECTED.
        EscPosPrinter printer = new EscPosPrinter(printerConnection, printerData.getPrinterDpi(), printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine());
        try {
            printerConnection.connect();
            for (String textToPrint : printerData.getTextsToPrint()) {
                // Texts are printed in list order. A failure stops the remaining texts, and the
                // ones already printed stay printed.
                printer.printFormattedTextAndCut(textToPrint);
            }
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
            return new PrinterStatus(printerData, FINISH_PRINTER_DISCONNECTED);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new PrinterStatus(printerData, FINISH_PARSER_ERROR);
        } finally {
            // Runs on every exit, including other runtime exceptions, which still propagate.
            printer.disconnectPrinter();
        }

        return new PrinterStatus(printerData, FINISH_SUCCESS);
    }

    /**
     * FINISH_SUCCESS goes to onSuccess; any other code to onError.
     */
    @Override
    protected void onPostExecute(PrinterStatus result) {
        // With no listener or a null result the outcome is silently dropped.
        if (onPrintFinished == null || result == null) {
            return;
        }
        if (result.getPrinterStatus() == FINISH_SUCCESS) {
            onPrintFinished.onSuccess(result.getAsyncEscPosPrinter());
        } else {
            onPrintFinished.onError(result.getAsyncEscPosPrinter(), result.getPrinterStatus());
        }
    }

    /**
     * Pairs the printer data with its code; the data is null when no usable printer data was
     * passed.
     */
    public static class PrinterStatus {
        private final AsyncEscPosPrinter asyncEscPosPrinter;
        private final int printerStatus;

        public PrinterStatus(AsyncEscPosPrinter asyncEscPosPrinter, int printerStatus) {
            this.asyncEscPosPrinter = asyncEscPosPrinter;
            this.printerStatus = printerStatus;
        }

        public AsyncEscPosPrinter getAsyncEscPosPrinter() {
            return asyncEscPosPrinter;
        }

        public int getPrinterStatus() {
            return printerStatus;
        }
    }

    public static abstract class OnPrintFinished {
        public abstract void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        public abstract void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }
}
