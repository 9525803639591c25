package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.CheckBox;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.ITFReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** J04 printer picker, J19 receipt to the printers, J20 receipt PDF to WhatsApp, J25 boleto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpressaoTest {
    private static final String UID = "6f1c2a4e-venda-1";
    private Context app;
    private Backend b;
    private ServerSocket impressora;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        b = Servidor.novo();
        impressora = new ServerSocket(0);
        impressora.setSoTimeout(20000);
        pub.config.impressoratcp = true;
        pub.config.impressora = "127.0.0.1:" + impressora.getLocalPort();
        pub.selectedDevice = null;
        Impressoes.gerado = "";
        sql("INSERT INTO empresa (id, nome, fantasia, cep, logradouro, numero, complemento, bairro, cidade, uf, fones, cnpj, ie) "
                + "VALUES (0, 'Midalix Distribuidora Ltda', 'Midalix', '79800000', 'Rua Hayel Bon Faker', '1200', '', 'Centro', 'Dourados', 'MS', '6734210000', '12345678000199', '283000111')",
            "INSERT INTO cliente (cliente, nome, fantasia, cnpj, ie, cep, logradouro, numero, complemento, bairro, cidade, uf, codibge, fone1, novo, preco, atual) "
                + "VALUES (101, 'Mercado Boa Vista', 'Boa Vista', '11222333000181', '280000001', 79804000, 'Rua Joao Rosa Goes', '55', '', 'Vila Progresso', 'Dourados', 'MS', 5003702, '6734221111', 0, 'V', 1)",
            "INSERT INTO carteira VALUES (3, 'Boleto', 'BOL')",
            "INSERT INTO venda VALUES (1, '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + "', 101, 150, 0, 0, 150, '', 'Entregar pela manha', 0, 0, '" + UID + "', '', 0)",
            "INSERT INTO vendaitem VALUES (1, 1, 555, 'Arroz Tipo 1 5kg', 6, 25, 150, 0, '', '', '" + UID + "', 'UN', 1)");
    }

    @After
    public void fechar() throws Exception {
        impressora.close();
    }

    private String vencimento() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
    }

    private void pagamento(String parcelas) {
        sql("INSERT INTO pagamento VALUES (1, 3, 150, '" + parcelas + "', '" + UID + "')");
    }

    /** The Sicredi account as the company import (J28) writes it, for the salesman's bank 748. */
    private void dadosBoleto() {
        sql("INSERT INTO dadosboleto (conta, agencia, dvagencia, noconta, dvconta, contrato, lote, codigobanco, nomebanco, formato, jurosmora, protesto, multa, clientid, clientsecret, carteira) "
                + "VALUES (12345, 710, '', 12345, '6', '271234511', 0, 748, 'SICREDI', 1, 3, 0, 2, '', '', 1)");
        pub.config.bancoboleto = 748;
        // GerarBoleto sends the new boleto to the remote server (pub.tiposerv "R").
        pub.config.servremoto = b.url();
    }

    private BluetoothDevice parear() {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(d).setName("MPT-II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        return d;
    }

    /** ARealizadas: taps the sale's row, then the menu item. */
    private ARealizadas menu(int item) {
        ARealizadas tela = Robolectric.buildActivity(ARealizadas.class).setup().get();
        Telas.menu(tela, 0, item);
        return tela;
    }

    private byte[] lerTcp() throws Exception {
        try (Socket s = impressora.accept()) {
            s.setSoTimeout(20000);
            return s.getInputStream().readAllBytes();
        }
    }

    @Test
    public void seletorDeImpressoraBluetoothNaPartidaEAoVoltarDaConfig() throws Exception {
        b.exec("INSERT INTO appvendas (Vendedor, diasprazo, bancoboleto) VALUES (5, 30, 748)");
        BluetoothDevice mpt = parear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clicar(main, R.id.bConfig);
        AConfig config = abrir(main, AConfig.class);
        ((CheckBox) config.findViewById(R.id.cImpressoraBlue)).setChecked(true);
        clicar(config, R.id.bGravarConfigs);
        voltar(main, config);

        // The permission chain: one permission a request, each grant asks for the next.
        String[] cadeia = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        for (int i = 0; i < cadeia.length; i++) {
            assertEquals(cadeia[i], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(cadeia[i]);
            main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                    new String[]{cadeia[i]}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MPT-II", shadowOf(picker).getItems()[1].toString());
        shadowOf(picker).clickOnItem(1);
        assertSame(mpt, pub.selectedDevice.getDevice());

        // Next start: the setting was kept, the permissions are held, the picker shows at once.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog denovo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denovo != picker);
        shadowOf(denovo).clickOnItem(0);
        assertNull(pub.selectedDevice);

        // Below Android 12 (API 30) there is no BLUETOOTH_CONNECT: with BLUETOOTH and
        // BLUETOOTH_ADMIN held, the picker shows.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != denovo);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void reciboImpressoNaRedeENoBluetoothPeloMenuEAoGravarVenda() throws Exception {
        pagamento("[{\"vencto\":\"" + vencimento() + "\",\"valor\":\"150.00\"}]");
        BluetoothDevice mpt = parear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        pub.config.impressorablue = true;
        menu(R.id.mopcimprimir);

        String tcp = new String(lerTcp(), ISO_8859_1);
        BluetoothSocket socket = mpt.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        String blue = new String(Executors.newSingleThreadExecutor().submit(sink::readAllBytes).get(20, TimeUnit.SECONDS), ISO_8859_1);
        for (String recibo : new String[]{tcp, blue}) {
            assertTrue(recibo, recibo.startsWith("\u001b@"));
            assertTrue(recibo, recibo.contains("Pedido: 0001"));
            assertTrue(recibo, recibo.contains("Midalix Distribuidora Ltda"));
            assertTrue(recibo, recibo.contains("Mercado Boa Vista"));
            assertTrue(recibo, recibo.contains("000555 Arroz Tipo 1 5kg"));
            assertTrue(recibo, recibo.contains("Boleto - " + vencimento() + " - R$ 150.00"));
            assertTrue(recibo, recibo.contains("Total R$ 150.00"));
        }
        // The Bluetooth job reports its outcome after the TCP one.
        for (int i = 0; i < 100 && !pub.gerro.startsWith("IEB"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("IEB: Impressão realizada com sucesso!", pub.gerro);

        // A new sale: Gravar asks to print, SIM prints it.
        pub.config.impressorablue = false;
        pub.pedido = 0;
        AVender venda = Robolectric.buildActivity(AVender.class).setup().get();
        // The item as ALancarItem writes it for the new sale.
        sql("INSERT INTO vendaitem VALUES (2, 2, 556, 'Feijao Carioca 1kg', 10, 8.5, 85, 0, '', '', '', 'UN', 1)");
        clicar(venda, R.id.bVenCliente);
        ASelCliente cli = abrir(venda, ASelCliente.class);
        tocar(cli, R.id.lClientes, 0);
        voltar(venda, cli);
        clicar(venda, R.id.bVenGravar);
        responder(true);
        String nova = new String(lerTcp(), ISO_8859_1);
        assertTrue(nova, nova.contains("Pedido: 0002") && nova.contains("Mercado Boa Vista") && nova.contains("Total R$ 85.00"));
        assertTrue(venda.isFinishing());
    }

    @Test
    public void impressoraDeRedeSemPortaAvisa() {
        pub.config.impressora = "127.0.0.1";
        menu(R.id.mopcimprimir);
        assertTrue(aviso(), aviso().startsWith("Erro (Tcp): "));
    }

    @Test
    public void reciboEmPdfParaOWhatsapp() throws Exception {
        Uri uri = whatsapp(menu(R.id.mopccompartilhar));
        assertEquals("content://br.com.midalix.janusvendas.fileprovider/pdfs/pedido.pdf", uri.toString());
        try (PDDocument pdf = Loader.loadPDF(new java.io.File(app.getCacheDir(), "pdfs/pedido.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
            assertEquals(595f, pdf.getPage(0).getMediaBox().getWidth(), 0.01f);
            // The receipt's 32 lines are drawn down the page, 25 points apart, and nothing below them.
            BufferedImage pagina = new PDFRenderer(pdf).renderImage(0);
            assertTrue(escuros(pagina, 0, 100) > 1000);
            assertTrue(escuros(pagina, 700, 800) > 300);
            assertEquals(0, escuros(pagina, 800, 842));
        }

        // With the USB printer setting, printing shares the PDF too.
        pub.config.impressorausb = true;
        assertEquals("com.whatsapp", shadowOf(menu(R.id.mopcimprimir)).getNextStartedActivity().getPackage());
    }

    private static int escuros(BufferedImage img, int de, int ate) {
        int n = 0;
        for (int y = de; y < ate; y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xFF) < 128) n++;
        return n;
    }

    @Test
    public void boletoGravadoNosDoisLadosEImpressoESegundoToqueReimprime() throws Exception {
        String vencto = vencimento();
        pagamento("[{\"vencto\":\"" + vencto + "\",\"valor\":\"150.00\"},{\"vencto\":\"01/01/2099\",\"valor\":\"10.00\"}]");
        dadosBoleto();
        b.exec("INSERT INTO boletos (Id, Filial, Cliente, Controle, NossoNo, Situacao, LinhaDigitavel, CodigoBarras, UID) "
                + "VALUES (41, 0, 90, 7001, '252000413', 'G', '74891.12520 00041.3...', '748', 'outra')");
        b.exec("INSERT INTO areceber (Controle, Cliente, Valor, UID) VALUES (9001, 101, 150, '" + UID + "')");

        menu(R.id.imoboleto);
        byte[] boleto = lerTcp();

        List<String> boletos = linhas("SELECT id, controle, cliente, vencimento, printf('%.2f', valor), nossono, linhadigitavel, "
                + "codigobarras FROM boleto");
        assertEquals(1, boletos.size());
        String[] c = boletos.get(0).split("\\|");
        assertEquals("42|1|101|" + vencto + "|150.00", String.join("|", Arrays.copyOf(c, 5)));
        String nossono = c[5], linha = c[6], barras = c[7];
        // Sicredi: year, 2, sequence 00042, check digit; barcode: bank, currency, DV, due factor, value.
        assertTrue(nossono, nossono.matches("\\d{2}200042\\d"));
        long fator = ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), LocalDate.parse(vencto, java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        assertEquals(44, barras.length());
        assertEquals("7489", barras.substring(0, 4));
        assertEquals(String.format("%04d0000015000", fator > 9999 ? fator - 9000 : fator), barras.substring(5, 19));
        assertEquals(nossono, barras.substring(21, 30));
        assertTrue(linha, linha.matches("7489\\d\\.\\d{5} \\d{5}\\.\\d{6} \\d{5}\\.\\d{6} " + barras.charAt(4) + " " + barras.substring(5, 19)));
        // The slip (drawn turned) carries the code as Interleaved 2 of 5, the bank slips' symbology: read across its bars.
        Bitmap slip = Impressoes.boleto;
        int[] px = new int[slip.getWidth() * slip.getHeight()], giro = new int[px.length];
        slip.getPixels(px, 0, slip.getWidth(), 0, 0, slip.getWidth(), slip.getHeight());
        for (int y = 0; y < slip.getHeight(); y++)
            for (int x = 0; x < slip.getWidth(); x++) giro[x * slip.getHeight() + y] = px[y * slip.getWidth() + x];
        assertEquals(barras, new ITFReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(slip.getHeight(),
                slip.getWidth(), giro))), Map.of(DecodeHintType.TRY_HARDER, true)).getText());

        Map<String, String> servidor = b.query("SELECT * FROM boletos WHERE Id = 42").get(0);
        assertEquals(nossono, servidor.get("NossoNo"));
        assertEquals(linha, servidor.get("LinhaDigitavel"));
        assertEquals(barras, servidor.get("CodigoBarras"));
        assertEquals(UID, servidor.get("UID"));
        assertEquals("9001", servidor.get("Controle"));

        // The slip as an ESC/POS raster (GS v 0), 600 dots (75 bytes) wide and 1800 high, with ink.
        assertRaster(boleto);

        // A receipt in between, then the second tap prints the stored boleto again, not the receipt.
        menu(R.id.mopcimprimir);
        assertTrue(new String(lerTcp(), ISO_8859_1).contains("Mercado Boa Vista"));
        menu(R.id.imoboleto);
        assertArrayEquals(boleto, lerTcp());
        assertEquals(1, b.query("SELECT Id FROM boletos WHERE UID = '" + UID + "'").size());
        assertEquals(1, linhas("SELECT id FROM boleto").size());
    }

    private static void assertRaster(byte[] dados) {
        int i = new String(dados, ISO_8859_1).indexOf("\u001dv0\u0000");
        assertTrue(i > 0);
        assertEquals(75, dados[i + 4]);
        assertEquals(1800, (dados[i + 6] & 0xFF) | (dados[i + 7] & 0xFF) << 8);
        int tinta = 0;
        for (int k = i + 8; k < i + 8 + 75 * 1800; k++) tinta += Integer.bitCount(dados[k] & 0xFF);
        assertTrue("dots " + tinta, tinta > 20000);
        assertTrue(!new String(dados, ISO_8859_1).contains("Mercado Boa Vista"));
    }

    @Test
    public void boletoSemParcelaOuSemDadosDoBancoNaoEGerado() throws Exception {
        pagamento("");
        dadosBoleto();
        menu(R.id.imoboleto);

        sql("UPDATE pagamento SET parcelas = '[{\"vencto\":\"" + vencimento() + "\",\"valor\":\"150.00\"}]'");
        sql("DELETE FROM dadosboleto");
        menu(R.id.imoboleto);
        assertEquals("Não achou dados para gerar boleto...", aviso());

        // A contract too short for the bank's barcode (the bank's last boleto on the server gives the next number).
        dadosBoleto();
        sql("UPDATE dadosboleto SET contrato = '2712345'");
        b.exec("INSERT INTO boletos (Id, Filial, Cliente, Controle, NossoNo, Situacao, LinhaDigitavel, CodigoBarras, UID) "
                + "VALUES (41, 0, 90, 7001, '252000413', 'G', '74891.12520 00041.3...', '748', 'outra')");
        menu(R.id.imoboleto);
        assertTrue(aviso(), aviso().startsWith("Erro montando código barras: "));
        b.exec("DELETE FROM boletos WHERE Id = 41");

        assertEquals(0, linhas("SELECT id FROM boleto").size());
        assertEquals(0, b.query("SELECT Id FROM boletos").size());
        impressora.setSoTimeout(1000);
        try {
            impressora.accept();
            throw new AssertionError("printed");
        } catch (SocketTimeoutException esperado) {
            // nothing printed
        }
    }
}
