// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanning (ML Kit code scanner, not
// served by the registry); written from the app's calls.
package com.google.mlkit.vision.codescanner;

import android.content.Context;

/**
 * Entry point that hands out the stand-in scanner.
 */
public class GmsBarcodeScanning {

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner(options);
    }
}
