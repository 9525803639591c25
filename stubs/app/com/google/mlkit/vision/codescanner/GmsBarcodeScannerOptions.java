// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions (ML Kit code scanner,
// not served by the registry); written from the app's calls.
package com.google.mlkit.vision.codescanner;

/**
 * Scanner settings. The stand-in scanner keeps them but reads the same way whatever they are.
 */
public class GmsBarcodeScannerOptions {

    private final int[] barcodeFormats;
    private final boolean autoZoomEnabled;

    private GmsBarcodeScannerOptions(int[] barcodeFormats, boolean autoZoomEnabled) {
        this.barcodeFormats = barcodeFormats;
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public static class Builder {
        private int[] barcodeFormats = new int[0];
        private boolean autoZoomEnabled;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int[] formats = new int[moreFormats.length + 1];
            formats[0] = format;
            System.arraycopy(moreFormats, 0, formats, 1, moreFormats.length);
            this.barcodeFormats = formats;
            return this;
        }

        public Builder enableAutoZoom() {
            this.autoZoomEnabled = true;
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions(barcodeFormats, autoZoomEnabled);
        }
    }
}
