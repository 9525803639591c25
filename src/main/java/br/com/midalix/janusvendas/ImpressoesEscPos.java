/*
 * Sends the text or image prepared by Impressoes to an ESC/POS printer through asynchronous print
 * tasks, either over TCP to a host:port from settings or over Bluetooth to pub.selectedDevice.
 * getAsyncEscPosPrinter picks the content: Impressoes.gerado when it holds text, otherwise the
 * Impressoes.boleto bitmap. Each task's success or error callback writes a message to pub.gerro
 * after the calling method has already returned. Bluetooth permissions are requested one at a
 * time, and onRequestPermissionsResult re-runs the check until none is missing and the stored
 * callback runs.
 */
package br.com.midalix.janusvendas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.midalix.janusvendas.async.AsyncBluetoothEscPosPrint;
import br.com.midalix.janusvendas.async.AsyncEscPosPrint;
import br.com.midalix.janusvendas.async.AsyncEscPosPrinter;
import br.com.midalix.janusvendas.async.AsyncTcpEscPosPrint;
import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.connection.tcp.TcpConnection;
import br.com.midalix.janusvendas.escpos.textparser.PrinterTextParserImg;

import java.text.ParseException;

public class ImpressoesEscPos extends Activity {


    /**
     * Request codes, one per permission, matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;


    public void imprimirTcp(Context context) {
        try {

            // impressora is expected as host:port, e.g. "host:9100" gives porta 9100; a missing
            // colon or a non-numeric port throws and is shown through pub.Aviso, and nothing is
            // printed.
            String[] parts = pub.config.impressora.split(":");
            String ip = parts[0];
            int porta = Integer.parseInt(parts[1]);


            // execute returns at once; onError or onSuccess runs when the task ends, so the
            // outcome is seen only in pub.gerro.
            new AsyncTcpEscPosPrint(context, new AsyncEscPosPrint.OnPrintFinished() {
                @Override
                public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {

                    pub.gerro = "IEP: Houve um erro...";
                }

                @Override
                public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                    pub.gerro = "IEP: Impressão realizada com sucesso!";
                }

            }).execute(this.getAsyncEscPosPrinter(new TcpConnection(ip, porta)));

        } catch (Exception err) {
            pub.Aviso(context, "Erro (Tcp): " + err.getMessage());
        }

    }

    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {
        //Change the DPI accordingly to your printer model.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 76f, 46);

        // An empty gerado selects the boleto bitmap, converted to hex inside img tags and followed
        // by blank lines and a "." line; any other gerado is printed as text.
        return printer.addTextToPrint(Impressoes.gerado.isEmpty() ? "<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Impressoes.boleto) + "</img>\n\n\n\n" + "." + "\n" : Impressoes.gerado);
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted() throws ParseException;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. A grant re-runs the check, which asks for the next
        // missing permission or, when none is missing, runs the stored callback; a denial ends the
        // chain with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_BLUETOOTH:
                case PERMISSION_BLUETOOTH_ADMIN:
                case PERMISSION_BLUETOOTH_CONNECT:
                case PERMISSION_BLUETOOTH_SCAN:
                    try {
                        this.checkBluetoothPermissions(onBluetoothPermissionsGranted);
                    } catch (ParseException e) {
                        // The callback's ParseException is wrapped because this override cannot
                        // declare it.
                        throw new RuntimeException(e);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the callback across the permission request and its result, so
     * onRequestPermissionsResult can pass it back in.
     */
    public MainActivity.OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;

    public void checkBluetoothPermissions(MainActivity.OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) throws ParseException {

        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
        // Below Android 12 (S), BLUETOOTH and BLUETOOTH_ADMIN are checked; from S on,
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked. Each call requests at most one
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }

    public void imprimirBluetooth(Context context) throws ParseException {
        // Printing starts only inside the callback, so it may happen later, after the user answers
        // one or more permission dialogs.
        this.checkBluetoothPermissions(() -> {
            new AsyncBluetoothEscPosPrint(
                    context,
                    new AsyncEscPosPrint.OnPrintFinished() {
                        @Override
                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                            pub.gerro = "IEB: Houve um erro...";
                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                            pub.gerro = "IEB: Impressão realizada com sucesso!";
                        }
                    }
            )
                    .execute(this.getAsyncEscPosPrinter(pub.selectedDevice));
        });

    }


    /**
     * Prints without a permission check. With no device selected, the first paired printer is used.
     */
    public void printBluetooth(Context context) throws ParseException {

            // Impressoes calls this variant; as in imprimirBluetooth, the print result reaches
            // pub.gerro only through these callbacks.
            new AsyncBluetoothEscPosPrint(
                    context,
                    new AsyncEscPosPrint.OnPrintFinished() {
                        @Override
                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                            pub.gerro = "IEB: Houve um erro...";
                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                            pub.gerro = "IEB: Impressão realizada com sucesso!";
                        }
                    }
            )
                    .execute(this.getAsyncEscPosPrinter(pub.selectedDevice));

    }
}
