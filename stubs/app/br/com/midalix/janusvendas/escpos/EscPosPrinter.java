// Stand-in for the ESC/POS library's printer class (vendored printer library, not served by any
// registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos;

import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;
import br.com.midalix.janusvendas.escpos.textparser.PrinterTextParserImg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prints the app's receipt text through a connection. The text is plain lines; the only tag is
 * {@code <img>HEX</img>}, whose content (from PrinterTextParserImg) is sent as raw bytes.
 */
public class EscPosPrinter extends EscPosPrinterSize {

    private static final byte[] INIT = {0x1B, 0x40};
    // ESC t 16: code page WPC1252, which matches ISO-8859-1 for every printable Latin-1 letter.
    private static final byte[] CODE_PAGE_1252 = {0x1B, 0x74, 0x10};
    private static final byte[] FEED_3_LINES = {0x1B, 0x64, 0x03};
    private static final byte[] PARTIAL_CUT = {0x1D, 0x56, 0x01};
    private static final byte LF = 0x0A;

    private static final String IMG_OPEN = "<img>";
    private static final String IMG_CLOSE = "</img>";

    private final DeviceConnection printerConnection;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
    }

    /**
     * Connects if needed, then sends init, the text (one LF per line; a line holding only images
     * gets none, since the raster already advances the paper), a feed and a partial cut. The whole
     * job is parsed before anything is sent, so a bad {@code <img>} (IllegalArgumentException)
     * prints nothing.
     */
    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException {
        if (printerConnection == null) {
            throw new EscPosConnectionException("Nenhuma impressora informada.");
        }
        byte[] job = buildJob(text == null ? "" : text);
        printerConnection.connect();
        printerConnection.write(job);
        printerConnection.send();
        return this;
    }

    /**
     * Closes the connection.
     */
    public EscPosPrinter disconnectPrinter() {
        if (printerConnection != null) {
            printerConnection.disconnect();
        }
        return this;
    }

    private static byte[] buildJob(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, INIT);
        put(out, CODE_PAGE_1252);

        String[] lines = text.replace("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            boolean isLast = i == lines.length - 1;
            // The piece after a final "\n" is empty and is not a line of its own.
            if (isLast && line.isEmpty()) {
                break;
            }
            boolean hasText = false;
            boolean hasImage = false;
            int pos = 0;
            int open = line.indexOf(IMG_OPEN);
            while (open >= 0) {
                int close = line.indexOf(IMG_CLOSE, open + IMG_OPEN.length());
                if (close < 0) {
                    throw new IllegalArgumentException("Tag <img> sem </img>.");
                }
                String before = line.substring(pos, open);
                if (!before.isEmpty()) {
                    put(out, before.getBytes(StandardCharsets.ISO_8859_1));
                    hasText = true;
                }
                byte[] image = PrinterTextParserImg.hexadecimalStringToBytes(line.substring(open + IMG_OPEN.length(), close));
                put(out, image);
                hasImage = true;
                pos = close + IMG_CLOSE.length();
                open = line.indexOf(IMG_OPEN, pos);
            }
            String rest = line.substring(pos);
            if (!rest.isEmpty()) {
                put(out, rest.getBytes(StandardCharsets.ISO_8859_1));
                hasText = true;
            }
            if (hasText || !hasImage) {
                out.write(LF);
            }
        }

        put(out, FEED_3_LINES);
        put(out, PARTIAL_CUT);
        return out.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
