/*
 * Maintains the local carteira table of code, description and abbreviation entries. incluir writes
 * the public fields as a row, ler fills them from the row with a given code, and listar returns
 * every row as new objects sorted by code. Each method opens and closes its own database handle.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class CarteiraClasse {

    public long carteira;
    public String descricao;
    public String sigla;

    public CarteiraClasse() {
    }

    /**
     * Has no try block, so exceptions from opening or inserting reach the caller, and the insert's
     * result is not returned.
     */
    public void incluir(Context contA) {
        MeuBD bCarteira = new MeuBD(contA);
        SQLiteDatabase bancoCarteira = bCarteira.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("carteira", carteira);
        valores.put("descricao", descricao);
        valores.put("sigla", sigla);

        bancoCarteira.insert("carteira", null, valores);
        bancoCarteira.close();

    }

    /**
     * Returns true only when a row with code cod was found and loaded. When no row matches,
     * carteira becomes -1 and descricao and sigla stay unchanged. An exception sets pub.gerro and
     * returns false.
     */
    public boolean ler(Context contA, long cod) {
        try {
            MeuBD bCarteira = new MeuBD(contA);
            SQLiteDatabase bancoCarteira = bCarteira.getWritableDatabase();
            String sql = "SELECT * FROM carteira WHERE carteira = " + String.valueOf(cod) + ";";
            Cursor cur = bancoCarteira.rawQuery(sql, null);
            if (cur.getCount() < 1) {
                cur.close();
                bancoCarteira.close();
                carteira = -1;
                return  false;
            } else {
                // The cursor starts before the first row, so moveToNext lands on the first match.
                cur.moveToNext();
                carteira = cur.getLong(cur.getColumnIndexOrThrow("carteira"));
                descricao = cur.getString(cur.getColumnIndexOrThrow("descricao"));
                sigla = cur.getString(cur.getColumnIndexOrThrow("sigla"));
                cur.close();
                bancoCarteira.close();
            }
        }catch (Exception e) {
            pub.gerro = e.getMessage();
            return false;
        }
        return  true;
    }

    /**
     * Returns null instead of an empty list when the table has no rows.
     */
    public ArrayList<CarteiraClasse> listar(Context contA) {
        MeuBD bCarteira = new MeuBD(contA);
        SQLiteDatabase bancoCarteira = bCarteira.getWritableDatabase();
        String sql = "SELECT * FROM carteira ORDER BY carteira;";
        Cursor cur = bancoCarteira.rawQuery(sql, null);

        if (cur.getCount() < 1) {
            cur.close();
            bancoCarteira.close();
            return null;
        } else {
            ArrayList<CarteiraClasse> arrCar = new ArrayList<CarteiraClasse>();
            while (cur.moveToNext()) {
                CarteiraClasse c = new CarteiraClasse();
                c.carteira = cur.getLong(cur.getColumnIndexOrThrow("carteira"));
                c.descricao = cur.getString(cur.getColumnIndexOrThrow("descricao"));
                c.sigla = cur.getString(cur.getColumnIndexOrThrow("sigla"));
                arrCar.add(c);
            }
            cur.close();
            bancoCarteira.close();
            return  arrCar;
        }
    }
}
