/*
 * Stores and reads the note record kept for a sale in vendanota, keyed by idvenda: model, xml and
 * pdf text, key and number. incluir inserts the fields, ler loads one sale's row into this
 * instance, and ultimaNota returns the highest stored number. Each call opens and closes its own
 * database, and errors set pub.gerro and return false or -1.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

public class VendaNotaClasse {
    public long idvenda;
    public int modelo;
    public String xml;
    public String pdf;
    public String chave;
    public int numero;

    public VendaNotaClasse() {
    }

    public boolean incluir(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("idvenda", this.idvenda);
            cv.put("modelo", this.modelo);
            cv.put("xml", this.xml);
            cv.put("pdf", this.pdf);
            cv.put("chave", this.chave);
            cv.put("numero", this.numero);
            db.insert("vendanota", null, cv);
            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    /**
     * Columns are read by position, so this relies on vendanota's column order being idvenda,
     * modelo, xml, pdf, chave, numero. With no row, idvenda is set to -1 and false is returned; on
     * an exception idvenda keeps its earlier value.
     */
    public boolean ler(Context ctx, long id) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getReadableDatabase();

            // Criando o Cursor para ler a tabela
            Cursor cursor = db.rawQuery("SELECT * FROM vendanota WHERE idvenda = " + String.valueOf(id) + ";", null);

            // Verificando se encontrou algo
            if (cursor.getCount() < 1) {
                cursor.close();
                db.close();
                this.idvenda = -1;
                return false;
            }

            // Mandando ler, como deve ter apenas 1, não vou usar loop...
            cursor.moveToFirst();

            this.idvenda = cursor.getLong(0);
            this.modelo = cursor.getInt(1);
            this.xml = cursor.getString(2);
            this.pdf = cursor.getString(3);
            this.chave = cursor.getString(4);
            this.numero = cursor.getInt(5);
            cursor.close();
            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    /**
     * Returns the largest numero, for example 15 when 8 and 15 are stored. -1 comes back both for
     * an empty table and on error, so that value alone does not tell the two apart.
     */
    public int ultimaNota(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT numero FROM vendanota ORDER BY numero DESC LIMIT 1;", null);

            if (cursor.getCount() < 1) {
                cursor.close();
                db.close();
                return -1;
            }

            cursor.moveToFirst();
            int ret = cursor.getInt(0);
            cursor.close();
            db.close();
            return ret;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return -1;
    }
}
