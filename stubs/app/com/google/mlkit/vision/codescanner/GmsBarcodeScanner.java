// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanner (ML Kit code scanner, not
// served by the registry); written from the app's calls.
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.concurrent.CancellationException;

/**
 * A scanner device stand-in: the code "read" is the value of the system property
 * janus.scanner.codigo.
 */
public class GmsBarcodeScanner {

    private static final String PROPRIEDADE_CODIGO = "janus.scanner.codigo";

    private final GmsBarcodeScannerOptions options;

    GmsBarcodeScanner(GmsBarcodeScannerOptions options) {
        this.options = options;
    }

    /**
     * A task that succeeds with the property's code, or, when the property is unset or empty,
     * fails with a CancellationException as when the user backs out of the scan (the app only
     * registers success and failure listeners, so the cancel is reported as a failure). Listeners
     * added without an executor run on the main thread.
     */
    public Task<Barcode> startScan() {
        String codigo = System.getProperty(PROPRIEDADE_CODIGO);
        if (codigo == null || codigo.isEmpty()) {
            return Tasks.forException(new CancellationException("Leitura cancelada."));
        }
        return Tasks.forResult(new Barcode(codigo));
    }
}
