package br.com.midalix.janusvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import br.com.midalix.janusvendas.classes.ConfigClasse;

/**
 * Test helper: follows the screens as the app hands them on (started for result, then the result
 * back to the caller), and reads and writes the local database.
 */
final class Telas {
    private static final Map<Activity, Intent> pedidos = new IdentityHashMap<>();

    private Telas() {
    }

    /** Fresh settings and no leftovers of an earlier test in the shared pub fields. */
    static void limpar() {
        pub.config = new ConfigClasse();
        pub.pedido = 0;
        pub.cliente = 0;
        pub.produto = 0;
        pub.filtrosel = null;
        pub.litems = null;
        pub.lpgtos = null;
        pub.lparcs = null;
        pub.txtparcelas = "";
        pub.spagto = "";
        pedidos.clear();
    }

    static void sql(String... comandos) {
        SQLiteDatabase db = new MeuBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String c : comandos) db.execSQL(c);
        db.close();
    }

    /** Rows of a local query, each as its columns joined by "|". */
    static List<String> linhas(String consulta) {
        SQLiteDatabase db = new MeuBD(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(consulta, null);
        List<String> r = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : "").append(c.getString(i));
            r.add(s.toString());
        }
        c.close();
        db.close();
        return r;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that de started for result, built from that intent. */
    static <T extends Activity> T abrir(Activity de, Class<T> tela) {
        ShadowActivity.IntentForResult it = shadowOf(de).getNextStartedActivityForResult();
        assertEquals(tela.getName(), it.intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(tela, it.intent).setup().get();
        pedidos.put(a, it.intent);
        idle();
        return a;
    }

    /** The closed screen's result handed back to its caller. */
    static void voltar(Activity de, Activity filha) {
        assertTrue(filha.getClass().getSimpleName() + " closed", filha.isFinishing());
        shadowOf(de).receiveResult(pedidos.remove(filha), shadowOf(filha).getResultCode(),
                shadowOf(filha).getResultIntent());
        idle();
    }

    static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void escrever(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tocar(Activity a, int lista, int pos) {
        ListView lv = a.findViewById(lista);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        idle();
    }

    static int linhasNaLista(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** The message of the latest dialog (pub.Aviso or a confirmation), "" when none has shown. */
    static String aviso() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Answers the latest confirmation: SIM (positive) or NÃO (negative). */
    static void responder(boolean sim) {
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(sim ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** ARealizadas: taps the sale's row, then the item of the PopupMenu it shows. */
    static void menu(ARealizadas r, int linha, int item) {
        tocar(r, R.id.lReaLista, linha);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        idle();
    }

    /** The PDF that de handed to WhatsApp: its content Uri. */
    static Uri whatsapp(Activity de) {
        Intent envio = shadowOf(de).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("com.whatsapp", envio.getPackage());
        assertEquals("application/pdf", envio.getType());
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return envio.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static void cliente(long codigo, String nome) {
        sql("INSERT INTO cliente (cliente, nome, fantasia, cnpj, ie, cep, logradouro, numero, complemento, bairro, "
                + "cidade, uf, codibge, fone1, fone2, email, novo, preco, atual, pagtos) VALUES (" + codigo + ", '"
                + nome + "', '" + nome + "', '12345678901', '', 0, 'Rua A', '1', '', 'Centro', 'Cidade', 'SP', "
                + "3550308, '', '', '', 0, 'V', 0, '')");
    }

    static void produto(long codigo, String descricao, double varejo, double atacado, double disponivel) {
        sql("INSERT INTO produto (produto, descricao, grupo, unidade, preco1, preco2, custo, substituido, disponivel, "
                + "imagem, imagem1, ncm, alternativo, marca) VALUES (" + codigo + ", '" + descricao + "', 'G', 'UN', "
                + varejo + ", " + atacado + ", 1, 0, " + disponivel + ", '', '', '', '', '')");
    }
}
