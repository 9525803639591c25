// Stand-in for com.google.mlkit.vision.barcode.common.Barcode (ML Kit barcode model, not served by
// the registry); written from the app's calls.
package com.google.mlkit.vision.barcode.common;

/**
 * A code read by the scanner stand-in.
 */
public class Barcode {

    public static final int FORMAT_ALL_FORMATS = 0;

    private static final int TYPE_PRODUCT = 5;
    private static final int TYPE_TEXT = 7;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * TYPE_PRODUCT (5) for an all-digit code such as an EAN, otherwise TYPE_TEXT (7).
     */
    public int getValueType() {
        return rawValue != null && rawValue.matches("[0-9]+") ? TYPE_PRODUCT : TYPE_TEXT;
    }
}
