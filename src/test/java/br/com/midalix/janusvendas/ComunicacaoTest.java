/*
 * Robolectric tests of AComunicacao against the Backend from Servidor.novo. Each test seeds server
 * tables with b.exec or local tables with sql, and triggers an import or send through the confirm
 * dialog. It then compares local rows (linhas) with server rows (servidor). Imports run on a
 * worker thread, so esperar idles the main looper until a new dialog appears. Sends finish before
 * confirmar returns. Seller 5 with supplier 12 is seeded in preparar. The last test changes that
 * value and expects every button to be refused.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** J27 to J37: the communication screen (bComunica) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComunicacaoTest {
    private Context ctx;
    private Backend b;
    private AComunicacao tela;

    @Before
    public void preparar() {
        ctx = RuntimeEnvironment.getApplication();
        b = Servidor.novo();
        // Company, boleto and tax rows are seeded for branch 1, which the imports read through
        // this setting.
        pub.config.filial = 1;
        // The seller row that lets the screen communicate; vendedorNaoAutorizadoNaoComunica
        // changes Fornecedor to make it refuse.
        b.exec("INSERT INTO vendedores (Vendedor, Nome, Fornecedor) VALUES (5, 'JOAO PEREIRA', 12)");
        tela = Robolectric.buildActivity(AComunicacao.class).setup().get();
    }

    /** Taps a button and says SIM to its confirm dialog; gives the message the user is told then. */
    private String confirmar(int botao) throws InterruptedException {
        clicar(tela, botao);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        // Answers SIM on the confirmation just shown.
        responder(true);
        // When no new dialog followed the answer, the action ended silently and "" is returned;
        // otherwise the new dialog's text is returned.
        return ShadowAlertDialog.getLatestAlertDialog() == pergunta ? "" : aviso();
    }

    /** The same for an import, which runs on a worker thread: idles the main looper until it ends. */
    private String importar(int botao) throws InterruptedException {
        confirmar(botao);
        return esperar();
    }

    /** Idles the main looper until the import on its worker thread has shown its message. */
    private String esperar() throws InterruptedException {
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        TextView msg = tela.findViewById(R.id.tErro3);
        // Waits at most 400 × 50 ms = 20 s. It keeps waiting while no new dialog has replaced the
        // confirmation or tErro3 still shows text.
        for (int i = 0; i < 400 && (ShadowAlertDialog.getLatestAlertDialog() == pergunta || msg.length() > 0); i++) {
            Thread.sleep(50);
            idle();
        }
        return aviso();
    }

    private List<String> servidor(String sql) {
        List<String> linhas = new ArrayList<>();
        // Values are joined with "|" in the order the row map returns them.
        for (Map<String, String> r : b.query(sql)) linhas.add(String.join("|", r.values()));
        return linhas;
    }

    /**
     * A full local row given by column position: an existing customer with novo 0, atual 0 and
     * payment terms "30,60".
     */
    private static final String CLIENTE_LOCAL = "INSERT INTO cliente VALUES (2001, 'FERRAGENS BOA VISTA LTDA', 'BOA VISTA', "
            + "'11222333000181', '0012345670089', 35500010, 'AV PRIMEIRO DE JUNHO', '455', '', 'CENTRO', 'DIVINOPOLIS', 'MG', "
            + "3122306, '3732221010', '', 'compras@boavista.example', 0, 'V', 0, '30,60')";

    /**
     * A customer only on the device: novo 1 and a local code from the 99000000 range.
     */
    private static final String CLIENTE_NOVO = "INSERT INTO cliente VALUES (99000001, 'JOSE CARLOS DIAS', '', '52998224725', '', "
            + "35501200, 'RUA GOIAS', '80', '', 'CENTRO', 'DIVINOPOLIS', 'MG', 3122306, '37999887766', '', '', 1, 'V', 0, '')";

    @Test
    public void j28ImportaEmpresa() throws Exception {
        // Selects which dadosboleto row of the branch is imported.
        pub.config.bancoboleto = 756;
        b.exec("INSERT INTO filiais VALUES (1, 'MIDALIX COMERCIO DE FERRAGENS LTDA', 'MIDALIX FERRAGENS', 35500000, "
                + "'RUA DAS PALMEIRAS', '120', 'SALA 2', 'CENTRO', 'DIVINOPOLIS', 'MG', '(37) 3221-4455', "
                + "'12345678000195', '2230012340011', NULL, 3122306)");
        // Supplies the token that ends up in empresa.
        b.exec("INSERT INTO controlenfe VALUES (1, NULL, 'segredo', 1, 1, 'A1B2C3D4E5F6')");
        b.exec("INSERT INTO carteiras VALUES (1, 'DINHEIRO', 'DIN'), (2, 'BOLETO BANCARIO', 'BOL')");
        b.exec("INSERT INTO dadosboletos (Filial, CodigoBanco, Conta, Agencia, DVAgencia, NoConta, DVConta, Contrato, "
                + "Lote, NomeBanco, Formato, JurosMora, Protesto, Multa, Carteira) VALUES "
                + "(1, 756, 1, 3042, '7', 123456, '8', '0000123', 1, 'SICOOB', 1, 0.033, 5, 2, 1), "
                + "(1, 341, 2, 1500, '0', 99887, '1', '', 1, 'ITAU', 1, 0.033, 5, 2, 109)");
        b.exec("INSERT INTO prod_trib (Produto, Operacao, ICMSCST, Aliquota, PISCST, COFINSCST, CFOP, Filial, Destino) "
                + "VALUES (1001, 0, 0, 18, 1, 1, '5102', 1, 'MG'), (1001, 1, 0, 12, 1, 1, '6102', 1, 'SP')");
        b.exec("INSERT INTO ncm_trib (Operacao, ICMSCST, Aliquota, CFOP, Filial, NCMIni, NCMFin) "
                + "VALUES (0, 60, 0, '5405', 1, '82050000', '82059999')");
        b.exec("INSERT INTO enderecosws (Modelo, UF, Operacao, Producao, Homologacao) VALUES "
                + "(55, 'MG', 'Autorizacao', 'https://nfe.fazenda.mg.gov.br/nfe2/services/NFeAutorizacao4', "
                + "'https://hnfe.fazenda.mg.gov.br/nfe2/services/NFeAutorizacao4')");

        assertEquals("Importação Realizada...", importar(R.id.bIEmpresa));

        // The company row takes its token from controlenfe.
        assertEquals(List.of("1|MIDALIX COMERCIO DE FERRAGENS LTDA|12345678000195|3122306|A1B2C3D4E5F6"),
                linhas("SELECT id, nome, cnpj, codibge, token FROM empresa"));
        assertEquals(List.of("1|DIN", "2|BOL"), linhas("SELECT carteira, sigla FROM carteira ORDER BY carteira"));
        // Only the row for bank 756 is imported; the row for 341 is skipped.
        assertEquals(List.of("756|SICOOB|3042|123456"), linhas("SELECT codigobanco, nomebanco, agencia, noconta FROM dadosboleto"));
        // Product rules and NCM-range rules land in one table. A product rule has an empty ncmIni;
        // an NCM rule has product 0.
        assertEquals(List.of("1|1001|5102|", "2|0|5405|82050000"), linhas("SELECT idpt, produto, cfop, ncmIni FROM tributacoes ORDER BY idpt"));
        assertEquals(List.of("55|MG|Autorizacao"), linhas("SELECT modelo, uf, operacao FROM enderecosws"));

        // a second import brings the server's web-service addresses as they are now
        b.exec("UPDATE enderecosws SET Producao = 'https://nfe.fazenda.mg.gov.br/nfe4/services/NFeAutorizacao4'");
        assertEquals("Importação Realizada...", importar(R.id.bIEmpresa));
        // A repeated import replaces the addresses rather than keeping the old ones.
        assertEquals(List.of("https://nfe.fazenda.mg.gov.br/nfe4/services/NFeAutorizacao4"), linhas("SELECT producao FROM enderecosws"));

        // a bank with no boleto data on the server: the tax rules and web-service addresses still come
        pub.config.bancoboleto = 237;
        assertEquals("Importação Realizada...", importar(R.id.bIEmpresa));
        // The boleto table is emptied, while the other imports still run.
        assertEquals(List.of(), linhas("SELECT codigobanco FROM dadosboleto"));
        assertEquals(List.of("1|1001|5102|", "2|0|5405|82050000"), linhas("SELECT idpt, produto, cfop, ncmIni FROM tributacoes ORDER BY idpt"));
        assertEquals(List.of("55|MG|Autorizacao"), linhas("SELECT modelo, uf, operacao FROM enderecosws"));
    }

    @Test
    public void j29ImportaProdutos() throws Exception {
        // An empty products table gives this message instead of success.
        assertEquals("Produtos não localizados...", importar(R.id.bIProdutos));

        b.exec("INSERT INTO gruposprodutos VALUES (10, 'FERRAMENTAS')");
        b.exec("INSERT INTO produtos (CodProduto, DescricaoCurta, CodGrupo, UnidadeVenda, PrecoBaseVenda, PrecoAtacado, "
                + "PrecoCusto, Estoque, NCM, CodAlternativo, Marca, Tamanho, Inativo) VALUES "
                + "(1001, 'MARTELO UNHA 27MM', 10, 'UN', 39.90, 35.00, 22.50, 48, '82052000', 'MT27', 'TRAMONTINA', '', 0), "
                + "(1002, 'LUVA VAQUETA', 10, 'PR', 18.50, 16.00, 9.80, 120, '42032100', '', 'VONDER', 'G', 0), "
                + "(1003, 'SERROTE 20POL', 10, 'UN', 55.00, 50.00, 30.00, 3, '82022000', '', 'STARRETT', '', 1)");
        b.exec("INSERT INTO prod_imagem VALUES (1001, 'iVBORw0KGgo=', NULL)");
        b.exec("INSERT INTO grade VALUES (1002, 'M', 'MEDIA'), (1002, 'G', 'GRANDE')");
        b.exec("INSERT INTO prod_ualt VALUES (1001, 450.00, 400.00, 'CX', 12)");
        b.exec("INSERT INTO codbarras VALUES ('7891112223334', 1001)");

        assertEquals("Importação Realizada...", importar(R.id.bIProdutos));

        // 1003 is inactive and skipped. 1002 gets its size "G" appended to the description. The
        // group name replaces the code, and only 1001 has an image.
        assertEquals(List.of("1001|MARTELO UNHA 27MM|FERRAMENTAS|39.9|iVBORw0KGgo=|TRAMONTINA", "1002|LUVA VAQUETA G|FERRAMENTAS|18.5||VONDER"),
                linhas("SELECT produto, descricao, grupo, preco1, imagem, marca FROM produto ORDER BY produto"));
        // Grade sizes, alternative units and barcodes come across as separate tables.
        assertEquals(List.of("1002|G", "1002|M"), linhas("SELECT produto, sigla FROM grade ORDER BY sigla"));
        assertEquals(List.of("1001|CX|12"), linhas("SELECT produto, unidade, fator FROM ualt"));
        assertEquals(List.of("7891112223334|1001"), linhas("SELECT cbarra, produto FROM cbarra"));
    }

    @Test
    public void j30ImportaClientesEObras() throws Exception {
        b.exec("INSERT INTO fp VALUES (1, '30/60 DIAS', '30,60')");
        b.exec("INSERT INTO clientes (Cliente, Nome, Fantasia, CPFCNPJ, RGIEST, CEP, Endereco, Numero, Bairro, Cidade, UF, "
                + "Telefone1, EMail, SemImp, CodCidade, TipoPreco) VALUES "
                + "(2001, 'FERRAGENS BOA VISTA LTDA', 'BOA VISTA', '11222333000181', '0012345670089', 35500010, "
                + "'AV PRIMEIRO DE JUNHO', '455', 'CENTRO', 'DIVINOPOLIS', 'MG', '3732221010', 'compras@boavista.example', 1, 3122306, 'V'), "
                + "(2002, 'MARIA APARECIDA SOUZA', '', '52998224725', '', 35501200, 'RUA GOIAS', '80', 'CENTRO', 'DIVINOPOLIS', "
                + "'MG', '37999887766', '', 0, 3122306, 'A')");
        b.exec("INSERT INTO clientescc (Cliente, Descricao, Obs) VALUES (2001, 'OBRA SHOPPING', "
                + "'<local><endereco>RUA RIO GRANDE DO SUL</endereco><numero>1200</numero><complemento/><bairro>CENTRO</bairro>"
                + "<cidade>DIVINOPOLIS</cidade><uf>MG</uf><contrato>C-12</contrato><pedido>P-9</pedido></local>')");

        assertEquals("Importação Realizada...", importar(R.id.bIClientes));

        // Both customers arrive with novo 0. Only 2001 gets payment terms.
        assertEquals(List.of("2001|FERRAGENS BOA VISTA LTDA|11222333000181|35500010|30,60|0",
                        "2002|MARIA APARECIDA SOUZA|52998224725|35501200||0"),
                linhas("SELECT cliente, nome, cnpj, cep, pagtos, novo FROM cliente ORDER BY cliente"));
        // The work-site fields are taken from the XML stored in Obs.
        assertEquals(List.of("2001|OBRA SHOPPING|RUA RIO GRANDE DO SUL|1200|C-12"),
                linhas("SELECT cliente, descricao, endereco, numero, contrato FROM obra"));
    }

    @Test
    public void j31ImportaContasEmAberto() throws Exception {
        b.exec("INSERT INTO areceber (Controle, Cliente, Emissao, Vencto, Valor, Pago, Condicao, Carteira, Filial) VALUES "
                + "(5001, 2001, '2026-11-10', '2026-12-10', 350, 100, 'A', 2, 1), "
                + "(5002, 2001, '2026-10-10', '2026-11-10', 200, 200, 'P', 2, 1), "
                + "(5003, 2002, '2026-11-15', '2026-12-15', 90, 0, 'A', 2, 2)");
        // Held until countDown, or for at most 3 s, so the import is still running when the back
        // button is tried.
        CountDownLatch solta = new CountDownLatch(1);   // the server holds the accounts until the test lets them go
        b.route("/ler", (r, s) -> {
            // Only the query on areceber waits; every other query answers immediately.
            if (r.text().contains("areceber")) solta.await(3, TimeUnit.SECONDS);
            return Backend.Reply.json(new JSONArray(s.query(r.text())).toString());
        });

        confirmar(R.id.bIContas);
        // While the import runs, the back press is ignored and the screen stays open.
        clicar(tela, R.id.tVoltar);   // the import runs on its worker and the screen is busy: it stays
        assertFalse(tela.isFinishing());
        solta.countDown();
        assertEquals("Importação Concluída...", esperar());

        // Only 5001 comes in: 5002 is paid (P) and 5003 belongs to branch 2. Dates turn from
        // year-first to day-first, and the balance is 350 - 100 = 250.
        assertEquals(List.of("5001|2001|10/11/2026|10/12/2026|350|100|250|A|2"),
                linhas("SELECT id, cliente, emissao, vencto, vlroriginal, vlrpago, vlrsaldo, status, carteira FROM conta"));
    }

    @Test
    public void j32EnviaVisitas() throws Exception {
        sql("INSERT INTO visita (vendedor, datahora, cliente, comprou, vendeu, intcompra, intvenda, inttroca, obs, "
                + "enviado, horainicio, horafinal) VALUES (5, '2026-12-01', 2001, 'SIM', 'NAO', '[{\"marca\":\"TRAMONTINA\"}]', "
                + "'', '', 'Pediu retorno d''agua', 0, '09:00', '09:40')");

        // A successful send shows no message.
        assertEquals("", confirmar(R.id.bEEmpenhos));

        // IntCompra reaches the server Base64-encoded, the date gains a midnight time, and the
        // apostrophe survives.
        assertEquals(List.of("5|2026-12-01 00:00:00|2001|SIM|W3sibWFyY2EiOiJUUkFNT05USU5BIn1d|Pediu retorno d'agua|09:00|09:40"),
                servidor("SELECT Vendedor, DataHora, Cliente, Comprou, IntCompra, Obs, HoraInicio, HoraFinal FROM visita_vendedor"));
        // The visit is marked as sent locally.
        assertEquals(List.of("1"), linhas("SELECT enviado FROM visita"));
    }

    @Test
    public void j33EnviaClientesNovosEAlterados() throws Exception {
        // the first new customer, to a server with no customer yet
        sql(CLIENTE_NOVO,
                "INSERT INTO venda (idvenda, data, cliente, troca) VALUES (1, '2026-12-01 10:00:00', 99000001, 1)",
                "INSERT INTO visita (vendedor, datahora, cliente, enviado) VALUES (5, '2026-12-01', 99000001, 0)");

        // The first new customer goes to a server with no customers yet.
        assertEquals("++++Clientes Enviados++++", confirmar(R.id.bEClientes));

        // The server assigns code 2 to that first new customer.
        assertEquals(List.of("2|JOSE CARLOS DIAS|37999887766"), servidor("SELECT Cliente, Nome, Telefone1 FROM clientes"));
        // The local code becomes 2, and novo and atual are cleared.
        assertEquals(List.of("2|0|0"), linhas("SELECT cliente, novo, atual FROM cliente"));
        // Its sale and visit are renumbered to 2 as well.
        assertEquals(List.of("2|2"), linhas("SELECT v.cliente, s.cliente FROM venda v, visita s"));

        b.exec("INSERT INTO clientes (Cliente, Nome, CPFCNPJ, Telefone1) VALUES (2001, 'FERRAGENS BOA VISTA LTDA', '11222333000181', '3732221010')");
        // Customer 2001 has its phone changed and atual set to 1; a second new customer is added.
        sql(CLIENTE_LOCAL.replace("'3732221010'", "'3732225050'").replace(", 0, 'V', 0,", ", 0, 'V', 1,"),
                CLIENTE_NOVO.replace("99000001", "99000002").replace("JOSE CARLOS DIAS", "ANA LIMA"));

        assertEquals("++++Clientes Enviados++++", confirmar(R.id.bEClientes));

        // The changed customer is updated in place, and the new one gets 2002, after the server's
        // highest code, 2001.
        assertEquals(List.of("2|JOSE CARLOS DIAS|37999887766", "2001|FERRAGENS BOA VISTA LTDA|3732225050", "2002|ANA LIMA|37999887766"),
                servidor("SELECT Cliente, Nome, Telefone1 FROM clientes ORDER BY Cliente"));
        assertEquals(List.of("2|0|0", "2001|0|0", "2002|0|0"), linhas("SELECT cliente, novo, atual FROM cliente ORDER BY cliente"));

        // a name or an address with an apostrophe reaches the server as typed, new or changed
        sql(CLIENTE_NOVO.replace("99000001", "99000003").replace("JOSE CARLOS DIAS", "JOAO D''AVILA"),
                "UPDATE cliente SET logradouro = 'RUA D''AJUDA', atual = 1 WHERE cliente = 2001");

        assertEquals("++++Clientes Enviados++++", confirmar(R.id.bEClientes));

        // Both the changed address and the new name keep the apostrophe on the server.
        assertEquals(List.of("2001|FERRAGENS BOA VISTA LTDA|RUA D'AJUDA", "2003|JOAO D'AVILA|RUA GOIAS"),
                servidor("SELECT Cliente, Nome, Endereco FROM clientes WHERE Cliente IN (2001, 2003) ORDER BY Cliente"));
    }

    @Test
    public void j34EnviaVendasEOrcamentos() throws Exception {
        b.exec("INSERT INTO clientes (Cliente, Nome) VALUES (2001, 'FERRAGENS BOA VISTA LTDA')");
        sql(CLIENTE_LOCAL, CLIENTE_NOVO,
                "INSERT INTO produto (produto, descricao, unidade, preco1, custo) VALUES (1001, 'MARTELO UNHA 27MM', 'UN', 39.9, 22.5)",
                "INSERT INTO venda VALUES (1, '2026-12-01 10:15:00', 99000001, 119.7, 0, 0, 119.7, 'DINHEIRO/BOLETO', 'Entregar na loja', 1, 0, '', '', 0)",
                "INSERT INTO vendaitem VALUES (1, 1, 1001, 'MARTELO UNHA 27MM', 3, 39.9, 119.7, 0, '', '', '', 'UN', 1)",
                "INSERT INTO pagamento VALUES (1, 1, 19.7, '', ''), (1, 2, 100, "
                        + "'[{\"vencto\":\"31/12/2026\",\"valor\":50},{\"vencto\":\"30/01/2027\",\"valor\":50}]', '')");
        // With vendamontada on, new sales go as sales; with it off they go as quotes.
        pub.config.vendamontada = true;

        assertEquals("++++Vemdas Enviados++++", confirmar(R.id.bEVendas));

        // The sale is numbered 5000001. Its new customer goes first and gets 2002, and Pedido
        // keeps the local sale id.
        assertEquals(List.of("5000001|2002|2026-12-01 10:15:00|119.7000|5|1"),
                servidor("SELECT Controle, Cliente, Data, ValorTotal, Vendedor, Pedido FROM vendas"));
        assertEquals(List.of("5000001|1|1001|3.0000|119.7000"), servidor("SELECT Controle, ItemNo, Produto, Qtde, VlrTotal FROM vendasitens"));
        assertEquals(List.of("1001|3.0000|VENDAS"), servidor("SELECT CodProduto, QtdeSaida, Operacao FROM movtoprodutos"));
        // The cash part (19.7) goes as paid in wallet 1. The installment list becomes two open
        // rows in wallet 2, with due dates converted to year-first.
        assertEquals(List.of("5000001|2026-12-01|19.7000|P|1", "5000002|2026-12-31|50.0000|A|2", "5000003|2027-01-30|50.0000|A|2"),
                servidor("SELECT Controle, Vencto, Valor, Condicao, Carteira FROM areceber WHERE Cliente = 2002 ORDER BY Controle"));
        assertEquals(List.of("19.7000", "50.0000", "50.0000"), servidor("SELECT VlrOriginal FROM areceber ORDER BY Controle"));
        String uid = linhas("SELECT uid FROM venda").get(0);
        // Locally, troca is cleared and registro keeps the last Controle used, 5000003.
        assertEquals(List.of("0|" + uid + "|5000003"), linhas("SELECT troca, uid, registro FROM venda"));
        // The server keeps the sale's local uid.
        assertEquals(List.of(uid), servidor("SELECT UID FROM vendas"));
        // Only the open installments become local accounts, keyed by their server Controle.
        assertEquals(List.of("5000002|50", "5000003|50"), linhas("SELECT id, vlrsaldo FROM conta ORDER BY id"));

        // without vendamontada the new sales go as quotes
        sql("INSERT INTO venda VALUES (2, '2026-12-02 08:30:00', 2001, 79.8, 0, 0, 79.8, 'A PRAZO', '', 1, 0, '', '', 0)",
                "INSERT INTO vendaitem VALUES (2, 2, 1001, 'MARTELO UNHA 27MM', 2, 39.9, 79.8, 0, '', '', '', 'UN', 1)");
        pub.config.vendamontada = false;

        assertEquals("++++Orçamentos Enviados++++", confirmar(R.id.bEVendas));

        // The quote gets its own numbering starting at 5000001 and is stored as realized.
        assertEquals(List.of("5000001|2001|79.8000|2|S"), servidor("SELECT Orcamento, Cliente, ValorTotal, Nota, Realizado FROM orcamentos"));
        assertEquals(List.of("5000001|1001|2.0000|79.8000"), servidor("SELECT Orcamento, Produto, Qtde, VlrTotal FROM orcamentositens"));
        // Each quote adds two print requests, first P then O.
        assertEquals(List.of("5000001|P", "5000001|O"), servidor("SELECT Codigo, Tipo FROM prints ORDER BY Id"));
        // Troca is cleared for quotes too.
        assertEquals(List.of("0", "0"), linhas("SELECT troca FROM venda"));

        // two sales of one new customer, a note and an item with an apostrophe: both go whole, under the server's code
        sql(CLIENTE_NOVO.replace("99000001", "99000002"),
                "INSERT INTO venda VALUES (3, '2026-12-03 09:00:00', 99000002, 39.9, 0, 0, 39.9, 'DINHEIRO', 'entregar na casa d''agua', 1, 0, '', '', 0)",
                "INSERT INTO venda VALUES (4, '2026-12-03 09:30:00', 99000002, 39.9, 0, 0, 39.9, 'DINHEIRO', '', 1, 0, '', '', 0)",
                "INSERT INTO vendaitem VALUES (3, 3, 1001, 'CHAVE D''AGUA', 1, 39.9, 39.9, 0, '', '', '', 'UN', 1)",
                "INSERT INTO vendaitem VALUES (4, 4, 1001, 'MARTELO UNHA 27MM', 1, 39.9, 39.9, 0, '', '', '', 'UN', 1)");
        pub.config.vendamontada = true;

        assertEquals("++++Vemdas Enviados++++", confirmar(R.id.bEVendas));

        // Two sales of one new customer both use the single code 2003. Obs is the payment text
        // followed by the note, with the apostrophe kept.
        assertEquals(List.of("3|2003|DINHEIRO entregar na casa d'agua", "4|2003|DINHEIRO"),
                servidor("SELECT Pedido, Cliente, TRIM(Obs) FROM vendas WHERE Pedido > 1 ORDER BY Pedido"));
        // The item description with an apostrophe arrives whole.
        assertEquals(List.of("CHAVE D'AGUA", "MARTELO UNHA 27MM"), servidor("SELECT Descricao FROM vendasitens WHERE Controle > 5000001 ORDER BY Controle"));
    }

    @Test
    public void j35EnviaRecebimentos() throws Exception {
        b.exec("INSERT INTO areceber (Controle, Cliente, Emissao, Vencto, Valor, Pago, Condicao, Carteira, Filial) VALUES "
                + "(5001, 2001, '2026-11-10', '2026-12-10', 350, 100, 'A', 2, 1)");
        sql("INSERT INTO recebimentos VALUES (1, 5001, '15/12/2026', 250, 1, '', 'X', 'rec-0001')");

        assertEquals("", confirmar(R.id.bERecebidos));

        // Paid goes from 100 to 350, which settles the account as P, with the receipt date in
        // year-first form.
        assertEquals(List.of("350.0000|P|2026-12-15"), servidor("SELECT Pago, Condicao, DtaPagto FROM areceber"));
        assertEquals(List.of("5001|2026-12-15|250.0000|rec-0001|1|250.0000"),
                servidor("SELECT Conta, Data, Valor, UID, Carteira, Original FROM recebimentos"));
        // Modo Y marks the receipt as sent.
        assertEquals(List.of("Y"), linhas("SELECT modo FROM recebimentos"));

        // a receipt of an account the server does not have is not sent, and stays to be sent
        sql("INSERT INTO recebimentos VALUES (2, 5009, '16/12/2026', 40, 1, '', 'X', 'rec-0002')");
        confirmar(R.id.bERecebidos);
        // Receipt 2 names account 5009, which the server lacks, so it stays X for a later send.
        assertEquals(List.of("1|Y", "2|X"), linhas("SELECT id, modo FROM recebimentos ORDER BY id"));
    }

    @Test
    public void j36BackupPorEmail() throws Exception {
        sql(CLIENTE_LOCAL);
        ComponentName email = new ComponentName("com.example.email", "com.example.email.Compor");
        // Registers an activity that accepts ACTION_SEND of octet-stream, so the chooser has a
        // target.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(email);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_SEND);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataType("application/octet-stream");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(email, filtro);

        tela.findViewById(R.id.bBackup).performClick();

        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("Backup do banco de dados", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri anexo = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is shared through the app's FileProvider path "externo".
        assertEquals("content://br.com.midalix.janusvendas.fileprovider/externo/janusvendas_bck.db", anexo.toString());
        // The attached backup is a byte-for-byte copy of the database file.
        assertArrayEquals(Files.readAllBytes(ctx.getDatabasePath("janusvendas.db").toPath()),
                Files.readAllBytes(new File(ctx.getExternalCacheDir(), "janusvendas_bck.db").toPath()));
    }

    @Test
    public void j37ConsoleSQL() throws Exception {
        sql("INSERT INTO carteira VALUES (1, 'DINHEIRO', 'DIN')", "INSERT INTO carteira VALUES (2, 'BOLETO BANCARIO', 'BOL')");
        tela.findViewById(R.id.bSQL).performClick();
        Intent it = shadowOf(tela).getNextStartedActivity();
        // Opens ASQL with the same Intent the screen started.
        ASQL sql = Robolectric.buildActivity(ASQL.class, it).setup().get();

        ((EditText) sql.findViewById(R.id.eSQL)).setText("select carteira, descricao from carteira order by carteira");
        sql.findViewById(R.id.bSQLExec).performClick();
        ListView lista = sql.findViewById(R.id.lSQLLista);
        // One row is shown at a time, one "column: value" line per column; Next and Prev step
        // through the rows.
        assertEquals(List.of("carteira: 1", "descricao: DINHEIRO"), mostradas(lista));
        sql.findViewById(R.id.bSQLNext).performClick();
        assertEquals(List.of("carteira: 2", "descricao: BOLETO BANCARIO"), mostradas(lista));
        sql.findViewById(R.id.bSQLPrev).performClick();
        assertEquals(List.of("carteira: 1", "descricao: DINHEIRO"), mostradas(lista));
    }

    private static List<String> mostradas(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Builds each adapter view and reads its tSQLRow text, since Robolectric does not lay
            // out the list.
            l.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.tSQLRow)).getText().toString());
        }
        return l;
    }

    @Test
    public void j27TrocaServidorEChecaConexao() throws Exception {
        // Binds a free port and then closes it, so nothing listens there when the screen tests the
        // connection.
        try (ServerSocket livre = new ServerSocket(0)) {
            pub.config.servremoto = "127.0.0.1:" + livre.getLocalPort();   // nothing answers there
        }
        TextView botao = tela.findViewById(R.id.bAltServidor);

        // Switching to R shows the new label and then checks the remote server, which fails here.
        botao.performClick();
        assertEquals("R", pub.tiposerv);
        assertEquals("SERVIDOR REMOTO", botao.getText().toString());
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso(), aviso().startsWith("Servidor não responde: "));

        botao.performClick();
        assertEquals("L", pub.tiposerv);
        assertEquals("SERVIDOR LOCAL", botao.getText().toString());
        // Switching back to L shows no new dialog.
        assertEquals(aviso, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void vendedorNaoAutorizadoNaoComunica() throws Exception {
        // Any Fornecedor other than the seeded 12 makes the screen refuse to communicate.
        b.exec("UPDATE vendedores SET Fornecedor = 999 WHERE Vendedor = 5");
        b.exec("INSERT INTO carteiras VALUES (1, 'DINHEIRO', 'DIN')");
        for (int botao : new int[]{R.id.bIEmpresa, R.id.bEVendas, R.id.bSQL}) tela.findViewById(botao).performClick();
        idle();

        assertEquals("Usuário não autorizado...", ((TextView) tela.findViewById(R.id.tErro3)).getText().toString());
        // No confirmation dialog and no started activity (the SQL console) appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // The wallet seeded on the server was not imported.
        assertEquals(List.of(), linhas("SELECT * FROM carteira"));
    }
}
