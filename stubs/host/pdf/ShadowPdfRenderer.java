// Stand-in for the host's PDF reader behind android.graphics.pdf.PdfRenderer (pdfium, which
// Robolectric lacks). A Robolectric shadow, registered for every run in robolectric.properties:
// Apache PDFBox loads the PDF from the file descriptor and renders a page into the Bitmap's pixels.
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps one PDFBox document per renderer, loaded from all the bytes of the descriptor, and at most
 * one open page. That page's shadow reaches back through the renderer's shadow for the document,
 * and each call on either of them first checks that the renderer and the page are still open.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer real;
    private FileInputStream entrada;
    private PDDocument documento;
    private PdfRenderer.Page aberta;

    /** Reads the whole PDF from the descriptor, which the renderer owns and closes on close(). */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) throw new NullPointerException("input cannot be null");
        entrada = new FileInputStream(input.getFileDescriptor());
        byte[] bytes = entrada.readAllBytes();
        try {
            documento = Loader.loadPDF(bytes);
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
    }

    @Implementation
    protected int getPageCount() {
        aberto();
        return documento.getNumberOfPages();
    }

    /** Only one page may be open at a time. */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        aberto();
        if (aberta != null) throw new IllegalStateException("Current page not closed");
        if (index < 0 || index >= documento.getNumberOfPages()) throw new IllegalArgumentException("Invalid page index");
        aberta = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        return aberta;
    }

    @Implementation
    protected void close() {
        aberto();
        if (aberta != null) throw new IllegalStateException("Current page not closed");
        try {
            documento.close();
            entrada.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        documento = null;
    }

    private void aberto() {
        if (documento == null) throw new IllegalStateException("Already closed");
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer dono;
        private int indice;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            dono = Shadow.extract(renderer);
            indice = index;
        }

        @Implementation
        protected int getIndex() {
            return indice;
        }

        /** Width in points, as the page is shown (its rotation applied). */
        @Implementation
        protected int getWidth() {
            PDPage p = pagina();
            return (int) (p.getRotation() % 180 == 0 ? p.getCropBox().getWidth() : p.getCropBox().getHeight());
        }

        @Implementation
        protected int getHeight() {
            PDPage p = pagina();
            return (int) (p.getRotation() % 180 == 0 ? p.getCropBox().getHeight() : p.getCropBox().getWidth());
        }

        /**
         * Draws the page over the bitmap's pixels (the page's own background stays clear): scaled to the whole
         * bitmap when transform is null, else through the transform from points to pixels; only
         * inside destClip when given.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            pagina();
            if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
                throw new IllegalArgumentException("Unsupported render mode");
            }
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) throw new IllegalArgumentException("Unsupported pixel format");
            int w = destination.getWidth(), h = destination.getHeight();
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage desenho = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = desenho.createGraphics();
            g.setBackground(new Color(0, 0, 0, 0));
            // A clip that reaches outside the bitmap is only intersected here, unlike Android,
            // which throws IllegalArgumentException when destClip is not inside the destination.
            if (destClip != null) g.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
            float sx = 1, sy = 1;
            if (transform == null) {
                sx = (float) w / getWidth();
                sy = (float) h / getHeight();
            } else {
                float[] v = new float[9];
                transform.getValues(v);
                // A non-affine transform is applied here with its perspective values dropped,
                // unlike Android, which throws IllegalArgumentException for it.
                g.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                        v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
            }
            try {
                new PDFRenderer(dono.documento).renderPageToGraphics(indice, g, sx, sy,
                        renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                g.dispose();
            }
            BufferedImage imagem = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            imagem.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D sobre = imagem.createGraphics();
            sobre.drawImage(desenho, 0, 0, null);
            sobre.dispose();
            imagem.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
            pagina();
            dono.aberta = null;
            dono = null;
        }

        private PDPage pagina() {
            if (dono == null) throw new IllegalStateException("Already closed");
            dono.aberto();
            return dono.documento.getPage(indice);
        }
    }
}
