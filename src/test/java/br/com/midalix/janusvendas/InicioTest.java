/*
 * Checks the main menu and that every listed screen can be built. Before each test, limpar resets
 * the static pub.config and deletes the saved config.json, so MainActivity starts with no server
 * set and opens AConfig on its own. todasAsTelasAbrem fills the shared pub fields and one carteira
 * row first, then builds each activity in turn and checks that its content view has children.
 */
package br.com.midalix.janusvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.midalix.janusvendas.classes.ConfigClasse;

/** J01: the main menu, Settings first with no server set, Fim; and every screen inflates. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void limpar() {
        // pub.config is static and lives across tests in the same process, so it is replaced here;
        // config.json is also deleted so no earlier settings remain on disk.
        pub.config = new ConfigClasse();
        RuntimeEnvironment.getApplication().deleteFile("config.json");
    }

    @Test
    public void menuPrincipalAbreConfigSemServidorEFimFecha() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] botoes = {R.id.bConfig, R.id.bClientes, R.id.bProdutos, R.id.bVendas, R.id.bVerVendas,
                R.id.bComunica, R.id.bVisita, R.id.bFim};
        // A missing id returns null, and null also fails instanceof, so this checks both that each
        // of the eight buttons exists and that it is a Button.
        for (int id : botoes) assertTrue(main.findViewById(id) instanceof Button);

        // The automatic start of AConfig is taken from the queue before any click, so the next
        // getNextStartedActivity returns only the intent from the Clientes click.
        Intent primeira = shadowOf(main).getNextStartedActivity();
        assertEquals(AConfig.class.getName(), primeira.getComponent().getClassName());

        main.findViewById(R.id.bClientes).performClick();
        assertEquals(ASelCliente.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.bFim).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void todasAsTelasAbrem() {
        Class<?>[] telas = {AAlterarParcela.class, AAssinar.class, AComunicacao.class, AConfig.class,
                AFiltrar.class, AForcarNo.class, AIncCliente.class, AIntento.class, ALancarAlt.class,
                ALancarItem.class, APagamentos.class, AParcelar.class, ARealizadas.class, AReceber.class,
                ASQL.class, ASelCarteira.class, ASelCliente.class, ASelConta.class, ASelPreco.class,
                ASelProduto.class, ASelVisitas.class, AVender.class, AVerAssinatura.class, AVerPDF.class,
                AVerProduto.class, AVisita.class};
        // The shared state is set once, before the loop, and every screen built below sees the
        // same values: lparcs holds one parcel due 01/01/2027, and parcalt 0 points at that
        // parcel.
        pub.intTitulo = "Compra";
        pub.intLista = new java.util.ArrayList<>();
        pub.lparcs = new java.util.ArrayList<>();
        br.com.midalix.janusvendas.classes.ParcelaClasse parcela = new br.com.midalix.janusvendas.classes.ParcelaClasse();
        parcela.vencto = "01/01/2027";
        pub.lparcs.add(parcela);
        pub.parcalt = 0;
        pub.lualt = new java.util.ArrayList<>();
        new MeuBD(RuntimeEnvironment.getApplication()).Executar("INSERT INTO carteira VALUES (1, 'Dinheiro', 'DIN');");
        // Each class is cast to an Activity type and taken through setup (create, start, resume);
        // a content root with at least one child shows that its layout was inflated.
        for (Class<?> tela : telas) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) tela).setup().get();
            ViewGroup raiz = a.findViewById(android.R.id.content);
            assertNotNull(tela.getSimpleName(), raiz);
            assertTrue(tela.getSimpleName(), raiz.getChildCount() > 0);
        }
    }
}
