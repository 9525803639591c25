/*
 * Inserts one product grade entry (product, abbreviation, description) into the "grade" table,
 * opening and closing the database through MeuBD on each call.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class GradeClasse {
    // grade de produtos
    public long produto,id;
    public String sigla,descricao;

    // incluir
    public void incluir(Context ctx) {
        MeuBD meubd = new MeuBD(ctx);
        SQLiteDatabase banco = meubd.getWritableDatabase();
        ContentValues val = new ContentValues();

        // The id field is not written, so the row's id column gets whatever value the table
        // assigns, and the field is left unchanged.
        val.put("produto",produto);
        val.put("sigla", sigla);
        val.put("descricao", descricao);

        banco.insert("grade", null, val);
        banco.close();

    }

}
