package br.com.midalix.janusvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import br.com.midalix.janusvendas.classes.ClienteClasse;

/** J05 to J07, J09, J10: customers through MainActivity → ASelCliente → AIncCliente and on. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    private Backend servidor;
    private MeuBD bd;
    private MainActivity main;
    private ASelCliente sel;

    @Before
    public void preparar() {
        servidor = Servidor.novo();
        Context app = RuntimeEnvironment.getApplication();
        bd = new MeuBD(app);
        bd.Executar("INSERT INTO cliente (cliente, nome, fantasia, cnpj, ie, cep, logradouro, numero, complemento, bairro, cidade, uf, codibge, fone1, fone2, email, novo, preco, atual, pagtos) VALUES "
                + "(15, 'ANA MARIA SILVA', 'MERCADO ANA', '12345678000190', 'ISENTO', 1310100, 'AV PAULISTA', '10', '', 'BELA VISTA', 'SAO PAULO', 'SP', 3550308, '', '', '', 0, 'V', 0, ''), "
                + "(27, 'BRUNO COSTA', 'PADARIA SOL', '98765432000155', '', 0, '', '', '', '', '', 'MG', 0, '', '', '', 0, 'A', 0, '');");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bClientes).performClick();
        sel = abrir(main, ASelCliente.class);
    }

    static <T extends Activity> T abrir(Activity de, Class<T> tela) {
        android.content.Intent i = shadowOf(de).getNextStartedActivityForResult().intent;
        assertEquals(tela.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(tela, i).setup().get();
    }

    /** The child has closed itself: hand its result back to the screen that opened it. */
    static void voltar(Activity de, Activity filho) {
        assertTrue(filho.isFinishing());
        shadowOf(de).receiveResult(filho.getIntent(), Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String aviso() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private List<Long> filtrar(String filtro) {
        digitar(sel, R.id.eFiltroCliente, filtro);
        sel.findViewById(R.id.bLocCliente).performClick();
        ListView l = sel.findViewById(R.id.lClientes);
        List<Long> codigos = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) codigos.add(((ClienteClasse) l.getAdapter().getItem(i)).cliente);
        return codigos;
    }

    private AIncCliente tocar(long cliente) {
        ListView l = sel.findViewById(R.id.lClientes);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((ClienteClasse) l.getAdapter().getItem(i)).cliente == cliente) {
                shadowOf(l).performItemClick(i);
                return abrir(sel, AIncCliente.class);
            }
        }
        throw new AssertionError("cliente " + cliente + " fora da lista");
    }

    private String local(String sql) {
        try (Cursor c = bd.getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder s = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : (s.length() > 0 ? ";" : "")).append(c.getString(i));
            }
            return s.toString();
        }
    }

    @Test
    public void j05BuscaPorNomeCodigoECnpj() {
        assertEquals(List.of(15L, 27L), filtrar(""));
        assertEquals(List.of(15L), filtrar("ana silva"));
        assertEquals(List.of(27L), filtrar("padaria"));
        assertEquals(List.of(27L), filtrar("27"));
        assertEquals(List.of(15L), filtrar("12345678000190"));
    }

    @Test
    public void j06NovoClienteGravadoComoNovoEEnviadoAoServidor() {
        // A row tapped before must not turn "Incluir" into an edit of that row.
        AIncCliente editada = tocar(27);
        editada.onBackPressed();
        voltar(sel, editada);
        sel.findViewById(R.id.bIncCliente).performClick();
        AIncCliente inc = abrir(sel, AIncCliente.class);
        assertEquals("Cliente 000000", texto(inc, R.id.tIdCliente));
        digitar(inc, R.id.eCliNome, "carla dias");
        digitar(inc, R.id.eCliCNPJ, "11122233344");
        digitar(inc, R.id.eCliUF, "sp");
        inc.findViewById(R.id.bGravarCli).performClick();
        voltar(sel, inc);
        assertEquals("99000001|CARLA DIAS|11122233344|SP|V|1|0", local("SELECT cliente, nome, cnpj, uf, preco, novo, atual FROM cliente WHERE cliente > 27"));
        assertEquals("BRUNO COSTA", local("SELECT nome FROM cliente WHERE cliente = 27"));
        assertEquals(List.of(99000001L), filtrar("carla"));

        // With enviarautomatico the new customers go to the server at once, under its next code.
        servidor.exec("INSERT INTO clientes (Cliente, Nome) VALUES (500, 'JA NO SERVIDOR')");
        pub.config.enviarautomatico = true;
        sel.findViewById(R.id.bIncCliente).performClick();
        inc = abrir(sel, AIncCliente.class);
        digitar(inc, R.id.eCliNome, "davi reis");
        digitar(inc, R.id.eCliCEP, "30130000");
        digitar(inc, R.id.eCliIBGE, "3106200");
        digitar(inc, R.id.eCliPreco, "f");
        inc.findViewById(R.id.bGravarCli).performClick();
        voltar(sel, inc);
        List<Map<String, String>> rows = servidor.query("SELECT Cliente, Nome, CEP, CodCidade, CodUF, TipoPreco FROM clientes WHERE Cliente > 500 ORDER BY Cliente");
        assertEquals(2, rows.size());
        assertEquals("501 CARLA DIAS", rows.get(0).get("Cliente") + " " + rows.get(0).get("Nome"));
        assertEquals("502 DAVI REIS 30130000 3106200 31 F", String.join(" ", rows.get(1).get("Cliente"), rows.get(1).get("Nome"),
                rows.get(1).get("CEP"), rows.get(1).get("CodCidade"), rows.get(1).get("CodUF"), rows.get(1).get("TipoPreco")));
        assertEquals("501|CARLA DIAS|0|0;502|DAVI REIS|0|0", local("SELECT cliente, nome, novo, atual FROM cliente WHERE cliente > 27 ORDER BY cliente"));
    }

    @Test
    public void j07EditarClienteTocandoNaLinha() {
        AIncCliente inc = tocar(15);
        assertEquals("Cliente 000015", texto(inc, R.id.tIdCliente));
        assertEquals("ANA MARIA SILVA", texto(inc, R.id.eCliNome));
        assertEquals("01310100", texto(inc, R.id.eCliCEP));
        digitar(inc, R.id.eCliNome, "ana maria souza");
        digitar(inc, R.id.eCliFone1, "11999990000");
        inc.findViewById(R.id.bGravarCli).performClick();
        voltar(sel, inc);
        assertEquals("ANA MARIA SOUZA|11999990000|1310100|0|1", local("SELECT nome, fone1, cep, novo, atual FROM cliente WHERE cliente = 15"));
        assertEquals(List.of(15L), filtrar("souza"));
    }

    @Test
    public void j09EnderecoPeloCep() {
        servidor.exec("INSERT INTO ceps VALUES ('30130000', 'AVENIDA AFONSO PENA', 'CENTRO', 'BELO HORIZONTE', 'MG', 3106200)");
        AIncCliente inc = tocar(27);
        digitar(inc, R.id.eCliCEP, "30130000");
        inc.findViewById(R.id.bCliPesqCEP).performClick();
        assertEquals("AVENIDA AFONSO PENA CENTRO BELO HORIZONTE MG 3106200", String.join(" ", texto(inc, R.id.eCliEndereco),
                texto(inc, R.id.eCliBairro), texto(inc, R.id.eCliCidade), texto(inc, R.id.eCliUF), texto(inc, R.id.eCliIBGE)));
        inc.findViewById(R.id.bGravarCli).performClick();
        voltar(sel, inc);
        assertEquals("30130000|AVENIDA AFONSO PENA|CENTRO|BELO HORIZONTE|MG|3106200",
                local("SELECT cep, logradouro, bairro, cidade, uf, codibge FROM cliente WHERE cliente = 27"));
    }

    @Test
    public void tipoDePrecoECepInvalidosNaoGravam() {
        servidor.exec("INSERT INTO ceps VALUES ('01310100', 'AVENIDA PAULISTA', 'BELA VISTA', 'SAO PAULO', 'SP', 3550308)");
        String antes = local("SELECT * FROM cliente ORDER BY cliente");
        AIncCliente inc = tocar(27);
        digitar(inc, R.id.eCliPreco, "X");
        inc.findViewById(R.id.bGravarCli).performClick();
        assertEquals("O Tipo Pre\u00e7o deve ser A, V ou F...", aviso());
        assertFalse(inc.isFinishing());

        // A CEP with a hyphen: the lookup reads its digits, the record refuses it.
        digitar(inc, R.id.eCliPreco, "a");
        digitar(inc, R.id.eCliCEP, "01310-100");
        inc.findViewById(R.id.bCliPesqCEP).performClick();
        assertEquals("AVENIDA PAULISTA", texto(inc, R.id.eCliEndereco));
        inc.findViewById(R.id.bGravarCli).performClick();
        assertEquals("For input string: \"01310-100\"", aviso());
        assertFalse(inc.isFinishing());
        assertEquals(antes, local("SELECT * FROM cliente ORDER BY cliente"));

        digitar(inc, R.id.eCliCEP, "99999999");
        inc.findViewById(R.id.bCliPesqCEP).performClick();
        assertEquals("CEP n\u00e3o encontrado", aviso());
        assertEquals("SP", texto(inc, R.id.eCliUF));
    }

    @Test
    public void j10ReceberContasDoCliente() {
        bd.Executar("INSERT INTO carteira VALUES (1, 'DINHEIRO', 'DIN'), (2, 'A PRAZO', 'PRZ');");
        bd.Executar("INSERT INTO conta (id, cliente, emissao, vencto, vlroriginal, vlrsaldo, vlrpago, status, carteira, cartpagto, receber) VALUES "
                + "(101, 15, '01/03/2025', '01/04/2025', 100, 100, 0, 'A', 2, 3, 0), "
                + "(102, 15, '01/03/2025', '01/05/2025', 50, 50, 0, 'A', 2, 3, 0), "
                + "(103, 27, '01/03/2025', '01/04/2025', 70, 70, 0, 'A', 2, 3, 0);");
        AIncCliente inc = tocar(15);
        inc.findViewById(R.id.bINCContas).performClick();
        ASelConta contas = abrir(inc, ASelConta.class);
        assertTrue(inc.isFinishing());
        assertEquals("150.00", texto(contas, R.id.tSCTTotal));
        ListView l = contas.findViewById(R.id.lSCTLista);
        shadowOf(l).performItemClick(0);
        shadowOf(l).performItemClick(1);
        assertEquals("Receber R$ 150.00", texto(contas, R.id.tSCTReceber));

        contas.findViewById(R.id.bSCTReceber).performClick();
        AReceber rec = abrir(contas, AReceber.class);
        assertEquals("150.00", texto(rec, R.id.tRecValor));
        rec.findViewById(R.id.bRecCarteira).performClick();
        ASelCarteira cart = abrir(rec, ASelCarteira.class);
        shadowOf((ListView) cart.findViewById(R.id.lCarLista)).performItemClick(1);
        voltar(rec, cart);
        assertEquals("N\u00e3o pode receber conta a prazo...", aviso());
        rec.findViewById(R.id.bRecCarteira).performClick();
        cart = abrir(rec, ASelCarteira.class);
        shadowOf((ListView) cart.findViewById(R.id.lCarLista)).performItemClick(0);
        voltar(rec, cart);
        assertEquals("DINHEIRO", texto(rec, R.id.tRecCarteira));
        digitar(rec, R.id.eRecRecebido, "120");
        rec.findViewById(R.id.bRecReceber).performClick();
        voltar(contas, rec);

        assertEquals("101|0.00|100.00|P|1;102|30.00|20.00|A|2;103|70.00|0.00|A|2",
                local("SELECT id, printf('%.2f', vlrsaldo), printf('%.2f', vlrpago), status, carteira FROM conta ORDER BY id"));
        assertEquals("1|101|100.00|1|X;2|102|20.00|1|X",
                local("SELECT id, conta, printf('%.2f', valor), carteira, modo FROM recebimentos ORDER BY id"));
        assertEquals("1", local("SELECT COUNT(DISTINCT uid) FROM recebimentos"));
        assertEquals("30.00", texto(contas, R.id.tSCTTotal));
    }
}
