/*
 * Tests product browsing through the list screen ASelProduto, opened from MainActivity before each
 * test, and the detail screen AVerProduto. Each test starts a fresh back end, fills the local
 * produto table with three products, and keeps the list screen in sel. lista reads every product
 * code held by the list adapter, and filtrar types a filter and presses the filter button before
 * reading it. The tests cover search by code, alternate code and description words, a barcode read
 * fed in through a system property, and the details of a product with its image.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.midalix.janusvendas.classes.ProdutoClasse;

/** J11 to J13: products through MainActivity → ASelProduto → AVerProduto. */
@RunWith(RobolectricTestRunner.class)
public class ProdutosTest {
    /** A 4x3 red PNG. */
    private static final String PNG_4X3 = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR42mP4z8AARww4OQD1MQv13XpUDQAAAABJRU5ErkJggg==";
    /**
     * Set by preparar before each test; every helper and test reads the list from this same
     * screen.
     */
    private ASelProduto sel;

    @Before
    public void preparar() {
        // Replaces pub.config with one pointing at a new, empty back end, so this must run before
        // the inserts and before MainActivity is built.
        Servidor.novo();
        // Product 10 has an image and the alternate code 7891234567895; product 11 has the
        // alternate AC-1KG; code 7891234 has no alternate but matches the first digits of product
        // 10's alternate code.
        sql("INSERT INTO produto VALUES "
                + "(10, 'CAFE TORRADO 500G', 'BEBIDAS', 'PCT', 18.9, 16.5, 12, 1, 40, '" + PNG_4X3
                + "', NULL, '09012100', '7891234567895', 'BOM GRAO'), "
                + "(11, 'ACUCAR CRISTAL 1KG', 'MERCEARIA', 'UN', 5.5, 5, 3, 0, 100, NULL, NULL, '17019900', 'AC-1KG', ''), "
                + "(7891234, 'FILTRO DE PAPEL 103', 'MERCEARIA', 'CX', 7, 6.5, 4, 0, 12, NULL, NULL, '48239090', '', '')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clicar(main, R.id.bProdutos);
        sel = abrir(main, ASelProduto.class);
    }

    /**
     * Reads the adapter rather than the visible rows, so products scrolled out of view are still
     * counted.
     */
    private List<Long> lista() {
        ListView l = sel.findViewById(R.id.lProLista);
        List<Long> codigos = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) codigos.add(((ProdutoClasse) l.getAdapter().getItem(i)).produto);
        return codigos;
    }

    private List<Long> filtrar(String filtro) {
        escrever(sel, R.id.eProFiltro, filtro);
        clicar(sel, R.id.bProFiltrar);
        return lista();
    }

    @Test
    public void j11BuscaPorCodigoAlternativoEDescricao() {
        // The unfiltered order follows the descriptions alphabetically (ACUCAR, CAFE, FILTRO), not
        // the codes.
        assertEquals(List.of(11L, 10L, 7891234L), lista());
        assertEquals(List.of(10L), filtrar("10"));
        // The code 7891234 finds only that product, even though product 10's alternate code starts
        // with the same digits.
        assertEquals(List.of(7891234L), filtrar("7891234"));
        assertEquals(List.of(10L), filtrar("7891234567895"));
        // A lower-case part of an alternate code still finds product 11.
        assertEquals(List.of(11L), filtrar("ac-1"));
        // Two words found apart in "CAFE TORRADO 500G" select it, so each word is matched on its
        // own.
        assertEquals(List.of(10L), filtrar("cafe 500"));
        assertEquals(List.of(7891234L), filtrar("papel"));
    }

    @Test
    public void j12LeituraDoCodigoDeBarrasFiltraALista() {
        // The test feeds the scan result through this property: with the box empty, pressing
        // filter takes the scanned code and puts it in the box.
        System.setProperty("janus.scanner.codigo", "7891234567895");
        try {
            assertEquals(List.of(10L), filtrar(""));
            assertEquals("7891234567895", texto(sel, R.id.eProFiltro));
        } finally {
            // Cleared in finally so that a failing assertion does not leave the property set for
            // later tests in the same JVM.
            System.clearProperty("janus.scanner.codigo");
        }
        // A cancelled scan leaves the box empty and lists everything.
        assertEquals(List.of(11L, 10L, 7891234L), filtrar(""));
        assertEquals("", texto(sel, R.id.eProFiltro));
    }

    @Test
    public void j13DetalhesDoProdutoComImagem() {
        // Turned on so the detail screen shows the cost, checked as 12.00 below.
        pub.config.mostracusto = true;
        filtrar("cafe");
        tocar(sel, R.id.lProLista, 0);
        AVerProduto ver = abrir(sel, AVerProduto.class);
        // The code is padded to three digits, prices and cost use two decimals, and the amount
        // available uses three.
        assertEquals("Produto: 010|CAFE TORRADO 500G|BEBIDAS|PCT|18.90|16.50|12.00|40.000|09012100|7891234567895|BOM GRAO",
                String.join("|", texto(ver, R.id.tProCodigo), texto(ver, R.id.tProDescricao), texto(ver, R.id.tProGrupo),
                        texto(ver, R.id.tProUnidade), texto(ver, R.id.tProdPreco1), texto(ver, R.id.tProPreco2),
                        texto(ver, R.id.tProCusto), texto(ver, R.id.tProDisponivel), texto(ver, R.id.tProNCM),
                        texto(ver, R.id.tProAlternativo), texto(ver, R.id.tProMarca)));
        // The product row has 1 in substituido, which shows as a ticked box.
        assertTrue(((CheckBox) ver.findViewById(R.id.cProSubstituido)).isChecked());
        // The image stored in the row is decoded into a bitmap; its size and a pixel in the middle
        // confirm the 4x3 red picture.
        Bitmap imagem = ((BitmapDrawable) ((ImageView) ver.findViewById(R.id.iProImagem)).getDrawable()).getBitmap();
        assertEquals("4x3", imagem.getWidth() + "x" + imagem.getHeight());
        assertEquals(Color.RED, imagem.getPixel(2, 1));
        clicar(ver, R.id.bProSair);
        // The exit button finishes the detail screen.
        assertTrue(ver.isFinishing());
    }
}
