/*
 * Shows the first page of a PDF held as Base64 text in pub.pdfbase64. The bytes are decoded and
 * written to temp.pdf in the app's files directory, replacing any earlier copy. That file is
 * opened read-only for PdfRenderer, and page 0 is drawn into a bitmap sized to the page. The
 * renderer and the open page are kept in fields so that showPage can close the previous page and
 * onDestroy can release both. Any failure while decoding, writing or opening only shows its
 * message, and the image stays empty.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

public class AVerPDF extends AppCompatActivity {

    private ImageView ipdf;
    private PdfRenderer pdfRenderer = null;
    private PdfRenderer.Page currentPage = null;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laverpdf);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ipdf = findViewById(R.id.iPdf);

        try {
            byte[] pdfb = Base64.decode(pub.pdfbase64, Base64.DEFAULT);
            File fout = new File(getFilesDir(), "temp.pdf");
            // The stream is closed before the file is reopened for reading, so the renderer sees
            // all the bytes.
            try (FileOutputStream fos = new FileOutputStream(fout)) {
                fos.write(pdfb);
            }

            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(fout, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(pfd);
            runOnUiThread(() -> showPage(0));

        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    private void showPage(int index) {
        if (pdfRenderer == null) return;
        // PdfRenderer allows only one open page at a time, so the previous page must be closed
        // before another is opened.
        if (currentPage != null) currentPage.close();

        currentPage = pdfRenderer.openPage(index);
        // ARGB_8888 gives the renderer a bitmap with an alpha channel, which is the configuration
        // it draws into.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        ipdf.setImageBitmap(bitmap);

        updatePageNumber();
    }

    private void updatePageNumber() {
        if (pdfRenderer != null) {
            String s = String.format("Page %d/%d", pageIndex + 1, pdfRenderer.getPageCount());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The open page first, then the renderer, which closes the file descriptor it was given.
        if (currentPage != null) currentPage.close();
        if (pdfRenderer != null) pdfRenderer.close();
    }
}
