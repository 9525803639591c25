// Stand-in for the ESC/POS printer-size class of the thermal printer library the app vendored
// under br.com.midalix.janusvendas.escpos (not served by any registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos;

/**
 * Resolution, paper width and characters per line of a thermal printer, and the printable width
 * in dots derived from them.
 */
public class EscPosPrinterSize {

    public static final float INCH_TO_MM = 25.4f;

    protected int printerDpi;
    protected float printerWidthMM;
    protected int printerNbrCharactersPerLine;
    protected int printerWidthPx;

    public EscPosPrinterSize(int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        // Rounded down to whole bytes, since a raster line is sent 8 dots per byte.
        int dots = (int) (printerWidthMM * printerDpi / INCH_TO_MM);
        this.printerWidthPx = dots - dots % 8;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public float getPrinterWidthMM() {
        return printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    /**
     * Printable width in dots, e.g. 600 for 76 mm at 203 dpi.
     */
    public int getPrinterWidthPx() {
        return printerWidthPx;
    }
}
