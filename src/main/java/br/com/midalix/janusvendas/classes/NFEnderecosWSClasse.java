/*
 * Stores and loads one web service address row in "enderecosws", using the same fields as both
 * input and output. incluir writes uf, modelo, operacao and both addresses, without id. ler takes
 * the current uf, operacao and modelo as the search key and overwrites every field from the first
 * match, or sets id to -1 when nothing matches.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class NFEnderecosWSClasse {

    // enderecos webservice NFe
    public long id;
    public int modelo;
    public String uf,operacao,producao,homologacao;

    public void incluir(Context ctx) {

        MeuBD meubd = new MeuBD(ctx);
        SQLiteDatabase banco = meubd.getWritableDatabase();

        ContentValues val = new ContentValues();

        val.put("uf", uf);
        val.put("modelo", modelo);
        val.put("operacao",operacao);
        val.put("producao",producao);
        val.put("homologacao",homologacao);

        banco.insert("enderecosws", null, val);
        banco.close();

    }

    public void ler(Context ctx) {

        MeuBD meubd = new MeuBD(ctx);
        SQLiteDatabase banco = meubd.getWritableDatabase();
        // uf and operacao go in as bound arguments, while modelo is placed into the SQL text as a
        // number.
        Cursor c = banco.rawQuery("select * from enderecosws where ((uf = ?) and (operacao = ?) and (modelo = "+String.valueOf(modelo)+"))",new String[]{String.valueOf(uf),String.valueOf(operacao)});

        if (c.getCount() < 1) {
            this.id = -1;
            c.close();
            banco.close();
            return;
        }

        c.moveToFirst();

        // The reads by position take the table's column order to be id, modelo, uf, operacao,
        // producao, homologacao, the same names that EnderecosWS.ler lists explicitly.
        this.id = c.getLong(0);
        this.modelo = c.getInt(1);
        this.uf = c.getString(2);
        this.operacao = c.getString(3);
        this.producao = c.getString(4);
        this.homologacao = c.getString(5);

        c.close();
        banco.close();

    }

}
