/*
 * Stores and reads the ualt row for a product, made of the columns produto, varejo, atacado,
 * unidade and fator. incluir inserts the fields as one row. ler loads the first row for the given
 * product and sets produto to -1 when none exists, leaving the other fields untouched.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class UAltClasse {
    public long produto;
    public double varejo;
    public double atacado;
    public String unidade;
    public double fator;

    public void incluir(Context ctx) {
        MeuBD mydb = new MeuBD(ctx);

        SQLiteDatabase db = mydb.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("produto", produto);
        valores.put("varejo", varejo);
        valores.put("atacado", atacado);
        valores.put("unidade", unidade);
        valores.put("fator", fator);

        db.insert("ualt", null, valores);

        db.close();
    }

    public void ler(Context ctx, long produto) {
        MeuBD mydb = new MeuBD(ctx);
        SQLiteDatabase db = mydb.getReadableDatabase();
        String sql = "SELECT * FROM ualt WHERE produto = " + String.valueOf(produto) + ";";
        Cursor c = db.rawQuery(sql, null);
        if (c.getCount() < 1) {
            c.close();
            db.close();
            this.produto = -1;
            return;
        }
        c.moveToFirst();
        // Columns are read by position, so the table must keep the order produto, varejo, atacado,
        // unidade, fator.
        this.produto = c.getLong(0);
        this.varejo = c.getDouble(1);
        this.atacado = c.getDouble(2);
        this.unidade = c.getString(3);
        this.fator = c.getDouble(4);

        c.close();
        db.close();
    }
}
