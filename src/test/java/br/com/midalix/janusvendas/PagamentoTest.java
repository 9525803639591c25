/*
 * Drives the payment screen APagamentos through Robolectric, either reached from AVender or
 * started directly, using the Telas helpers. Those helpers click, type, open each screen started
 * for result with abrir, and hand results back with voltar. The first test pays a sale of 100 with
 * 40 in cash and 60 on term in three instalments, edits one instalment, deletes the cash payment
 * and checks the stored rows. The second test covers on-term edge cases and a duplicate wallet.
 * Shared pub fields must be set before an activity is built, and abrir must follow the click that
 * started the screen.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** J15: the payments of a sale, cash and on term in instalments; and a payment with no wallet. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoTest {

    @Test
    public void pagamentoAVistaEAPrazoParcelado() {
        // Resets the shared pub settings and the tracked screen intents so that nothing from an
        // earlier test leaks into this one.
        limpar();
        cliente(7, "Mercado Sol");
        // Two wallets are inserted: 1 is cash and 2 is on term. The picker positions 0 and 1 used
        // below are taken as Dinheiro and A Prazo, which the text check after the first pick
        // confirms. Sale 1 holds one item of 10 × 10 = 100.
        sql("INSERT INTO carteira VALUES (1, 'Dinheiro', 'DIN')", "INSERT INTO carteira VALUES (2, 'A Prazo', 'PRZ')",
            "INSERT INTO venda VALUES (1, '2030-05-02 10:00:00', 7, 100, 0, 0, 100, '', '', 0, 0, 'u1', '', 0)",
            "INSERT INTO vendaitem VALUES (1, 1, 10, 'CAFE', 10, 10, 100, 0, '', '', '', 'UN', 1)");
        // AVender reads the sale to load from pub.pedido when it is built, so this must be set
        // first.
        pub.pedido = 1;
        AVender venda = Robolectric.buildActivity(AVender.class).setup().get();
        clicar(venda, R.id.bVenPagtos);
        APagamentos pag = abrir(venda, APagamentos.class);
        assertEquals("100.00", texto(pag, R.id.ePgtPagar));

        // With no wallet chosen, saving is refused with a notice and no pagamento row is written.
        clicar(pag, R.id.bPgtGravar);
        assertEquals("Selecione uma carteira!", aviso());
        assertTrue(linhas("SELECT * FROM pagamento").isEmpty());

        escrever(pag, R.id.ePgtPagar, "40");
        clicar(pag, R.id.bPgtSelCarteira);
        ASelCarteira cart = abrir(pag, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 0);
        voltar(pag, cart);
        assertEquals("Dinheiro", texto(pag, R.id.tPgtCartSel));
        clicar(pag, R.id.bPgtGravar);
        // After 40 is saved in cash, the field shows what is left: 100 − 40 = 60.00.
        assertEquals("60.00", texto(pag, R.id.ePgtPagar));

        // the rest on term: the term wallet opens the instalments
        clicar(pag, R.id.bPgtSelCarteira);
        // Picking the on-term wallet (row 1) makes APagamentos start AParcelar for the 60 still in
        // the amount field.
        cart = abrir(pag, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 1);
        voltar(pag, cart);
        AParcelar parc = abrir(pag, AParcelar.class);
        assertEquals("60.00", texto(parc, R.id.tParcelarVlr));
        // Three instalments, 30 days apart, starting from the typed first due date; later checks
        // show each one is 60 / 3 = 20.
        escrever(parc, R.id.eParcelarParcs, "3");
        escrever(parc, R.id.eParcelarDias, "30");
        escrever(parc, R.id.eParcelaPrimeiro, "10/01/2031");
        clicar(parc, R.id.bParcelarGerar);
        assertEquals(3, linhasNaLista(parc, R.id.lParcelarLista));
        clicar(parc, R.id.bParcelaGravar);
        voltar(pag, parc);
        clicar(pag, R.id.bPgtGravar);
        // The instalments are saved and the term payment is recorded, so the whole 100 is covered
        // and 0.00 is left.
        assertEquals("0.00", texto(pag, R.id.ePgtPagar));

        // tapping the term payment and answering NÃO opens its instalments; the third is moved
        tocar(pag, R.id.lPgtLista, 1);
        // Answering NÃO to the question shown by tapping the row opens the instalments again
        // instead of deleting the payment.
        responder(false);
        parc = abrir(pag, AParcelar.class);
        tocar(parc, R.id.lParcelarLista, 2);
        AAlterarParcela alt = abrir(parc, AAlterarParcela.class);
        assertEquals("20.00", texto(alt, R.id.eAltParValor));
        // Only the due date of the third instalment changes; its value is typed back unchanged as
        // 20.00.
        escrever(alt, R.id.eAltParData, "20/03/2031");
        escrever(alt, R.id.eAltParValor, "20.00");
        clicar(alt, R.id.bAltParGravar);
        voltar(parc, alt);
        clicar(parc, R.id.bParcelaGravar);
        voltar(pag, parc);

        // the cash payment is deleted
        tocar(pag, R.id.lPgtLista, 0);
        // Answering SIM deletes the cash payment, so one row is left and its 40 goes back to the
        // amount still to pay.
        responder(true);
        assertEquals(1, linhasNaLista(pag, R.id.lPgtLista));
        assertEquals("40.00", texto(pag, R.id.ePgtPagar));
        // This button closes the screen, which voltar needs before it can pass the result back to
        // AVender.
        clicar(pag, R.id.bPagRegistrar);
        voltar(venda, pag);

        // Only the term row is left: wallet 2, value 60, and three instalments of 20.00. The
        // second due date is the first plus 30 days, and the third keeps the edited date.
        assertEquals("[2|60|[{ \"vencto\": \"10/01/2031\", \"valor\": 20.00, \"obs\" : \"\" }, "
                + "{ \"vencto\": \"09/02/2031\", \"valor\": 20.00, \"obs\" : \"\" }, "
                + "{ \"vencto\": \"20/03/2031\", \"valor\": 20.00, \"obs\" : \"\" }]]",
                linhas("SELECT carteira, valor, parcelas FROM pagamento WHERE idvenda = 1").toString());
        clicar(venda, R.id.bVenGravar);
        // After saving the sale, NÃO answers the question it asks; formapagto then records the
        // wallet name and amount of the remaining payment.
        responder(false);
        assertEquals("[A Prazo R$ 60.00 / ]", linhas("SELECT formapagto FROM venda").toString());
    }

    /** On term: a blank amount, the only payment deleted, a schedule used once, none generated. */
    @Test
    public void aPrazoSemValorUnicoApagadoESemGerar() {
        limpar();
        // Only the on-term wallet exists, so prazo, which takes row 0, always picks it.
        sql("INSERT INTO carteira VALUES (2, 'A Prazo', 'PRZ')");
        pub.pedido = 1;
        pub.vlrpedido = 100;
        // APagamentos is built directly with no venda row; pub.pedido and pub.vlrpedido give it
        // the sale number and the total of 100.
        APagamentos pag = Robolectric.buildActivity(APagamentos.class).setup().get();
        escrever(pag, R.id.ePgtPagar, "");
        prazo(pag);
        // A blank amount fails to parse as a number, and the notice carries the exception text
        // prefixed with "Parcelar:".
        assertEquals("Parcelar: empty String", aviso());
        escrever(pag, R.id.ePgtPagar, "60");
        prazo(pag);
        AParcelar parc = abrir(pag, AParcelar.class);
        // Two instalments are generated with the day interval field left unset.
        escrever(parc, R.id.eParcelarParcs, "2");
        escrever(parc, R.id.eParcelaPrimeiro, "10/01/2031");
        clicar(parc, R.id.bParcelarGerar);
        clicar(parc, R.id.bParcelaGravar);
        voltar(pag, parc);
        clicar(pag, R.id.bPgtGravar);
        assertEquals("60.00", texto(pag, R.id.tPgtPago));
        // the only payment deleted: nothing paid, nothing listed
        tocar(pag, R.id.lPgtLista, 0);
        responder(true);
        // Deleting the only payment leaves the paid total empty rather than 0.00, and the list
        // shows no rows.
        assertEquals("", texto(pag, R.id.tPgtPago));
        assertEquals(0, linhasNaLista(pag, R.id.lPgtLista));
        // saved again with another amount: one instalment of it, not the deleted payment's two
        String vencto = Funcoes.FormataData(Funcoes.SomarDias(new Date(), 30), "dd/MM/yyyy");
        escrever(pag, R.id.ePgtPagar, "50");
        // Saving without opening AParcelar stores a single instalment of the full 50, not the two
        // instalments of the deleted payment.
        clicar(pag, R.id.bPgtGravar);
        assertEquals("[50|[ { \"vencto\": \"" + vencto + "\", \"valor\": 50, \"obs\" : \"\" } ]]",
                linhas("SELECT valor, parcelas FROM pagamento").toString());
        // instalments saved without generating: the same single one
        tocar(pag, R.id.lPgtLista, 0);
        responder(true);
        prazo(pag);
        parc = abrir(pag, AParcelar.class);
        // AParcelar is saved without generating anything. Since nothing is paid, the amount field
        // is back at 100, and one instalment of 100.00 is stored.
        clicar(parc, R.id.bParcelaGravar);
        voltar(pag, parc);
        clicar(pag, R.id.bPgtGravar);
        assertEquals("[100|[ { \"vencto\": \"" + vencto + "\", \"valor\": 100.00, \"obs\" : \"\" } ]]",
                linhas("SELECT valor, parcelas FROM pagamento").toString());
        // a second payment in the same wallet is refused with the reason; the first one stays
        escrever(pag, R.id.ePgtPagar, "10");
        // The wallet is still selected from before, so this second payment in the same wallet
        // breaks a UNIQUE constraint. The notice starts with the SQLite message, and only the 100
        // row stays.
        clicar(pag, R.id.bPgtGravar);
        assertTrue(aviso(), aviso().startsWith("Gravar: UNIQUE constraint failed"));
        assertEquals("[100]", linhas("SELECT valor FROM pagamento").toString());
    }

    /**
     * Opens the wallet picker and takes its first row, handing the result back to APagamentos.
     * Callers that expect AParcelar open it themselves with abrir.
     */
    private static void prazo(APagamentos pag) {
        clicar(pag, R.id.bPgtSelCarteira);
        ASelCarteira cart = abrir(pag, ASelCarteira.class);
        tocar(cart, R.id.lCarLista, 0);
        voltar(pag, cart);
    }
}
