/*
 * Stores and looks up web service addresses in the "enderecosws" table, one row per modelo, uf and
 * operacao, each row holding a production address and a homologation address. Both methods catch
 * any exception, copy its message into pub.gerro and return a failure value (false or "") instead
 * of throwing.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

public class EnderecosWS {

    public int id,modelo;
    public String uf,operacao,producao,homologacao;

    /**
     * Inserts the current fields, including id, as one row and returns true once insert has been
     * called without an exception.
     */
    public boolean incluir(Context ctx) {

        try{

            MeuBD meubd = new MeuBD(ctx);
            SQLiteDatabase banco = meubd.getWritableDatabase();
            ContentValues val = new ContentValues();

            val.put("id",id);
            val.put("modelo", modelo);
            val.put("uf", uf);
            val.put("operacao",operacao);
            val.put("producao",producao);
            val.put("homologacao",homologacao);

            banco.insert("enderecosws", null, val);
            banco.close();
            return true;

        } catch (Exception e) {

            pub.gerro =e.getMessage();
            return false;
        }

    }

    /**
     * Returns producao when ambiente is "1" and homologacao when it is "2"; any other ambiente, no
     * matching row or an error gives "". For example, ambiente "2" reads column index 5.
     */
    public String ler(Context ctx, int modelo, String uf, String operacao, String ambiente){

        //ambiente: "1" - produção, "2"-homologação

        String resp = "";

        try{
            MeuBD meubd = new MeuBD(ctx);
            SQLiteDatabase banco = meubd.getReadableDatabase();
            Cursor c = banco.query("enderecosws",new String[]{"id","modelo","uf","operacao","producao","homologacao"},"modelo = ? AND uf = ? AND operacao = ?",new String[]{String.valueOf(modelo),uf,operacao},null,null,null);

            if (c.getCount() < 1) {
                c.close();
                banco.close();
                return "";
            }

            if(c.moveToFirst()){

                // Indexes 4 and 5 follow the order of the projection array passed to query, not
                // the table's own column order.
                if(ambiente.equals("1"))resp = c.getString(4);
                if(ambiente.equals("2"))resp = c.getString(5);

            }

            c.close();
            banco.close();
            return resp;

        } catch (Exception e) {

            pub.gerro =e.getMessage();
            return "";

        }

    }


}
