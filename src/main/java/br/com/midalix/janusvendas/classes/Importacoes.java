/*
 * Records, for each table name, the date and time of its last import in the "importacoes" table.
 * incluir writes or overwrites that pair, and ler returns a new Importacoes holding the stored
 * datahora. On any exception both methods log it through pub.LogarErro under "IMPORTACAO", copy
 * the message to pub.gerro, and return false or null.
 */
package br.com.midalix.janusvendas.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

public class Importacoes {

    public String tabela = "", datahora = "";

    /**
     * Writes the fields of the argument i, not those of the instance the method is called on.
     */
    public Boolean incluir(Context ctx, Importacoes i){

        try {

            MeuBD meubd = new MeuBD(ctx);
            SQLiteDatabase banco = meubd.getWritableDatabase();

            // REPLACE removes a row that conflicts on a unique or primary key and inserts the new
            // pair, rather than raising an error.
            String sql = "REPLACE INTO importacoes (tabela,datahora) VALUES (?,?);";
            banco.execSQL(sql, new Object[]{i.tabela, i.datahora});
            banco.close();

            return true;

        } catch (Exception e) {

            pub.LogarErro(ctx, "IMPORTACAO", e.getMessage(), e.toString());
            pub.gerro = e.getMessage();
            return false;
        }

    }

    /**
     * Returns null only after an exception. A table with no stored record still yields an object,
     * with tabela set and datahora left as "".
     */
    public Importacoes ler(Context ctx, String tabela){

        try {

            MeuBD meubd = new MeuBD(ctx);
            SQLiteDatabase banco = meubd.getWritableDatabase();
            Importacoes iRetorno = new Importacoes();
            iRetorno.tabela = tabela;

            String sql = "SELECT datahora FROM importacoes WHERE tabela = ?;";
            Cursor c = banco.rawQuery(sql, new String[]{String.valueOf(tabela)});

            // moveToFirst is false when there are no rows, and isNull skips a stored NULL; in both
            // cases datahora keeps its default "".
            if (c.moveToFirst() && !c.isNull(0)) iRetorno.datahora = c.getString(0);
            c.close();

            banco.close();
            return iRetorno;

        } catch (Exception e) {

            pub.LogarErro(ctx, "IMPORTACAO", e.getMessage(), e.toString());
            pub.gerro = e.getMessage();
            return null;
        }

    }

}
