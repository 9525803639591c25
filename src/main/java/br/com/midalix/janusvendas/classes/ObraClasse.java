/*
 * Holds one obra record tied to a cliente and writes it as a new row in the local obra table
 * through MeuBD.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class ObraClasse {
    public long id;
    public long cliente;
    public String descricao;
    public String endereco;
    public String numero;
    public String complemento;
    public String bairro;
    public String cidade;
    public String uf;
    public String contrato;
    public String pedido;
    public boolean nova;

    /**
     * Uses SQLiteDatabase.insert, which reports failure by returning -1 instead of throwing; that
     * result is not checked. With no catch, any exception from opening the database reaches the
     * caller. The boolean nova is stored as a Boolean value.
     */
    public void incluir(Context c){
        MeuBD db = new MeuBD(c);
        SQLiteDatabase banco = db.getWritableDatabase();
        ContentValues dados = new ContentValues();
        dados.put("id",id);
        dados.put("cliente",cliente);
        dados.put("descricao",descricao);
        dados.put("endereco",endereco);
        dados.put("numero",numero);
        dados.put("complemento",complemento);
        dados.put("bairro",bairro);
        dados.put("cidade",cidade);
        dados.put("uf",uf);
        dados.put("contrato",contrato);
        dados.put("pedido",pedido);
        dados.put("nova",nova);
        banco.insert("obra",null,dados);
        banco.close();
    }
}
