// Stand-in for the host's PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF backend,
// which Robolectric lacks: there startPage throws "document is closed!"). A Robolectric shadow,
// registered for every run in robolectric.properties: each page's Canvas draws into a Bitmap, and
// writeTo hands the pages to Apache PDFBox, which writes each as an image page of the page's size.
// Real pixels need Robolectric's native graphics (@GraphicsMode(NATIVE)).
package pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** Pixels of the page bitmaps per PDF point (144 dpi). */
    private static final int ESCALA = 2;

    @RealObject
    private PdfDocument real;
    private final List<Bitmap> paginas = new ArrayList<>();
    private Bitmap atual;

    /** Any non-zero handle: the real class counts a zero one as a closed document. */
    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** The real checks, then a white page bitmap whose Canvas draws in points inside the content area. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        ReflectionHelpers.callInstanceMethod(real, "throwIfClosed");
        ReflectionHelpers.callInstanceMethod(real, "throwIfCurrentPageNotFinished");
        if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
        atual = Bitmap.createBitmap(pageInfo.getPageWidth() * ESCALA, pageInfo.getPageHeight() * ESCALA, Bitmap.Config.ARGB_8888);
        atual.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(atual);
        canvas.scale(ESCALA, ESCALA);
        Rect area = pageInfo.getContentRect();
        canvas.clipRect(area);
        canvas.translate(area.left, area.top);
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(real, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        paginas.add(atual);
        atual = null;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> infos = real.getPages();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < infos.size(); i++) {
                int w = infos.get(i).getPageWidth(), h = infos.get(i).getPageHeight();
                PDPage pagina = new PDPage(new PDRectangle(w, h));
                doc.addPage(pagina);
                try (PDPageContentStream conteudo = new PDPageContentStream(doc, pagina)) {
                    conteudo.drawImage(LosslessFactory.createFromImage(doc, imagem(paginas.get(i))), 0, 0, w, h);
                }
            }
            doc.save(pdf);
        }
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void nativeClose(long document) {
        paginas.clear();
        atual = null;
    }

    private static BufferedImage imagem(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage imagem = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        imagem.setRGB(0, 0, w, h, pixels, 0, w);
        return imagem;
    }
}
