/*
 * Tests the finished sales screen ARealizadas together with AVender, the signature pad AAssinar
 * and the filter screen AFiltrar. dados clears the shared state and inserts two customers and two
 * products before each test. lancar adds one item through the product list. Native graphics mode
 * is used so that drawing on views gives real pixels for the signature check. The tests cover a
 * signature saved with a sale and shown again from the list menu, filtering by period and customer
 * (including the notes-only mode), recycled list rows, and editing then deleting a sale.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J16 signature, J17 the sales list and its filter, J18 edit and delete of a sale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealizadasTest {

    @Before
    public void dados() {
        limpar();
        cliente(7, "Mercado Sol");
        cliente(8, "Padaria Lua");
        // CAFE sells at 10 retail and 9 wholesale with 50 available; ACUCAR sells at 5 and 4.5
        // with 30.
        produto(10, "CAFE", 10, 9, 50);
        produto(20, "ACUCAR", 5, 4.5, 30);
    }

    /** Adds one item through ASelProduto → ALancarItem and closes the product list. */
    private static void lancar(AVender venda, int linha, String qtde) {
        // After ALancarItem closes, AVender opens the product list again for the next item; the
        // last steps close it with tSelPVoltar so the caller is back on AVender.
        clicar(venda, R.id.bVenLancar);
        ASelProduto sel = abrir(venda, ASelProduto.class);
        tocar(sel, R.id.lProLista, linha);
        voltar(venda, sel);
        ALancarItem item = abrir(venda, ALancarItem.class);
        escrever(item, R.id.eLanQtde, qtde);
        clicar(item, R.id.bLanGravar);
        voltar(venda, item);
        sel = abrir(venda, ASelProduto.class);
        clicar(sel, R.id.tSelPVoltar);
        voltar(venda, sel);
    }

    /**
     * Every event of one stroke shares the down time t0, and its event time is t0 + t, so the pad
     * sees one gesture over time.
     */
    private static void tracar(View v, int acao, float x, float y, long t0, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, acao, x, y, 0));
    }

    @Test
    public void assinaturaGuardadaEVistaPeloMenu() {
        // With this set, saving the sale first opens AAssinar to collect a signature.
        pub.config.pedirassinatura = true;
        AVender venda = Robolectric.buildActivity(AVender.class).setup().get();
        clicar(venda, R.id.bVenCliente);
        ASelCliente cli = abrir(venda, ASelCliente.class);
        tocar(cli, R.id.lClientes, 0);
        voltar(venda, cli);
        // Row 1 of the product list is CAFE, so two units give the total of 2 × 10 = 20 checked
        // below.
        lancar(venda, 1, "2");

        clicar(venda, R.id.bVenGravar);
        AAssinar ass = abrir(venda, AAssinar.class);
        View pad = ass.findViewById(R.id.assinatura);
        long t0 = SystemClock.uptimeMillis();
        // A horizontal stroke at y = 40 from x = 20 to x = 220: 20 moves 10 px and 20 ms apart,
        // then the lift at 420 ms.
        tracar(pad, MotionEvent.ACTION_DOWN, 20, 40, t0, 0);
        for (int i = 1; i <= 20; i++) tracar(pad, MotionEvent.ACTION_MOVE, 20 + 10 * i, 40, t0, 20L * i);
        tracar(pad, MotionEvent.ACTION_UP, 220, 40, t0, 420);
        clicar(ass, R.id.bAssGravar);
        voltar(venda, ass);
        // After the signature, NÃO answers the sale's question and AVender finishes.
        responder(false);
        assertTrue(venda.isFinishing());
        assertEquals("[1|7|20]", linhas("SELECT idvenda, cliente, vlrtotal FROM venda").toString());
        assertEquals("[1]", linhas("SELECT idvenda FROM assinatura").toString());

        ARealizadas real = Robolectric.buildActivity(ARealizadas.class).setup().get();
        menu(real, 0, R.id.moassinatura);
        AVerAssinatura ver = abrir(real, AVerAssinatura.class);
        Bitmap b = ((BitmapDrawable) ((ImageView) ver.findViewById(R.id.iVASAssinatura)).getDrawable()).getBitmap();
        // The stored signature keeps the pad's width, so it was saved unscaled.
        assertEquals(pad.getWidth(), b.getWidth());
        // Off the stroke, at (120,120), the pixel is white; on the stroke line at y = 40, the red
        // channel is below 128, so the ink was drawn.
        assertEquals(Color.WHITE, b.getPixel(120, 120));
        assertTrue("stroke", Color.red(b.getPixel(120, 40)) < 128);
    }

    @Test
    public void filtroPorPeriodoEClienteEToqueLongoListaTodas() {
        // The four sales sum to 100 + 50 + 30 + 20 = 200. Sale 4 falls late on the last day of the
        // first month, so an end date that cuts off at midnight would miss it.
        sql("INSERT INTO venda VALUES (1, '2030-01-10 09:00:00', 7, 100, 0, 0, 100, '', '', 1, 0, 'u1', '', 0)",
            "INSERT INTO venda VALUES (2, '2030-01-20 09:00:00', 8, 50, 0, 0, 50, '', '', 1, 0, 'u2', '', 0)",
            "INSERT INTO venda VALUES (3, '2030-02-05 09:00:00', 7, 30, 0, 0, 30, '', '', 1, 0, 'u3', '', 0)",
            "INSERT INTO venda VALUES (4, '2030-01-31 18:00:00', 7, 20, 0, 0, 20, '', '', 1, 0, 'u4', '', 0)");
        ARealizadas real = Robolectric.buildActivity(ARealizadas.class).setup().get();
        assertEquals("200.00", texto(real, R.id.tReaTotal));

        clicar(real, R.id.bReaFiltrar);
        AFiltrar f = abrir(real, AFiltrar.class);
        escrever(f, R.id.eFiltroInicio, "01/01/2030");
        // The end date is typed as bare digits, with no separators.
        escrever(f, R.id.eFiltroFim, "31012030");
        ((CheckBox) f.findViewById(R.id.cFiltrarUsarData)).setChecked(true);
        // With the date filter on and the end date blank, saving is refused with a notice and the
        // screen stays open.
        escrever(f, R.id.eFiltroFim, "");
        clicar(f, R.id.button2);
        assertEquals("Data inv\u00e1lida...", aviso());
        assertFalse(f.isFinishing());
        escrever(f, R.id.eFiltroFim, "31012030");
        // This button opens the customer picker, and row 0 is Mercado Sol (7).
        clicar(f, R.id.button);
        ASelCliente cli = abrir(f, ASelCliente.class);
        tocar(cli, R.id.lClientes, 0);
        voltar(f, cli);
        assertEquals("Mercado Sol", texto(f, R.id.tFiltroCliente));
        clicar(f, R.id.button2);
        voltar(real, f);
        assertEquals(2, linhasNaLista(real, R.id.lReaLista));
        // The period plus customer 7 keep sales 1 and 4: 100 + 20 = 120. Sale 3 is outside the
        // period and sale 2 belongs to customer 8.
        assertEquals("120.00", texto(real, R.id.tReaTotal));

        // A long press on the total drops the filter and lists all four sales again, 200.
        real.findViewById(R.id.tReaTotal).performLongClick();
        idle();
        assertEquals(4, linhasNaLista(real, R.id.lReaLista));
        assertEquals("200.00", texto(real, R.id.tReaTotal));

        // a plain sale (5) drawn in a recycled row of a troca sale (4) gets the normal colour back
        sql("INSERT INTO venda VALUES (5, '2030-02-10 09:00:00', 8, 10, 0, 0, 10, '', '', 0, 0, 'u5', '', 0)");
        // Reloaded so that sale 5 is listed.
        real.findViewById(R.id.tReaTotal).performLongClick();
        idle();
        ListView lv = real.findViewById(R.id.lReaLista);
        TextView normal = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tVenCodigo);
        View troca = lv.getAdapter().getView(1, null, lv);
        // Row 0 is drawn into the view first built for row 1; its text colour must equal that of a
        // freshly built row 0, so the adapter has to reset the colour for plain sales.
        TextView reusada = lv.getAdapter().getView(0, troca, lv).findViewById(R.id.tVenCodigo);
        assertEquals(normal.getCurrentTextColor(), reusada.getCurrentTextColor());

        // notes only (listarF): by period, then a filter with neither dates nor customer lists all
        pub.config.visibilidade = true;
        sql("INSERT INTO vendanota (idvenda, modelo) VALUES (1, 55)", "INSERT INTO vendanota (idvenda, modelo) VALUES (3, 55)");
        filtrar(real, "01/01/2030", "31/01/2030");
        // Within the first month, only sale 1 has a note; sale 4 is in the period but has none, so
        // the total is 100.
        assertEquals("100.00", texto(real, R.id.tReaTotal));
        filtrar(real, null, null);
        // With neither dates nor a customer, both noted sales are listed: 100 + 30 = 130.
        assertEquals("130.00", texto(real, R.id.tReaTotal));
        pub.config.visibilidade = false;
        filtrar(real, null, null);
        // With notes-only off, all five sales are listed: 100 + 50 + 30 + 20 + 10 = 210.
        assertEquals("210.00", texto(real, R.id.tReaTotal));
    }

    /** Saves a filter through AFiltrar, by the period when one is given. */
    private static void filtrar(ARealizadas real, String inicio, String fim) {
        // A null inicio leaves the date box unticked, so the saved filter has no period; no
        // customer is ever picked here.
        clicar(real, R.id.bReaFiltrar);
        AFiltrar f = abrir(real, AFiltrar.class);
        if (inicio != null) {
            escrever(f, R.id.eFiltroInicio, inicio);
            escrever(f, R.id.eFiltroFim, fim);
            ((CheckBox) f.findViewById(R.id.cFiltrarUsarData)).setChecked(true);
        }
        clicar(f, R.id.button2);
        voltar(real, f);
    }

    @Test
    public void editarTrocandoUmItemEExcluir() {
        // Sale 1 has goods of 40 (3 × 10 CAFE + 2 × 5 ACUCAR), freight 3 and discount 2.47, so its
        // total is 40.53. It has one payment of 40.
        sql("INSERT INTO venda VALUES (1, '2030-01-10 09:00:00', 7, 40, 3, 2.47, 40.53, 'Dinheiro R$ 40.53 / ', 'portaria', 0, 0, 'u1', '', 0)",
            "INSERT INTO vendaitem VALUES (1, 1, 10, 'CAFE', 3, 10, 30, 0, '', '', '', 'UN', 1)",
            "INSERT INTO vendaitem VALUES (2, 1, 20, 'ACUCAR', 2, 5, 10, 0, '', '', '', 'UN', 1)",
            "INSERT INTO pagamento VALUES (1, 1, 40, '', 'u1')");
        ARealizadas real = Robolectric.buildActivity(ARealizadas.class).setup().get();
        // The edit item of the row's menu opens AVender with the sale, its customer, items and
        // extra fields loaded.
        menu(real, 0, R.id.mopceditar);
        AVender venda = abrir(real, AVender.class);
        assertEquals("Mercado Sol", texto(venda, R.id.tVenNomeCliente));
        assertEquals(2, linhasNaLista(venda, R.id.lVenProdutos));
        assertEquals("3.00|2.47|portaria", texto(venda, R.id.eVenFrete) + "|" + texto(venda, R.id.eVenDesconto) + "|" + texto(venda, R.id.eVenObs));
        // 2 ACUCAR become 5
        tocar(venda, R.id.lVenProdutos, 1);
        // SIM on row 1 takes the old ACUCAR line out; lancar then adds ACUCAR, first in the
        // product list, with 5 units.
        responder(true);
        lancar(venda, 0, "5");
        clicar(venda, R.id.bVenGravar);
        responder(false);
        voltar(real, venda);
        // New total: 30 + 5 × 5 + 3 − 2.47 = 55.53.
        assertEquals("55.53", texto(real, R.id.tReaTotal));
        // The edit keeps the sale's number, customer, uid and notes. formapagto still holds the
        // old 40.53 text even though the total changed.
        assertEquals("[1|7|55|3|2.47|55.53|portaria|u1|1|Dinheiro R$ 40.53 / ]",
                linhas("SELECT idvenda, cliente, vlrmerc, vlrfrete, vlrdesconto, vlrtotal, obs, uid, troca, formapagto FROM venda").toString());
        assertEquals("[10|3|30, 20|5|25]", linhas("SELECT produto, qtde, total FROM vendaitem ORDER BY produto").toString());

        menu(real, 0, R.id.mopcexcluir);
        // Deleting asks for confirmation first; SIM removes the sale together with its items and
        // payments, leaving an empty list and a total of 0.00.
        assertEquals("Isto vai apagar a venda selecionada!!!\nDESEJA CONTINUAR?", aviso());
        responder(true);
        assertEquals(0, linhasNaLista(real, R.id.lReaLista));
        assertEquals("0.00", texto(real, R.id.tReaTotal));
        assertTrue(linhas("SELECT idvenda FROM venda UNION ALL SELECT idvenda FROM vendaitem "
                + "UNION ALL SELECT idvenda FROM pagamento").isEmpty());
    }
}
