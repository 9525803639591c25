/*
 * Issues NF-e (model 55) and NFC-e (model 65) notes from ARealizadas' menu, using a backend from
 * Fiscal.empresaImportada and a sale from Fiscal.venda. Each test then checks three things: the
 * note read back through VendaNotaClasse.ler, its XML and PDF, and the copy in the server tables
 * nfeemitidas or nfceemitidas. emitir is the shared path (menu item, confirm, follow-up question,
 * read back), and forcar sets the next note number through AForcarNo. abertos counts open file
 * descriptors and grupos formats the key as it is printed. The time zone is reset after each test.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.Backend;
import br.com.midalix.janusvendas.classes.VendaNotaClasse;

/**
 * J21 to J24: notes issued from ARealizadas' menu, authorised by the SEFAZ stand-in; AVerPDF shows
 * the note's PDF through the PdfRenderer stand-in (stubs/host/pdf).
 */
@RunWith(RobolectricTestRunner.class)
public class NotaFiscalTest {

    @After
    public void fusoDaMaquina() {
        // Setting null restores the JVM's original default zone, so a zone set during a test does
        // not carry over to later tests in the same JVM.
        TimeZone.setDefault(null);   // Fiscal sets the app's (Brazil's)
    }

    /** The sale's note issued through the menu item, as stored for the sale. */
    static VendaNotaClasse emitir(ARealizadas tela, int item, long venda) {
        // Row 0 is the sale. Answering yes confirms the issue. The test checks for the follow-up
        // question before reading the stored note.
        menu(tela, 0, item);
        responder(true);
        assertEquals("Deseja Ver a Nota Emitida?", aviso());
        VendaNotaClasse nota = new VendaNotaClasse();
        // ler returns true when a note is stored for the sale; the failure tests rely on its false
        // result.
        assertTrue(nota.ler(tela, venda));
        return nota;
    }

    static String pdfTexto(String b64) throws Exception {
        // The MIME decoder accepts line breaks inside the Base64 text, which the basic decoder
        // rejects.
        try (PDDocument d = Loader.loadPDF(Base64.getMimeDecoder().decode(b64))) {
            return new PDFTextStripper().getText(d);
        }
    }

    @Test
    public void nfeAutorizadaGuardadaEEnviadaEVendaComNotaNaoFatura() throws Exception {
        Backend b = Fiscal.empresaImportada();
        Fiscal.venda(1, 501, "CLIENTE EXEMPLO LTDA", "98765432000198", "110042490114");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();

        VendaNotaClasse nota = emitir(tela, R.id.mopcfaturar, 1);
        assertEquals(55, nota.modelo);
        assertEquals(1, nota.numero);
        // The access key follows the NF-e layout: state code 35, year and month, the issuer's
        // CNPJ, model 55, series 005 and number 000000001, then 10 more digits (emission type,
        // random code and check digit).
        assertTrue(nota.chave, nota.chave.matches("35\\d{4}" + Fiscal.CNPJ + "55005000000001\\d{10}"));
        assertTrue(nota.xml.startsWith("<?xml"));
        assertTrue(nota.xml.contains("<infNFe Id=\"NFe" + nota.chave + "\""));
        assertTrue(nota.xml.contains("<chNFe>" + nota.chave + "</chNFe>"));
        assertTrue(nota.xml.contains("<cStat>100</cStat>"));
        assertTrue(nota.xml.contains("<vNF>45.00</vNF>"));
        assertTrue(nota.xml.contains("<indIEDest>1</indIEDest><IE>110042490114</IE>"));
        assertTrue(nota.xml.contains("<vICMS>8.10</vICMS>"));
        // The whole XML is replaced by the captured group, which leaves only the 15-digit protocol
        // number.
        String prot = nota.xml.replaceAll(".*<nProt>(\\d{15})</nProt>.*", "$1");
        String pdf = pdfTexto(nota.pdf);
        // The PDF text must show the key in groups of four, the number as 000.000.001, the
        // protocol, the item, the recipient's CNPJ and the ICMS value.
        for (String s : new String[]{grupos(nota.chave), "000.000.001", prot, "REFRIGERANTE LATA 350ML", "98765432000198", "8.10"})
            assertTrue(s, pdf.contains(s));

        List<Map<String, String>> srv = b.query("SELECT * FROM nfeemitidas");
        assertEquals(1, srv.size());
        assertEquals("1", srv.get(0).get("Nota"));
        assertEquals(nota.chave, srv.get(0).get("ID"));
        assertEquals(nota.xml, srv.get(0).get("XML"));

        // A second issue of the same sale is refused for both models, and neither server table
        // gains a row.
        menu(tela, 0, R.id.mopcfaturar);
        responder(true);
        assertEquals("Pedido j\u00e1 tem nota cadastrada...", aviso());
        menu(tela, 0, R.id.monfce);
        responder(true);
        assertEquals("Pedido j\u00e1 tem nota cadastrada...", aviso());
        assertEquals(1, b.query("SELECT * FROM nfeemitidas").size());
        assertEquals(0, b.query("SELECT * FROM nfceemitidas").size());
    }

    @Test
    public void notaDeClienteNovoVaiComOCodigoDoServidor() throws Exception {
        Backend b = Fiscal.empresaImportada();
        // With client 700 already on the server, the new client is registered as 701, and the note
        // refers to that code.
        b.exec("INSERT INTO clientes (Cliente, Nome) VALUES (700, 'JA NO SERVIDOR')");
        // The doubled quote is SQL escaping, so the name is stored and sent as CLIENTE D'AVILA
        // LTDA.
        Fiscal.venda(6, 99000001, "CLIENTE D''AVILA LTDA", "98765432000198", "");
        sql("UPDATE cliente SET novo = 1 WHERE cliente = 99000001");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();

        emitir(tela, R.id.mopcfaturar, 6);
        assertEquals("701", b.query("SELECT Cliente FROM clientes WHERE Nome = 'CLIENTE D''AVILA LTDA'").get(0).get("Cliente"));
        assertEquals("701", b.query("SELECT Cliente FROM nfeemitidas").get(0).get("Cliente"));
        assertEquals("CLIENTE D'AVILA LTDA", b.query("SELECT NomeDest FROM nfeemitidas").get(0).get("NomeDest"));
    }

    /** NF-e rules for IPI, ICMS 51 and ICMS 70; a recipient's name with "&"; an item with no tax rule. */
    @Test
    public void tributosComoANormaPedeENomeComEComercialEItemSemTributacaoParaANota() throws Exception {
        Backend b = Fiscal.empresaImportada();
        pub.config.homologacao = false;   // the recipient's own name goes into the note
        // On the 45.00 total, 5% IPI gives 2.25. reducaoBase 60 keeps 60% of the base, so vBC is
        // 27.00 and pRedBC reports the 40.00% taken off.
        sql("UPDATE tributacoes SET ipiCST = 50, ipiAliquota = 5, icmsCST = 51, reducaoBase = 60");
        Fiscal.venda(7, 503, "SILVA & FILHOS LTDA", "98765432000198", "");
        String xml = emitir(Robolectric.buildActivity(ARealizadas.class).setup().get(), R.id.mopcfaturar, 7).xml;
        // The ampersand must be escaped as &amp; in the XML text.
        assertTrue(xml, xml.contains("<xNome>SILVA &amp; FILHOS LTDA</xNome>"));
        assertTrue(xml, xml.contains("<IPITrib><CST>50</CST><vBC>45.00</vBC><pIPI>5.00</pIPI><vIPI>2.25</vIPI></IPITrib>"));
        assertTrue(xml, xml.contains("<CST>51</CST><modBC>3</modBC><pRedBC>40.00</pRedBC><vBC>27.00</vBC>"));

        // ICMS 70, ST base kept at 80%: the relief is the ST tax that the reduction takes off (11.34 - 9.07)
        sql("UPDATE tributacoes SET ipiCST = 53, icmsCST = 70, stMVA = 40, stAliquota = 18, stReducaoBase = 80, motDeson = '9'");
        Fiscal.venda(8, 503, "SILVA & FILHOS LTDA", "98765432000198", "");
        xml = emitir(Robolectric.buildActivity(ARealizadas.class).setup().get(), R.id.mopcfaturar, 8).xml;
        // ST base is 45 × 1.40 (MVA) × 0.80 = 50.40, and 18% of that is 9.07. vICMSST is 4.21,
        // which is 9.07 less the note's own ICMS of 4.86 (18% of the 27.00 base, still reduced by
        // the earlier update).
        assertTrue(xml, xml.contains("<vBCST>50.40</vBCST><pICMSST>18.00</pICMSST><vICMSST>4.21</vICMSST>"
                + "<vICMSDeson>2.27</vICMSDeson><motDesICMS>9</motDesICMS></ICMS70>"));

        // With no tax rule, issuing stops at item 1. Nothing is stored locally, and the server
        // keeps only the two notes from sales 7 and 8.
        sql("DELETE FROM tributacoes");
        Fiscal.venda(9, 503, "SILVA & FILHOS LTDA", "98765432000198", "");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();
        menu(tela, 0, R.id.mopcfaturar);
        responder(true);
        assertEquals("Item 1 Tributa\u00e7\u00e3o do produto n\u00e3o encontrada.", aviso());
        assertTrue(!new VendaNotaClasse().ler(tela, 9));
        assertEquals(2, b.query("SELECT * FROM nfeemitidas").size());
    }

    @Test
    public void nfceAutorizadaComQRCodeNoDanfce() throws Exception {
        Backend b = Fiscal.empresaImportada();
        Fiscal.venda(2, 502, "MARIA CONSUMIDORA", "52998224725", "");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();

        VendaNotaClasse nota = emitir(tela, R.id.monfce, 2);
        assertEquals(65, nota.modelo);
        assertEquals(1, nota.numero);
        assertTrue(nota.chave, nota.chave.matches("35\\d{4}" + Fiscal.CNPJ + "65005000000001\\d{10}"));
        assertTrue(nota.xml.contains("<dest><CPF>52998224725</CPF>"));
        assertTrue(nota.xml.contains("<cStat>100</cStat>"));
        // The CDATA content of qrCode is captured and replaces the whole XML.
        String qr = nota.xml.replaceAll(".*<qrCode><!\\[CDATA\\[(.*?)]]></qrCode>.*", "$1");
        assertTrue(qr, qr.startsWith(b.url() + "/sefaz/qrcode?p=" + nota.chave + "|2|2|1|"));

        // the DANFCE's QR code reads back as the note's qrCode
        try (PDDocument d = Loader.loadPDF(Base64.getMimeDecoder().decode(nota.pdf))) {
            assertTrue(new PDFTextStripper().getText(d).contains(grupos(nota.chave)));
            // Rendering at 150 DPI makes the QR modules large enough to decode, and TRY_HARDER
            // lets the reader scan the whole page.
            BufferedImage img = new PDFRenderer(d).renderImageWithDPI(0, 150);
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)));
            assertEquals(qr, new QRCodeReader().decode(bmp, Map.of(DecodeHintType.TRY_HARDER, true)).getText());
        }

        List<Map<String, String>> srv = b.query("SELECT * FROM nfceemitidas");
        assertEquals(1, srv.size());
        assertEquals("1", srv.get(0).get("Nota"));
        // Series 5 matches the 005 inside the key.
        assertEquals("5", srv.get(0).get("Serie"));
        assertEquals(nota.chave, srv.get(0).get("ID"));
        assertEquals(nota.xml, srv.get(0).get("XML"));
    }

    /** moforcarnumero: AForcarNo takes the number, back to the list. */
    static void forcar(ARealizadas tela, String numero) {
        // The number is typed into AForcarNo and saved, then the test returns to the list so the
        // next menu call works on ARealizadas.
        menu(tela, 0, R.id.moforcarnumero);
        AForcarNo f = abrir(tela, AForcarNo.class);
        escrever(f, R.id.eFNoNumero, numero);
        clicar(f, R.id.bFNoGravar);
        voltar(tela, f);
    }

    @Test
    public void numeroForcadoNaProximaNotaEUsadoDeNovoRejeitadoSemGuardar() throws Exception {
        Backend b = Fiscal.empresaImportada();
        Fiscal.venda(3, 501, "CLIENTE EXEMPLO LTDA", "98765432000198", "");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();

        // an empty number is refused with a message, and the screen stays open
        menu(tela, 0, R.id.moforcarnumero);
        AForcarNo vazio = abrir(tela, AForcarNo.class);
        clicar(vazio, R.id.bFNoGravar);
        assertEquals("N\u00famero inv\u00e1lido...", aviso());
        // A refused number leaves AForcarNo open, so the user can correct it.
        assertTrue(!vazio.isFinishing());
        forcar(tela, "7");
        VendaNotaClasse nota = emitir(tela, R.id.mopcfaturar, 3);
        assertEquals(7, nota.numero);
        assertTrue(nota.xml.contains("<nNF>7</nNF>"));
        assertEquals("7", b.query("SELECT Nota FROM nfeemitidas").get(0).get("Nota"));

        // the same number again on another sale: SEFAZ refuses it, and nothing is kept
        Fiscal.venda(4, 501, "CLIENTE EXEMPLO LTDA", "98765432000198", "");
        tela = Robolectric.buildActivity(ARealizadas.class).setup().get();
        forcar(tela, "7");
        menu(tela, 0, R.id.mopcfaturar);
        responder(true);
        // SEFAZ rejection 204 is shown to the user; the sale has no stored note and the server
        // still holds only the first one.
        assertTrue(aviso(), aviso().startsWith("Erro: 204 - Rejei\u00e7\u00e3o: Duplicidade de NF-e"));
        assertTrue(!nota.ler(tela, 4));
        assertEquals(1, b.query("SELECT * FROM nfeemitidas").size());
    }

    @Test
    public void pdfDaNotaVistoEEnviadoAoWhatsApp() throws Exception {
        Fiscal.empresaImportada();
        Fiscal.venda(5, 501, "CLIENTE EXEMPLO LTDA", "98765432000198", "");
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();
        VendaNotaClasse nota = emitir(tela, R.id.mopcfaturar, 5);
        // The intents started by emitir are dropped, so the activities opened below come only from
        // the menu items in this test.
        shadowOf(tela).clearNextStartedActivities();
        PDRectangle folha;
        try (PDDocument d = Loader.loadPDF(Base64.getMimeDecoder().decode(nota.pdf))) {
            // The first page's crop box, in points, is the size expected for the bitmap AVerPDF
            // shows.
            folha = d.getPage(0).getCropBox();
        }
        // closing the viewer closes its page, its renderer and the descriptor of temp.pdf
        pub.pdfbase64 = nota.pdf;
        ActivityController<AVerPDF> ver = Robolectric.buildActivity(AVerPDF.class).setup();
        File temp = new File(tela.getFilesDir(), "temp.pdf").getCanonicalFile();
        // While the viewer is open, exactly one descriptor points at temp.pdf, and after destroy
        // there are none.
        assertEquals(1, abertos(temp));
        ver.pause().stop().destroy();
        assertEquals(0, abertos(temp));

        for (int item : new int[]{R.id.moverpdf, R.id.monotaemail}) {
            // pdfbase64 is cleared first, which proves that each menu item loads the note's PDF
            // again.
            pub.pdfbase64 = "";
            menu(tela, 0, item);
            responder(true);
            assertEquals(nota.pdf, pub.pdfbase64);
            // AVerPDF, built with the started intent, shows the first page rendered: the DANFE's dark text
            ImageView vista = abrir(tela, AVerPDF.class).findViewById(R.id.iPdf);
            Bitmap pagina = ((BitmapDrawable) vista.getDrawable()).getBitmap();
            assertEquals((int) folha.getWidth() + "x" + (int) folha.getHeight(), pagina.getWidth() + "x" + pagina.getHeight());
            int[] px = new int[pagina.getWidth() * pagina.getHeight()];
            pagina.getPixels(px, 0, pagina.getWidth(), 0, 0, pagina.getWidth(), pagina.getHeight());
            // Pixels that are mostly opaque with red below 128 count as dark text; more than 1000
            // means the page was actually drawn.
            assertTrue(Arrays.stream(px).filter(c -> Color.alpha(c) > 127 && Color.red(c) < 128).count() > 1000);
        }

        menu(tela, 0, R.id.monotawhats);
        Uri uri = whatsapp(tela);
        assertEquals("br.com.midalix.janusvendas.fileprovider", uri.getAuthority());
        assertEquals("NFe" + nota.numero + ".pdf", uri.getLastPathSegment());
        // The shared file is named NFe plus the note number, is kept in filesDir, and must match
        // the decoded PDF byte for byte.
        byte[] arquivo = Files.readAllBytes(new File(tela.getFilesDir(), uri.getLastPathSegment()).toPath());
        assertTrue(Arrays.equals(Base64.getMimeDecoder().decode(nota.pdf), arquivo));
        assertTrue(pdfTexto(nota.pdf).contains(grupos(nota.chave)));
    }

    /** How many of this process's file descriptors are open on f (Linux: /proc/self/fd). */
    static int abertos(File f) throws Exception {
        int n = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // Each entry in /proc/self/fd is a link to an open file. Resolving it with
            // getCanonicalFile and comparing it to the canonical f counts the descriptors on that
            // file.
            for (Path fd : fds) if (f.equals(fd.toFile().getCanonicalFile())) n++;
        }
        return n;
    }

    static String grupos(String chave) {
        // A space goes after every four digits that are followed by another digit, so no space is
        // left at the end; for example, 12345678 becomes 1234 5678.
        return chave.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }
}
