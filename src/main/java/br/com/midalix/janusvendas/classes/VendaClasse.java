/*
 * Keeps sales in the venda table, with public fields that mirror its columns. incluir adds a row,
 * alterar rewrites the row with the same idvenda, ler loads one sale by id, PrxVenda proposes the
 * next id and listarnovos returns the sales flagged with troca = 1. Each call opens its own MeuBD
 * connection and closes it on the normal path. No method throws: the message goes to pub.gerro and
 * the method answers false, 0 or null. Columns are read by name, so their order in the table does
 * not matter here.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class VendaClasse {
    public long idvenda;
    public String data;
    public long cliente;
    public double vlrmerc;
    public double vlrfrete;
    public double vlrdesconto;
    public double vlrtotal;
    public String formapagto;
    public String obs;
    public boolean troca;
    public long obra;
    public String uid;
    public String nota;
    public long registro;

    /**
     * Returns false only when an exception occurs, and pub.gerro then holds its message.
     */
    public boolean incluir(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);

            SQLiteDatabase db = mydb.getWritableDatabase();
            ContentValues valores = new ContentValues();
            valores.put("idvenda", idvenda);
            valores.put("data", data);
            valores.put("cliente", cliente);
            valores.put("vlrmerc", vlrmerc);
            valores.put("vlrfrete", vlrfrete);
            valores.put("vlrdesconto", vlrdesconto);
            valores.put("vlrtotal", vlrtotal);
            valores.put("formapagto", formapagto);
            valores.put("obs", obs);
            // troca is stored as 1 whatever the field holds, so every sale written here is picked
            // up by listarnovos.
            valores.put("troca", 1);
            valores.put("obra", obra);
            valores.put("uid", uid);
            valores.put("nota", nota);
            valores.put("registro", registro);

            db.insert("venda", null, valores);

            db.close();
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Matches the row by idvenda and writes every column, including idvenda itself with the same
     * value; an id with no row leaves the table unchanged.
     */
    public boolean alterar(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);

            SQLiteDatabase db = mydb.getWritableDatabase();
            ContentValues valores = new ContentValues();
            valores.put("idvenda", idvenda);
            valores.put("data", data);
            valores.put("cliente", cliente);
            valores.put("vlrmerc", vlrmerc);
            valores.put("vlrfrete", vlrfrete);
            valores.put("vlrdesconto", vlrdesconto);
            valores.put("vlrtotal", vlrtotal);
            valores.put("formapagto", formapagto);
            valores.put("obs", obs);
            // As in incluir, troca is set back to 1, so an edited sale is listed again by
            // listarnovos.
            valores.put("troca", 1);
            valores.put("obra", obra);
            valores.put("uid", uid);
            valores.put("nota", nota);
            valores.put("registro", registro);

            db.update("venda", valores, "idvenda = " + String.valueOf(idvenda), null);

            db.close();
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Loads the sale with the given id into this object and returns true. When no sale has that
     * id, or an error occurs, it sets idvenda to -1, returns false and resets no other field.
     */
    public boolean ler(Context ctx, long idvenda) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            String sql = "SELECT * FROM venda WHERE idvenda = " + String.valueOf(idvenda) + ";";
            Cursor c = db.rawQuery(sql, null);
            if (c.getCount() < 1) {
                this.idvenda = -1;
                c.close();
                db.close();
                return false;
            }
            c.moveToFirst();
            this.idvenda = c.getLong(c.getColumnIndexOrThrow("idvenda"));
            this.data = c.getString(c.getColumnIndexOrThrow("data"));
            this.cliente = c.getLong(c.getColumnIndexOrThrow("cliente"));
            this.vlrmerc = c.getDouble(c.getColumnIndexOrThrow("vlrmerc"));
            this.vlrfrete = c.getDouble(c.getColumnIndexOrThrow("vlrfrete"));
            this.vlrdesconto = c.getDouble(c.getColumnIndexOrThrow("vlrdesconto"));
            this.vlrtotal = c.getDouble(c.getColumnIndexOrThrow("vlrtotal"));
            this.formapagto = c.getString(c.getColumnIndexOrThrow("formapagto"));
            this.obs = c.getString(c.getColumnIndexOrThrow("obs"));
            // troca is stored as an integer; any non-zero value reads as true.
            this.troca = c.getInt(c.getColumnIndexOrThrow("troca")) != 0;
            this.obra = c.getLong(c.getColumnIndexOrThrow("obra"));
            this.uid = c.getString(c.getColumnIndexOrThrow("uid"));
            this.nota = c.getString(c.getColumnIndexOrThrow("nota"));
            this.registro = c.getLong(c.getColumnIndexOrThrow("registro"));

            c.close();
            db.close();
        } catch (Exception e) {
            this.idvenda = -1;
            pub.gerro = e.getMessage();
            return false;
        }
        return true;
    }

    public long PrxVenda(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            long i;
            // MAX gives the highest idvenda; with sales 1 to 41 stored, the method returns 42.
            String sql = "SELECT MAX(idvenda) FROM venda;";
            Cursor c = db.rawQuery(sql, null);

            // A count below one makes 1 the first id.
            if (c.getCount() < 1) {
                c.close();
                db.close();
                return 1;
            }

            c.moveToFirst();
            i = c.getLong(0);
            c.close();
            db.close();
            i++;
            return i;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        // 0 is returned only after an exception.
        return 0;
    }

    /**
     * Builds one VendaClasse for each row whose troca is 1, in the order SQLite returns them.
     */
    public ArrayList<VendaClasse> listarnovos(Context ctx) {
        try {
            MeuBD mydb = new MeuBD(ctx);
            SQLiteDatabase db = mydb.getWritableDatabase();
            ArrayList<VendaClasse> lista = new ArrayList<VendaClasse>();
            String sql = "SELECT * FROM venda WHERE troca = 1;";
            Cursor c = db.rawQuery(sql, null);
            // No matching rows gives an empty list, unlike RecebimentoClasse.lista, which gives
            // null; here null means an exception occurred.
            if (c.getCount() < 1) {
                c.close();
                db.close();
                return lista;
            }
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop visits every row.
            while (c.moveToNext()) {
                VendaClasse v = new VendaClasse();
                v.idvenda = c.getLong(c.getColumnIndexOrThrow("idvenda"));
                v.data = c.getString(c.getColumnIndexOrThrow("data"));
                v.cliente = c.getLong(c.getColumnIndexOrThrow("cliente"));
                v.vlrmerc = c.getDouble(c.getColumnIndexOrThrow("vlrmerc"));
                v.vlrfrete = c.getDouble(c.getColumnIndexOrThrow("vlrfrete"));
                v.vlrdesconto = c.getDouble(c.getColumnIndexOrThrow("vlrdesconto"));
                v.vlrtotal = c.getDouble(c.getColumnIndexOrThrow("vlrtotal"));
                v.formapagto = c.getString(c.getColumnIndexOrThrow("formapagto"));
                v.obs = c.getString(c.getColumnIndexOrThrow("obs"));
                v.troca = c.getInt(c.getColumnIndexOrThrow("troca")) != 0;
                v.obra = c.getLong(c.getColumnIndexOrThrow("obra"));
                v.uid = c.getString(c.getColumnIndexOrThrow("uid"));
                v.nota = c.getString(c.getColumnIndexOrThrow("nota"));
                v.registro = c.getLong(c.getColumnIndexOrThrow("registro"));
                lista.add(v);
            }
            c.close();
            db.close();
            return lista;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return null;
    }
}
