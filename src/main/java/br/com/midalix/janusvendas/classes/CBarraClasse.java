/*
 * Saves one barcode-to-product pairing as a row in the local cbarra table, opening and closing its
 * own database handle.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class CBarraClasse {

    public String cbarra;
    public long produto;

    /**
     * No try block and no result: exceptions from opening or inserting reach the caller.
     */
    public void incluir(Context contA) {
        MeuBD bCB = new MeuBD(contA);
        SQLiteDatabase bancoCB = bCB.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("cbarra", cbarra);
        valores.put("produto", produto);
        bancoCB.insert("cbarra", null, valores);
        bancoCB.close();
    }

}
