/*
 * Maps one row of the vendaitem table to public fields and back, with insert, update, a filtered
 * listing and a next-id helper. Each method opens its own database through MeuBD, runs one
 * statement and closes it, so the methods share nothing except the instance's fields. Failures are
 * not thrown: the exception message goes to pub.gerro and the method returns false, null or 0, so
 * callers must check the return value. incluir writes iditem exactly as it is set, so iditem must
 * be filled first, for example from PrxItem.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class VendaItemClasse {
    public long iditem;
    public long idvenda;
    public long produto;
    public String descricao;
    public double qtde;
    public double unitario;
    public double total;
    public boolean troca;
    public String grade;
    public String compl;
    public String uid;
    public String unidade;
    public double fator;

    public VendaItemClasse() {

    }

    /**
     * A true result means only that no exception was thrown, because the row id returned by insert
     * is discarded.
     */
    public boolean incluir(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("iditem", this.iditem);
            cv.put("idvenda", this.idvenda);
            cv.put("produto", this.produto);
            cv.put("descricao", this.descricao);
            cv.put("qtde", this.qtde);
            cv.put("unitario", this.unitario);
            cv.put("total", this.total);
            // SQLite keeps this boolean as an integer, and listar reads it back as true only when
            // it equals 1.
            cv.put("troca", this.troca);
            cv.put("grade", this.grade);
            cv.put("compl", this.compl);
            cv.put("uid", this.uid);
            cv.put("unidade", this.unidade);
            cv.put("fator", this.fator);
            db.insert("vendaitem", null, cv);
            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    /**
     * Rewrites every column of the row whose iditem equals this.iditem; if no row matches, nothing
     * changes and the method still returns true.
     */
    public boolean alterar(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("iditem", this.iditem);
            cv.put("idvenda", this.idvenda);
            cv.put("produto", this.produto);
            cv.put("descricao", this.descricao);
            cv.put("qtde", this.qtde);
            cv.put("unitario", this.unitario);
            cv.put("total", this.total);
            cv.put("troca", this.troca);
            cv.put("grade", this.grade);
            cv.put("compl", this.compl);
            cv.put("uid", this.uid);
            cv.put("unidade", this.unidade);
            cv.put("fator", this.fator);
            // iditem is both written and used as the key, so the row keeps its id and this method
            // cannot move a row to another id.
            db.update("vendaitem", cv, "iditem = " + String.valueOf(this.iditem), null);
            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    /**
     * condicao is appended verbatim after the table name, so it must be empty or a complete clause
     * such as "WHERE idvenda = 5". Null is returned both when nothing matches and on error, so
     * null alone does not tell the two apart.
     */
    public ArrayList<VendaItemClasse> listar(Context ctx, String condicao) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM vendaitem " + condicao + ";", null);
            if (cursor.getCount() < 1) {
                cursor.close();
                db.close();
                return null;
            }

            ArrayList<VendaItemClasse> lista = new ArrayList<>();
            while (cursor.moveToNext()) {
                VendaItemClasse item = new VendaItemClasse();
                // Columns are read by name, so a missing column throws, the catch below stores the
                // message and the whole call returns null.
                item.iditem = cursor.getLong(cursor.getColumnIndexOrThrow("iditem"));
                item.idvenda = cursor.getLong(cursor.getColumnIndexOrThrow("idvenda"));
                item.produto = cursor.getLong(cursor.getColumnIndexOrThrow("produto"));
                item.descricao = cursor.getString(cursor.getColumnIndexOrThrow("descricao"));
                item.qtde = cursor.getDouble(cursor.getColumnIndexOrThrow("qtde"));
                item.unitario = cursor.getDouble(cursor.getColumnIndexOrThrow("unitario"));
                item.total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
                item.troca = cursor.getInt(cursor.getColumnIndexOrThrow("troca")) == 1;
                item.grade = cursor.getString(cursor.getColumnIndexOrThrow("grade"));
                item.compl = cursor.getString(cursor.getColumnIndexOrThrow("compl"));
                item.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                item.unidade = cursor.getString(cursor.getColumnIndexOrThrow("unidade"));
                item.fator = cursor.getDouble(cursor.getColumnIndexOrThrow("fator"));
                lista.add(item);
            }

            cursor.close();
            db.close();
            return lista;
        } catch (Exception ex) {
            pub.gerro = ex.getMessage();
        }
        return null;
    }

    /**
     * The next id is the table-wide maximum plus one, across all sales rather than per sale; with
     * ids 3 and 7 stored it returns 8. Nothing reserves the number, so two calls before an incluir
     * return the same value, and 0 on error must not be used as an id.
     */
    public long PrxItem(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT MAX(iditem) FROM vendaitem;", null);
            if (cursor.getCount() < 1) {
                cursor.close();
                db.close();
                return 1L;
            }
            cursor.moveToFirst();
            long retorno = cursor.getLong(0);
            cursor.close();

            db.close();
            return retorno + 1;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return 0;
    }
}
