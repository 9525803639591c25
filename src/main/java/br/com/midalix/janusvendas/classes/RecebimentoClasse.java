/*
 * Stores and reads rows of the recebimentos table, opening a new MeuBD connection on each call.
 * The public fields mirror the table's columns. incluir writes them as one row, lista builds one
 * object for each row whose modo is 'X', and PrxId proposes the next id from the highest one
 * stored. No method throws to its caller: each records the message in pub.gerro, logs it through
 * pub.LogarErro and signals failure through its return value.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class RecebimentoClasse {
    public long id;
    public long conta;
    public String data;
    public double valor;
    public int carteira;
    public String obs;
    public String modo;
    public String uid;

    public boolean incluir(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            ContentValues itensCV = new ContentValues();
            itensCV.put("id", id);
            itensCV.put("conta", conta);
            itensCV.put("data", data);
            itensCV.put("valor", valor);
            itensCV.put("carteira", carteira);
            itensCV.put("obs", obs);
            itensCV.put("modo", modo);
            itensCV.put("uid", uid);

            // insertOrThrow raises on a rejected row, such as a duplicate key, so that case
            // reaches the catch and incluir returns false.
            db.insertOrThrow("recebimentos", null, itensCV);
            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.LogarErro(ctx, "RecebimentoClasse-incluir", pub.gerro, e.toString());
            return false;
        }
    }

    public ArrayList<RecebimentoClasse> lista(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            ArrayList<RecebimentoClasse> lista = new ArrayList<RecebimentoClasse>();
            // Only rows with modo 'X' are returned; rows with any other modo stay out of the list.
            String sql = "SELECT * FROM recebimentos WHERE modo = 'X';";
            Cursor c = db.rawQuery(sql, null);
            // An empty result gives null, not an empty list, and an exception also gives null, so
            // callers must check for null.
            if (c.getCount() < 1) {
                c.close();
                db.close();
                return null;
            }
            while (c.moveToNext()) {
                RecebimentoClasse r = new RecebimentoClasse();
                r.id = c.getLong(c.getColumnIndexOrThrow("id"));
                r.conta = c.getLong(c.getColumnIndexOrThrow("conta"));
                r.data = c.getString(c.getColumnIndexOrThrow("data"));
                r.valor = c.getDouble(c.getColumnIndexOrThrow("valor"));
                r.carteira = c.getInt(c.getColumnIndexOrThrow("carteira"));
                r.obs = c.getString(c.getColumnIndexOrThrow("obs"));
                r.modo = c.getString(c.getColumnIndexOrThrow("modo"));
                r.uid = c.getString(c.getColumnIndexOrThrow("uid"));
                lista.add(r);
            }
            c.close();
            db.close();
            return lista;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.LogarErro(ctx, "RecebimentoClasse-listar", pub.gerro, e.toString());
        }
        return null;
    }

    public long PrxId(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            // Sorting by id descending and keeping one row yields the highest id; with ids 3, 9
            // and 17 stored, the cursor holds 17.
            String sql = "SELECT id FROM recebimentos ORDER BY id DESC LIMIT 1;";
            long i;
            Cursor c = db.rawQuery(sql, null);
            // An empty table makes 1 the first id.
            if (c.getCount() < 1) {
                c.close();
                db.close();
                return 1;
            }
            c.moveToFirst();
            // The id is read as text and parsed, so a stored value that is not a whole number
            // throws and the method returns 0.
            i = Long.parseLong(c.getString(c.getColumnIndexOrThrow("id")));
            c.close();
            db.close();
            i++;
            return i;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.LogarErro(ctx, "RecebimentoClasse-Prx", pub.gerro, e.toString());
        }
        // 0 marks an error; the success paths return 1, or the highest id plus one, such as 18
        // after 17.
        return 0;
    }
}
