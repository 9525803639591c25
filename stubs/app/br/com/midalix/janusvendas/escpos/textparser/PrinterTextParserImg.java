// Stand-in for the ESC/POS library's image tag helper (vendored printer library, not served by any
// registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.textparser;

import android.graphics.Bitmap;

import br.com.midalix.janusvendas.escpos.EscPosPrinterSize;

/**
 * Turns a bitmap into the hexadecimal text that goes between the {@code <img>} and
 * {@code </img>} tags, and back into bytes when printing.
 */
public class PrinterTextParserImg {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The bitmap, shrunk to the printer's width in dots when wider (keeping its proportions), as
     * a monochrome ESC/POS raster image (GS v 0) written as upper-case hex. A dot prints black when
     * its luminance over a white background is below half. A null bitmap gives "".
     */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = printerSize.getPrinterWidthPx();
        if (maxWidth > 0 && width > maxWidth) {
            height = Math.max(1, Math.round((float) height * maxWidth / width));
            width = maxWidth;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (height > 0xFFFF) {
            height = 0xFFFF;
        }

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int bytesPerLine = (width + 7) / 8;
        byte[] image = new byte[8 + bytesPerLine * height];
        image[0] = 0x1D;
        image[1] = 0x76;
        image[2] = 0x30;
        image[3] = 0x00;
        image[4] = (byte) (bytesPerLine & 0xFF);
        image[5] = (byte) ((bytesPerLine >> 8) & 0xFF);
        image[6] = (byte) (height & 0xFF);
        image[7] = (byte) ((height >> 8) & 0xFF);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isBlack(pixels[y * width + x])) {
                    image[8 + y * bytesPerLine + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        return bytesToHexadecimalString(image);
    }

    /**
     * Reads hex text (two digits per byte, either case) back into bytes. Throws
     * IllegalArgumentException on an odd length or a non-hex character.
     */
    public static byte[] hexadecimalStringToBytes(String hex) {
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Imagem com texto hexadecimal de tamanho impar.");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Imagem com caractere nao hexadecimal na posicao " + (i * 2) + ".");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    private static String bytesToHexadecimalString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    private static boolean isBlack(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
        // Transparent parts count as the white paper.
        luminance = 255 - alpha * (255 - luminance) / 255;
        return luminance < 128;
    }
}
