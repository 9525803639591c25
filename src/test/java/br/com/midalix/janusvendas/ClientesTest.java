/*
 * Robolectric tests of the customer screens. Each test seeds the local cliente table, opens the
 * selection list from MainActivity, and drives filtering, inclusion, editing, CEP lookup and
 * receipt of accounts through the Telas helpers. The tests check both what the screens show and
 * the rows written locally or on the Backend from Servidor.novo.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import br.com.midalix.janusvendas.classes.ClienteClasse;

/** J05 to J07, J09, J10: customers through MainActivity → ASelCliente → AIncCliente and on. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    /**
     * Backend used to seed and query the server-side tables (clientes, ceps).
     */
    private Backend servidor;
    private ASelCliente sel;

    @Before
    public void preparar() {
        servidor = Servidor.novo();
        // Customer 15 has its CEP stored as the integer 1310100, so the leading zero is lost;
        // customer 27 has no address. Their price types are V and A.
        sql("INSERT INTO cliente (cliente, nome, fantasia, cnpj, ie, cep, logradouro, numero, complemento, bairro, cidade, uf, codibge, fone1, fone2, email, novo, preco, atual, pagtos) VALUES "
                + "(15, 'ANA MARIA SILVA', 'MERCADO ANA', '12345678000190', 'ISENTO', 1310100, 'AV PAULISTA', '10', '', 'BELA VISTA', 'SAO PAULO', 'SP', 3550308, '', '', '', 0, 'V', 0, ''), "
                + "(27, 'BRUNO COSTA', 'PADARIA SOL', '98765432000155', '', 0, '', '', '', '', '', 'MG', 0, '', '', '', 0, 'A', 0, '')");
        // setup() drives the activity through create, start and resume before the button is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clicar(main, R.id.bClientes);
        sel = abrir(main, ASelCliente.class);
    }

    private List<Long> lista() {
        ListView l = sel.findViewById(R.id.lClientes);
        List<Long> codigos = new ArrayList<>();
        // Reads the codes in the order the list shows them.
        for (int i = 0; i < l.getAdapter().getCount(); i++) codigos.add(((ClienteClasse) l.getAdapter().getItem(i)).cliente);
        return codigos;
    }

    private List<Long> filtrar(String filtro) {
        // The filter applies only when bLocCliente is clicked, not as the text is typed.
        escrever(sel, R.id.eFiltroCliente, filtro);
        clicar(sel, R.id.bLocCliente);
        return lista();
    }

    /** Taps the customer's row: AIncCliente opens on it. */
    private AIncCliente editar(long cliente) {
        // Uses the current list position, so the index matches the row that tocar taps.
        int i = lista().indexOf(cliente);
        assertTrue("cliente " + cliente + " fora da lista", i >= 0);
        tocar(sel, R.id.lClientes, i);
        return abrir(sel, AIncCliente.class);
    }

    @Test
    public void j05BuscaPorNomeCodigoECnpj() {
        // An empty filter lists both customers in code order. "ana silva" matching "ANA MARIA
        // SILVA" shows that words match separately and case-insensitively.
        assertEquals(List.of(15L, 27L), filtrar(""));
        assertEquals(List.of(15L), filtrar("ana silva"));
        assertEquals(List.of(27L), filtrar("padaria"));
        // A number matches by code; the next line shows a CNPJ matching too.
        assertEquals(List.of(27L), filtrar("27"));
        assertEquals(List.of(15L), filtrar("12345678000190"));
    }

    @Test
    public void j06NovoClienteGravadoComoNovoEEnviadoAoServidor() {
        // A row tapped before must not turn "Incluir" into an edit of that row.
        AIncCliente editada = editar(27);
        // Opens and leaves an edit first, so the following Incluir starts after a row has been
        // selected.
        editada.onBackPressed();
        voltar(sel, editada);
        clicar(sel, R.id.bIncCliente);
        AIncCliente inc = abrir(sel, AIncCliente.class);
        // A new customer has code 0, shown padded to six digits.
        assertEquals("Cliente 000000", texto(inc, R.id.tIdCliente));
        escrever(inc, R.id.eCliNome, "carla dias");
        escrever(inc, R.id.eCliCNPJ, "11122233344");
        escrever(inc, R.id.eCliUF, "sp");
        clicar(inc, R.id.bGravarCli);
        voltar(sel, inc);
        // The first new customer gets local code 99000001, with name and UF uppercased, price type
        // V by default, novo 1 and atual 0.
        assertEquals("[99000001|CARLA DIAS|11122233344|SP|V|1|0]",
                linhas("SELECT cliente, nome, cnpj, uf, preco, novo, atual FROM cliente WHERE cliente > 27").toString());
        // Confirms the earlier edit of 27 was not overwritten by the new record.
        assertEquals("[BRUNO COSTA]", linhas("SELECT nome FROM cliente WHERE cliente = 27").toString());
        assertEquals(List.of(99000001L), filtrar("carla"));

        // With enviarautomatico the new customers go to the server at once, under its next code.
        servidor.exec("INSERT INTO clientes (Cliente, Nome) VALUES (500, 'JA NO SERVIDOR')");
        // From here, saving also sends every pending new customer to the server at once.
        pub.config.enviarautomatico = true;
        clicar(sel, R.id.bIncCliente);
        inc = abrir(sel, AIncCliente.class);
        escrever(inc, R.id.eCliNome, "davi reis");
        escrever(inc, R.id.eCliCEP, "30130000");
        escrever(inc, R.id.eCliIBGE, "3106200");
        escrever(inc, R.id.eCliPreco, "f");
        clicar(inc, R.id.bGravarCli);
        voltar(sel, inc);
        List<Map<String, String>> rows = servidor.query("SELECT Cliente, Nome, CEP, CodCidade, CodUF, TipoPreco FROM clientes WHERE Cliente > 500 ORDER BY Cliente");
        // Both pending customers go: the earlier one gets 501 and the new one 502, the codes after
        // the server's highest, 500.
        assertEquals(2, rows.size());
        assertEquals("501 CARLA DIAS", rows.get(0).get("Cliente") + " " + rows.get(0).get("Nome"));
        // CodUF 31 is the first two digits of IBGE 3106200, and "f" is stored as F.
        assertEquals("502 DAVI REIS 30130000 3106200 31 F", String.join(" ", rows.get(1).get("Cliente"), rows.get(1).get("Nome"),
                rows.get(1).get("CEP"), rows.get(1).get("CodCidade"), rows.get(1).get("CodUF"), rows.get(1).get("TipoPreco")));
        // Local codes are replaced by the server codes, and both flags are cleared.
        assertEquals("[501|CARLA DIAS|0|0, 502|DAVI REIS|0|0]",
                linhas("SELECT cliente, nome, novo, atual FROM cliente WHERE cliente > 27 ORDER BY cliente").toString());
    }

    @Test
    public void j07EditarClienteTocandoNaLinha() {
        AIncCliente inc = editar(15);
        assertEquals("Cliente 000015", texto(inc, R.id.tIdCliente));
        assertEquals("ANA MARIA SILVA", texto(inc, R.id.eCliNome));
        // The stored integer 1310100 is shown padded to eight digits.
        assertEquals("01310100", texto(inc, R.id.eCliCEP));
        escrever(inc, R.id.eCliNome, "ana maria souza");
        escrever(inc, R.id.eCliFone1, "11999990000");
        clicar(inc, R.id.bGravarCli);
        voltar(sel, inc);
        // Editing sets atual to 1 and keeps novo 0; the CEP stays numeric.
        assertEquals("[ANA MARIA SOUZA|11999990000|1310100|0|1]",
                linhas("SELECT nome, fone1, cep, novo, atual FROM cliente WHERE cliente = 15").toString());
        // The list reflects the new name once the editor closes.
        assertEquals(List.of(15L), filtrar("souza"));
    }

    @Test
    public void j09EnderecoPeloCep() {
        servidor.exec("INSERT INTO ceps VALUES ('30130000', 'AVENIDA AFONSO PENA', 'CENTRO', 'BELO HORIZONTE', 'MG', 3106200)");
        AIncCliente inc = editar(27);
        escrever(inc, R.id.eCliCEP, "30130000");
        clicar(inc, R.id.bCliPesqCEP);
        // Fields filled from the server's ceps row through the CEP lookup.
        assertEquals("AVENIDA AFONSO PENA CENTRO BELO HORIZONTE MG 3106200", String.join(" ", texto(inc, R.id.eCliEndereco),
                texto(inc, R.id.eCliBairro), texto(inc, R.id.eCliCidade), texto(inc, R.id.eCliUF), texto(inc, R.id.eCliIBGE)));
        clicar(inc, R.id.bGravarCli);
        voltar(sel, inc);
        assertEquals("[30130000|AVENIDA AFONSO PENA|CENTRO|BELO HORIZONTE|MG|3106200]",
                linhas("SELECT cep, logradouro, bairro, cidade, uf, codibge FROM cliente WHERE cliente = 27").toString());
    }

    @Test
    public void tipoDePrecoECepInvalidosNaoGravam() {
        servidor.exec("INSERT INTO ceps VALUES ('01310100', 'AVENIDA PAULISTA', 'BELA VISTA', 'SAO PAULO', 'SP', 3550308)");
        // Snapshot taken so the test can prove that the refused saves wrote nothing.
        List<String> antes = linhas("SELECT * FROM cliente ORDER BY cliente");
        AIncCliente inc = editar(27);
        escrever(inc, R.id.eCliPreco, "X");
        clicar(inc, R.id.bGravarCli);
        // An invalid price type keeps the editor open with this message.
        assertEquals("O Tipo Pre\u00e7o deve ser A, V ou F...", aviso());
        assertFalse(inc.isFinishing());

        // A CEP with a hyphen: the lookup reads its digits, the record refuses it.
        escrever(inc, R.id.eCliPreco, "a");
        escrever(inc, R.id.eCliCEP, "01310-100");
        clicar(inc, R.id.bCliPesqCEP);
        // The lookup strips the hyphen, so it finds the row.
        assertEquals("AVENIDA PAULISTA", texto(inc, R.id.eCliEndereco));
        clicar(inc, R.id.bGravarCli);
        // Saving parses the text as a number, so the hyphen is refused with
        // NumberFormatException's message.
        assertEquals("For input string: \"01310-100\"", aviso());
        assertFalse(inc.isFinishing());
        assertEquals(antes, linhas("SELECT * FROM cliente ORDER BY cliente"));

        escrever(inc, R.id.eCliCEP, "99999999");
        clicar(inc, R.id.bCliPesqCEP);
        // An unknown CEP comes back as a 404, shown with this message. UF keeps SP from the
        // previous lookup.
        assertEquals("CEP n\u00e3o encontrado", aviso());
        assertEquals("SP", texto(inc, R.id.eCliUF));
    }

    @Test
    public void j10ReceberContasDoCliente() {
        // Wallet 2 is the credit wallet. Accounts 101 and 102 total 150 for customer 15; 103
        // belongs to 27 and must stay out.
        sql("INSERT INTO carteira VALUES (1, 'DINHEIRO', 'DIN'), (2, 'A PRAZO', 'PRZ')",
            "INSERT INTO conta (id, cliente, emissao, vencto, vlroriginal, vlrsaldo, vlrpago, status, carteira, cartpagto, receber) VALUES "
                + "(101, 15, '01/03/2025', '01/04/2025', 100, 100, 0, 'A', 2, 3, 0), "
                + "(102, 15, '01/03/2025', '01/05/2025', 50, 50, 0, 'A', 2, 3, 0), "
                + "(103, 27, '01/03/2025', '01/04/2025', 70, 70, 0, 'A', 2, 3, 0)");
        AIncCliente inc = editar(15);
        clicar(inc, R.id.bINCContas);
        ASelConta contas = abrir(inc, ASelConta.class);
        // The editor finishes once the accounts list opens.
        assertTrue(inc.isFinishing());
        assertEquals("150.00", texto(contas, R.id.tSCTTotal));
        tocar(contas, R.id.lSCTLista, 0);
        // Both rows are tapped, so both are selected: 100 + 50 = 150.
        tocar(contas, R.id.lSCTLista, 1);
        assertEquals("Receber R$ 150.00", texto(contas, R.id.tSCTReceber));

        clicar(contas, R.id.bSCTReceber);
        AReceber rec = abrir(contas, AReceber.class);
        assertEquals("150.00", texto(rec, R.id.tRecValor));
        clicar(rec, R.id.bRecCarteira);
        ASelCarteira cart = abrir(rec, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 1);
        voltar(rec, cart);
        // Choosing the credit wallet (position 1) is refused.
        assertEquals("N\u00e3o pode receber conta a prazo...", aviso());
        clicar(rec, R.id.bRecCarteira);
        cart = abrir(rec, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 0);
        voltar(rec, cart);
        assertEquals("DINHEIRO", texto(rec, R.id.tRecCarteira));
        escrever(rec, R.id.eRecRecebido, "");
        clicar(rec, R.id.bRecReceber);
        // An empty amount is refused, and the screen stays open.
        assertEquals("Informe o valor a receber...", aviso());
        assertFalse(rec.isFinishing());
        escrever(rec, R.id.eRecRecebido, "120");
        clicar(rec, R.id.bRecReceber);
        voltar(contas, rec);

        // 120 pays accounts oldest first. 101 takes 100, so its balance is 0, status P and wallet
        // 1. 102 takes the remaining 20, so its balance is 30, its status stays A and its wallet
        // stays 2. 103 is untouched.
        assertEquals("[101|0.00|100.00|P|1, 102|30.00|20.00|A|2, 103|70.00|0.00|A|2]",
                linhas("SELECT id, printf('%.2f', vlrsaldo), printf('%.2f', vlrpago), status, carteira FROM conta ORDER BY id").toString());
        // One receipt row per account paid, each with modo X.
        assertEquals("[1|101|100.00|1|X, 2|102|20.00|1|X]",
                linhas("SELECT id, conta, printf('%.2f', valor), carteira, modo FROM recebimentos ORDER BY id").toString());
        // Both rows share one uid, because they come from a single receipt.
        assertEquals("[1]", linhas("SELECT COUNT(DISTINCT uid) FROM recebimentos").toString());
        assertEquals("30.00", texto(contas, R.id.tSCTTotal));

        // 10 received over 102 (30) and a new 104 (40): it runs out on 102, and 104 gets no receipt
        sql("INSERT INTO conta VALUES (104, 15, '01/03/2025', '01/06/2025', 40, 40, 0, 'A', 2, 3, 0)");
        // Positions 0 and 1 are now 102 and 104, since 101 is paid and no longer listed.
        tocar(contas, R.id.lSCTLista, 0);
        tocar(contas, R.id.lSCTLista, 1);
        clicar(contas, R.id.bSCTReceber);
        rec = abrir(contas, AReceber.class);
        clicar(rec, R.id.bRecCarteira);
        cart = abrir(rec, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 0);
        voltar(rec, cart);
        escrever(rec, R.id.eRecRecebido, "10");
        clicar(rec, R.id.bRecReceber);
        voltar(contas, rec);
        // Receipt 3 takes all 10 for 102 (balance 30), so 104 gets no row.
        assertEquals("[3|102|10.00]", linhas("SELECT id, conta, printf('%.2f', valor) FROM recebimentos WHERE id > 2").toString());
    }
}
