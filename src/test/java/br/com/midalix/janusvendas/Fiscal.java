package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.TimeZone;

import backend.Backend;

/**
 * Test helper for the invoice jobs: the company (filial 1, SP) with an A1 certificate made for the
 * tests by keytool (self-signed RSA in a PKCS#12, Base64), its wallet, a tax rule and the SEFAZ
 * stand-in's addresses on the back-end stand-in, imported as J28 does (AComunicacao, bIEmpresa).
 */
final class Fiscal {
    static final String CNPJ = "12345678000195";
    private static String certificado;

    private Fiscal() {
    }

    private static String certificado() throws Exception {
        if (certificado == null) {
            File p12 = File.createTempFile("nfe", ".p12");
            p12.delete();
            Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "nfe",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-storetype", "PKCS12", "-keystore", p12.getPath(),
                    "-storepass", "senha123", "-keypass", "senha123", "-dname", "CN=EMPRESA TESTE LTDA:" + CNPJ + ", O=Teste, C=BR")
                    .redirectErrorStream(true).start();
            assertTrue(new String(k.getInputStream().readAllBytes()), k.waitFor() == 0);
            certificado = Base64.getEncoder().encodeToString(Files.readAllBytes(p12.toPath()));
            p12.delete();
        }
        return certificado;
    }

    /** A fresh back-end with the company's data, imported into the app. */
    static Backend empresaImportada() throws Exception {
        // the app writes dhEmi with a Brazilian (negative) offset
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Backend b = Servidor.novo();
        pub.config.servremoto = b.url();   // Faturar reads the note numbers from the remote server
        pub.config.filial = 1;
        pub.forcarno = 0;
        String ws = b.url() + "/sefaz/";
        b.exec("INSERT INTO vendedores (Vendedor, Nome, Fornecedor) VALUES (5, 'Vendedor', 1)");
        b.exec("INSERT INTO filiais VALUES (1, 'EMPRESA TESTE LTDA', 'LOJA TESTE', 1310100, 'AV PAULISTA', '1000', '', "
                + "'BELA VISTA', 'SAO PAULO', 'SP', '1133334444', '" + CNPJ + "', '111222333444', '', 3550308)");
        b.exec("INSERT INTO controlenfe VALUES (1, '" + certificado() + "', 'senha123', 3, 1, 'CSCTESTE0123456789')");
        b.exec("INSERT INTO carteiras VALUES (1, 'Dinheiro', 'DIN')");
        b.exec("INSERT INTO prod_trib (Produto, Operacao, ICMSCST, Aliquota, PISCST, PISALIQUOTA, COFINSCST, COFINSALIQ, IPICST, "
                + "Destino, CFOP, Filial) VALUES (10, 0, 0, 18, 1, 1.65, 1, 7.6, 53, 'EM', '5102', 1)");
        b.exec("INSERT INTO enderecosws (Modelo, UF, Operacao, Producao, Homologacao) VALUES "
                + "(55, 'SP', 'Autorizacao', '" + ws + "NFeAutorizacao4', '" + ws + "NFeAutorizacao4'), "
                + "(65, 'SP', 'Autorizacao', '" + ws + "NFeAutorizacao4', '" + ws + "NFeAutorizacao4'), "
                + "(65, 'SP', 'QRCode', '" + ws + "qrcode', '" + ws + "consulta'), "
                + "(55, 'SP', 'ConsultaCadastro', '" + ws + "CadConsultaCadastro4', '" + ws + "CadConsultaCadastro4')");

        AComunicacao com = Robolectric.buildActivity(AComunicacao.class).setup().get();
        clicar(com, R.id.bIEmpresa);
        responder(true);
        for (int i = 0; i < 300 && !"Importação Realizada...".equals(aviso()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(aviso(), "Importação Realizada...".equals(aviso()));
        return b;
    }

    /** A sale already sent to the server (uid set): one item of product 10, paid in cash. */
    static void venda(long id, long cliente, String nome, String cnpj, String ie) {
        sql("INSERT OR IGNORE INTO produto VALUES (10, 'REFRIGERANTE LATA 350ML', 'BEBIDAS', 'UN', 4.5, 4, 3, 0, 100, '', '', "
                + "'22021000', '', '')",
            "INSERT OR IGNORE INTO cliente VALUES (" + cliente + ", '" + nome + "', '', '" + cnpj + "', '" + ie + "', 1415000, "
                + "'RUA DAS FLORES', '25', '', 'CENTRO', 'SAO PAULO', 'SP', 3550308, '11999990000', '', '', 0, 'V', 1, '')",
            "INSERT INTO venda VALUES (" + id + ", '2025-06-10 10:00:00', " + cliente + ", 45, 0, 0, 45, '', '', 0, 0, "
                + "'uid-" + id + "', '', 0)",
            "INSERT INTO vendaitem VALUES (" + id + ", " + id + ", 10, 'REFRIGERANTE LATA 350ML', 10, 4.5, 45, 0, '', '', "
                + "'', 'UN', 1)",
            "INSERT INTO pagamento VALUES (" + id + ", 1, 45, '', 'p-" + id + "')");
    }
}
