/*
 * Drives the sale screens under Robolectric. Each test starts from one customer and two products,
 * and results are read back through SQL; the first test also reads them from a test server
 * backend. An item is added by chaining the product screen, an optional alternative-unit screen
 * and a price screen into the item screen. The first test builds a two-item sale with a removed
 * third item, a pinch zoom, a percentage discount and freight, then checks the local rows and the
 * copy on the server. The second checks the refusals: an item discount over the limit, a blank
 * quantity, a product with no stock and a sale with no customer.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** J14: a new sale through the item chain, and the checks made on the way. */
@RunWith(RobolectricTestRunner.class)
public class VendaTest {

    @Before
    public void dados() {
        // Runs before each test, so each one sees the same rows. The tests pick products by list
        // position: row 0 is ACUCAR (the item screen shows "0020 - FD" for it) and row 1 is CAFE
        // (its retail price shows as 10.00).
        limpar();
        cliente(7, "Mercado Sol");
        produto(10, "CAFE", 10, 9, 50);
        produto(20, "ACUCAR", 5, 4.5, 30);
        // Product 20 gets an alternative unit FD with factor 6, which is later stored on the item
        // as unidade and fator. It also gets a 40×40 bitmap stored as Base64, so the item screen
        // has an image to pinch-zoom.
        sql("INSERT INTO ualt VALUES (20, 28, 26, 'FD', 6)",
            "UPDATE produto SET imagem = '" + Funcoes.BitmapToBase64(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) + "' WHERE produto = 20");
    }

    /** One item: ASelProduto → (ALancarAlt, when the product has one) → ASelPreco → ALancarItem. */
    private ALancarItem escolher(AVender venda, int linha, int unidade, int preco) {
        ASelProduto sel = abrir(venda, ASelProduto.class);
        tocar(sel, R.id.lProLista, linha);
        voltar(venda, sel);
        // A negative unidade skips the alternative-unit screen: the first test passes -1 for CAFE
        // and row 1 of that list for ACUCAR.
        if (unidade >= 0) {
            ALancarAlt alt = abrir(venda, ALancarAlt.class);
            tocar(alt, R.id.tSUALista, unidade);
            voltar(venda, alt);
        }
        ASelPreco p = abrir(venda, ASelPreco.class);
        clicar(p, preco);
        voltar(venda, p);
        // The item screen comes back unfilled, so callers can check or change its fields before
        // lancar.
        return abrir(venda, ALancarItem.class);
    }

    /**
     * Finishes an item opened by escolher: sets the quantity, saves, and goes back to the sale
     * screen.
     */
    private void lancar(AVender venda, ALancarItem item, String qtde) {
        escrever(item, R.id.eLanQtde, qtde);
        clicar(item, R.id.bLanGravar);
        voltar(venda, item);
    }

    /**
     * Builds a touch event with one finger per x value, all at height y, with pointer ids 0..n-1
     * in the given order. Every event of one gesture shares the down time t0, and the event time
     * is the current uptime.
     */
    private static MotionEvent toque(long t0, int acao, float y, float... x) {
        int n = x.length;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = x[i];
            pc[i].y = y;
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t0, SystemClock.uptimeMillis(), acao, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void vendaDeDoisItensUmPelaUnidadeAlternativaComDescontoEFrete() {
        Backend b = Servidor.novo();
        // selecionapreco brings ASelPreco into the chain used by escolher. The server checks at
        // the end depend on enviarautomatico.
        pub.config.selecionapreco = true;
        pub.config.enviarautomatico = true;
        pub.config.acrescimo = 10;
        AVender venda = Robolectric.buildActivity(AVender.class).setup().get();

        clicar(venda, R.id.bVenCliente);
        ASelCliente cli = abrir(venda, ASelCliente.class);
        tocar(cli, R.id.lClientes, 0);
        voltar(venda, cli);
        assertEquals("Mercado Sol", texto(venda, R.id.tVenNomeCliente));

        clicar(venda, R.id.bVenLancar);
        // CAFE at the retail price, 3 of them
        ALancarItem item = escolher(venda, 1, -1, R.id.tPrecoVarejo);
        assertEquals("10.00", texto(item, R.id.eLanUnitario));
        // CAFE gives 3 × 10.00 = 30, the first vendaitem row.
        lancar(venda, item, "3");
        // ACUCAR by the bale (FD, 6 units) at its wholesale price, less 5 %; the image zooms
        item = escolher(venda, 0, 1, R.id.tPrecoAtacado);
        assertEquals("0020 - FD", texto(item, R.id.tLanProduto));
        ImageView img = item.findViewById(R.id.iLanImagem);
        int[] p = new int[2];
        img.getLocationInWindow(p);
        // y is the vertical centre of the image in window coordinates, the coordinates the
        // activity's dispatchTouchEvent takes, so every pointer lands on the image.
        float y = p[1] + img.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(toque(t0, MotionEvent.ACTION_DOWN, y, 100));
        // The second finger goes down: pointer index 1 is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT, the way Android encodes ACTION_POINTER_DOWN.
        item.dispatchTouchEvent(toque(t0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 100, 200));
        // Five moves spread the fingers from 100/200 to 0/300, so their gap grows from 100 to 300,
        // a factor of 3; the check only asks for more than 1.5.
        for (int i = 1; i <= 5; i++) item.dispatchTouchEvent(toque(t0, MotionEvent.ACTION_MOVE, y, 100 - 20 * i, 200 + 20 * i));
        Matrix m = img.getImageMatrix();
        float[] v = new float[9];
        m.getValues(v);
        assertTrue("zoomed: " + m + " y=" + y + " h=" + img.getHeight(), v[Matrix.MSCALE_X] > 1.5f);
        escrever(item, R.id.eLanUnitario, "5");
        clicar(item, R.id.bLanDesc);
        // 24.70 is 26, a value of the FD row inserted into ualt, less the 5 % typed in the unit
        // field; 2 bales make 49.40.
        assertEquals("24.70", texto(item, R.id.eLanUnitario));
        lancar(venda, item, "2");
        // a third CAFE, removed later from the sale, 20 % off: no limit while limitardesconto is off
        item = escolher(venda, 1, -1, R.id.tPrecoVarejo);
        escrever(item, R.id.eLanUnitario, "8");
        lancar(venda, item, "1");
        // No button is pressed before this, so product selection has already been reopened after
        // the saved item; tSelPVoltar leaves it.
        ASelProduto fim = abrir(venda, ASelProduto.class);
        clicar(fim, R.id.tSelPVoltar);
        voltar(venda, fim);
        assertEquals(3, linhasNaLista(venda, R.id.lVenProdutos));

        // Tapping the third line, the 8.00 CAFE, asks to remove it. Answering yes drops it,
        // leaving 30 + 49.40 = 79.40.
        tocar(venda, R.id.lVenProdutos, 2);
        responder(true);
        assertEquals(2, linhasNaLista(venda, R.id.lVenProdutos));
        assertEquals("79.40", texto(venda, R.id.tVenProdutos));

        escrever(venda, R.id.eVenDesconto, "10");
        clicar(venda, R.id.bVenDesconto);
        escrever(venda, R.id.eVenFrete, "15");
        clicar(venda, R.id.bVenTotal);
        // 10 % of 79.40 is 7.94, and 79.40 - 7.94 + 15 freight = 86.46.
        assertEquals("86.46", texto(venda, R.id.tVenTotal));

        // a blank freight is shown and stops the save
        escrever(venda, R.id.eVenFrete, "");
        clicar(venda, R.id.bVenGravar);
        // The text is the message Java's floating-point parsing gives for an empty string, after
        // Calc.Total; no venda row is written.
        assertEquals("Calc.Total: empty String", aviso());
        assertTrue(linhas("SELECT * FROM venda").isEmpty());
        escrever(venda, R.id.eVenFrete, "15");
        clicar(venda, R.id.bVenGravar);
        responder(false); // no printing
        assertTrue(venda.isFinishing());

        List<String> v1 = linhas("SELECT idvenda, cliente, vlrmerc, vlrfrete, vlrdesconto, vlrtotal, length(uid) FROM venda");
        // 36 is only the length of the stored uid; desconto 7.94 and frete 15 are the values
        // entered above.
        assertEquals("[1|7|79.4|15|7.94|86.46|36]", v1.toString());
        assertEquals("[10|CAFE|3|10|30|UN|1, 20|ACUCAR|2|24.7|49.4|FD|6]",
                linhas("SELECT produto, descricao, qtde, unitario, total, unidade, fator FROM vendaitem ORDER BY iditem").toString());
        // enviarautomatico: the sale is on the server, keyed by its uid
        String uid = linhas("SELECT uid FROM venda").get(0);
        // On the server the freight sits under Acrescimo, and ValorTotal 94.40 is 79.40 plus 15;
        // the 7.94 is held apart in Desconto.
        assertEquals("[{Cliente=7, ValorTotal=94.4000, Desconto=7.9400, Acrescimo=15.0000, VlrMercadoria=79.4000, Pedido=1}]",
                b.query("SELECT Cliente, ValorTotal, Desconto, Acrescimo, VlrMercadoria, Pedido FROM vendas WHERE UID = '" + uid + "'").toString());
        assertEquals(2, b.query("SELECT * FROM vendasitens WHERE UID = '" + uid + "'").size());
    }

    /** Too big a discount on an item, a product out of stock, and a sale with no customer. */
    @Test
    public void descontoAcimaDoPermitidoSemEstoqueESemCliente() {
        pub.config.acrescimo = 10;
        pub.config.limitardesconto = true;
        pub.config.estoquezerosoconsulta = true;
        // SAL is added with 0 as its last value, and row 2 is the one answered with the no-stock
        // warning.
        produto(30, "SAL", 2, 2, 0);
        AVender venda = Robolectric.buildActivity(AVender.class).setup().get();
        clicar(venda, R.id.bVenLancar);
        ASelProduto sel = abrir(venda, ASelProduto.class);
        tocar(sel, R.id.lProLista, 1);
        voltar(venda, sel);
        // Here the item screen follows product selection directly, with no price screen in
        // between.
        ALancarItem item = abrir(venda, ALancarItem.class);
        escrever(item, R.id.eLanUnitario, "8"); // 20 % off, 10 % allowed
        clicar(item, R.id.bLanGravar);
        assertEquals("Desconto maior que o permitido...", aviso());
        // The refused price is put back to the 10.00 retail price, and the screen stays open.
        assertEquals("10.00", texto(item, R.id.eLanUnitario));
        assertFalse(item.isFinishing());
        assertTrue(linhas("SELECT * FROM vendaitem").isEmpty());
        escrever(item, R.id.eLanQtde, ""); // a blank quantity is shown and stops the save
        clicar(item, R.id.bLanGravar);
        assertFalse(item.isFinishing());
        assertTrue(linhas("SELECT * FROM vendaitem").isEmpty());
        escrever(item, R.id.eLanUnitario, "9.5");
        lancar(venda, item, "1");

        sel = abrir(venda, ASelProduto.class);
        tocar(sel, R.id.lProLista, 2);
        voltar(venda, sel);
        assertEquals("Produto sem estoque.Só para consulta!", aviso());
        // No activity was started for the out-of-stock product.
        assertEquals(null, org.robolectric.Shadows.shadowOf(venda).getNextStartedActivityForResult());

        clicar(venda, R.id.bVenGravar);
        assertEquals("Verifique o cliente informado!", aviso());
        assertFalse(venda.isFinishing());
        assertTrue(linhas("SELECT * FROM venda").isEmpty());
        // Only the accepted CAFE at 9.50 (5 % off, within the 10 % limit) was saved, and no sale
        // row was written.
        assertEquals("[10|9.5]", linhas("SELECT produto, unitario FROM vendaitem").toString());
    }
}
