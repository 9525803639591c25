/*
 * Exercises the visit screens under Robolectric, and the database upgrade. The first test creates
 * a visit from the visit list: it picks a customer, fills date, times and notes, and adds one
 * purchase, sale and trade-in intention through AIntento. It then checks the visita row, where
 * each kind of intention is kept as a JSON array. Next it edits the visit, adds a second trade-in,
 * and checks that the list survives a failed reload. The second test builds a version 11 database
 * with no visita table, to check that a failing upgrade keeps the version and succeeds once the
 * table exists.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: a new visit with a purchase, a sale and a trade-in intention, then edited. */
@RunWith(RobolectricTestRunner.class)
public class VisitaTest {

    /** Opens the intentions of one kind and adds one entry through AIntento. */
    private static void intencao(AVisita vis, int botao, String titulo, String marca, String modelo, String ano) {
        clicar(vis, botao);
        AIntento it = abrir(vis, AIntento.class);
        // The title shows which of the three kinds the button opened.
        assertEquals(titulo, texto(it, R.id.tIntTitulo));
        clicar(it, R.id.bIntIncluir);
        escrever(it, R.id.eIntMarca, marca);
        escrever(it, R.id.eIntModelo, modelo);
        escrever(it, R.id.eIntAno, ano);
        clicar(it, R.id.bIntGravar);
        // After saving, the test leaves AIntento through the back dispatcher and only then returns
        // to the visit.
        it.getOnBackPressedDispatcher().onBackPressed();
        voltar(vis, it);
    }

    @Test
    public void visitaComIntencoesDeCompraVendaETroca() {
        limpar();
        cliente(7, "Mercado Sol");
        ASelVisitas sel = Robolectric.buildActivity(ASelVisitas.class).setup().get();
        clicar(sel, R.id.bSVisIncluir);
        AVisita vis = abrir(sel, AVisita.class);
        clicar(vis, R.id.tEVisSelCliente);
        ASelCliente cli = abrir(vis, ASelCliente.class);
        tocar(cli, R.id.lClientes, 0);
        voltar(vis, cli);
        assertEquals("Mercado Sol", texto(vis, R.id.tEVisCliente));
        // The date is typed as dd/MM/yyyy, stored as 2030-03-15, and shown in the typed form again
        // when the visit is reopened.
        escrever(vis, R.id.eEVisData, "15/03/2030");
        escrever(vis, R.id.eEVisInicio, "09:00");
        escrever(vis, R.id.eEVisFinal, "10:30");
        escrever(vis, R.id.eEVisComprou, "2 tratores");
        escrever(vis, R.id.eEVisVendeu, "1 plantadeira");
        escrever(vis, R.id.eEVisObs, "voltar em abril");
        intencao(vis, R.id.bEVisCompra, "Compra", "John Deere", "6110J", "2020");
        intencao(vis, R.id.bEVisVenda, "Venda", "Massey", "MF 4275", "2015");
        intencao(vis, R.id.bEVisTroca, "Troca", "Valtra", "A950", "2018");
        clicar(vis, R.id.bEVisGravar);
        voltar(sel, vis);
        assertEquals(1, linhasNaLista(sel, R.id.lSVisLista));
        assertEquals("[7|2030-03-15|09:00|10:30|2 tratores|1 plantadeira|voltar em abril|"
                + "[{\"marca\":\"John Deere\",\"modelo\":\"6110J\",\"ano\":\"2020\"}]|"
                + "[{\"marca\":\"Massey\",\"modelo\":\"MF 4275\",\"ano\":\"2015\"}]|"
                + "[{\"marca\":\"Valtra\",\"modelo\":\"A950\",\"ano\":\"2018\"}]]",
                linhas("SELECT cliente, datahora, horainicio, horafinal, comprou, vendeu, obs, intcompra, intvenda, "
                        + "inttroca FROM visita").toString());

        // edited: it opens with what was stored, and a second trade-in is added
        tocar(sel, R.id.lSVisLista, 0);
        vis = abrir(sel, AVisita.class);
        assertEquals("Mercado Sol", texto(vis, R.id.tEVisCliente));
        assertEquals("15/03/2030", texto(vis, R.id.eEVisData));
        intencao(vis, R.id.bEVisTroca, "Troca", "Ford", "6600", "1990");
        clicar(vis, R.id.bEVisGravar);
        voltar(sel, vis);
        // The count stays 1, so the save changed the existing row. The new trade-in is appended
        // after the stored one, and the notes are unchanged.
        assertEquals("[1|[{\"marca\":\"Valtra\",\"modelo\":\"A950\",\"ano\":\"2018\"},"
                + "{\"marca\":\"Ford\",\"modelo\":\"6600\",\"ano\":\"1990\"}]|voltar em abril]",
                linhas("SELECT (SELECT count(*) FROM visita), inttroca, obs FROM visita").toString());

        // the list read failing (null) on a return keeps the rows shown, and a tapped one still opens
        sql("ALTER TABLE visita RENAME TO visita0");
        // The table is renamed back only after the return, so the failed read happens on that
        // return. The tap made after the rename opens the kept row with its customer.
        clicar(sel, R.id.bSVisIncluir);
        vis = abrir(sel, AVisita.class);
        clicar(vis, R.id.tVisVoltar);
        voltar(sel, vis);
        sql("ALTER TABLE visita0 RENAME TO visita");
        tocar(sel, R.id.lSVisLista, 0);
        assertEquals("Mercado Sol", texto(abrir(sel, AVisita.class), R.id.tEVisCliente));
    }

    /** A version 11 database without visita: its upgrade fails, keeps version 11, and runs again once visita is there. */
    @Test
    public void atualizacaoQueFalhaNaoAvancaAVersao() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Deleting first leaves the file holding only what is set below; mode 0 is private.
        ctx.deleteDatabase("janusvendas.db");
        SQLiteDatabase velho = ctx.openOrCreateDatabase("janusvendas.db", 0, null);
        // Version 11 and no tables, so MeuBD sees an upgrade from 11, and its step that needs
        // visita fails.
        velho.setVersion(11);
        velho.close();
        try {
            new MeuBD(ctx).getWritableDatabase();
            fail("upgrade passed over the failing step");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("visita"));
        }
        velho = ctx.openOrCreateDatabase("janusvendas.db", 0, null);
        // Android's open helper runs the upgrade in a transaction and sets the new version only
        // when it completes, so the exception leaves 11.
        assertEquals(11, velho.getVersion());
        // This visita has no horainicio column, which the query below needs.
        velho.execSQL("CREATE TABLE visita (id INTEGER PRIMARY KEY AUTOINCREMENT, vendedor INTEGER, datahora VARCHAR(20), "
                + "cliente INTEGER, comprou TEXT, vendeu TEXT, intcompra TEXT, intvenda TEXT, inttroca TEXT, obs TEXT, enviado INTEGER)");
        velho.close();
        // The query only runs if the upgrade has run again by now. Version 13 and an empty
        // importacoes are expected. count(horainicio) is 0 with no rows, but it compiles only if
        // the column was added.
        assertEquals("[13|0|0]", linhas("SELECT (SELECT user_version FROM pragma_user_version), "
                + "(SELECT count(*) FROM importacoes), count(horainicio) FROM visita").toString());
    }
}
