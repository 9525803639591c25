/*
 * Stores and fetches the signature text linked to a sale in the local assinatura table. incluir
 * inserts the two public fields as one row, and ler fills them from the row whose idvenda matches.
 * Each call opens its own database handle and closes it before returning normally. On an exception
 * the message goes to pub.gerro and pub.LogarErro under the tag ASSINATURA, and false is returned.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

public class AssinaturaClasse {

    public long idvenda;
    public String assinatura;

    public boolean incluir(Context contA) {

        try {
            MeuBD bAssinatura = new MeuBD(contA);
            SQLiteDatabase bancoAssinatura = bAssinatura.getWritableDatabase();

            ContentValues valores = new ContentValues();
            valores.put("idvenda", idvenda);
            valores.put("assinatura", assinatura);
            bancoAssinatura.insert("assinatura", null, valores);
            bancoAssinatura.close();
            return  true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.LogarErro(contA, "ASSINATURA", e.getMessage(), "");
            return false;
        }
    }

    /**
     * Reads columns by position, so idvenda must be the table's first column and assinatura the
     * second. With no match, idvenda becomes -1 and assinatura keeps its previous value.
     */
    public boolean ler(Context contA, long codV) {
        try {
            MeuBD bAssinatura = new MeuBD(contA);
            SQLiteDatabase bancoAssinatura = bAssinatura.getWritableDatabase();
            String sql = "SELECT * FROM assinatura WHERE idvenda = " + codV;
            Cursor cur = bancoAssinatura.rawQuery(sql, null);
            if (cur.getCount() < 1) {
                idvenda = -1;
                cur.close();
                bancoAssinatura.close();
                return false;
            } else {
                cur.moveToFirst();
                idvenda = cur.getLong(0);
                assinatura = cur.getString(1);
                cur.close();
                bancoAssinatura.close();
            }
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.LogarErro(contA, "ASSINATURA", e.getMessage(), "");
            return false;
        }
    }
}
