/*
 * Appends event records to the SQLite table elog and reads them all back through the MeuBD helper.
 * incluir writes one event from this object's fields, and listar returns every stored event as new
 * objects. Neither method catches exceptions, so database errors reach the caller.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

import java.util.ArrayList;

// Classe para manipular a tabela de eventos "elog" do sistema

public class ELogClasse {
    public long id;
    public String hora;
    public String modulo;
    public String mensagem;
    public String detalhes;

    // Método para incluir um registro no arquivo de eventos
    public void incluir(Context contexto) {
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        ContentValues dados = new ContentValues();
        // id is left out of the values, so the stored row does not take this.id; listar reads back
        // the id held in the table.
        dados.put("hora", this.hora);
        dados.put("modulo",this.modulo);
        dados.put("mensagem",this.mensagem);
        dados.put("detalhes",this.detalhes);
        bd.insert("elog",null,dados);
        bd.close();
    }

    // Método para listar o arquivo de eventos em ordem de hora
    public ArrayList<ELogClasse> listar(Context contexto) {
        Cursor cursor;
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consulta
        String sql = "SELECT * FROM elog ORDER BY hora;";
        // When hora holds text, ORDER BY compares it character by character, so the list follows
        // time only if every value puts the larger units first.
        cursor = bd.rawQuery(sql,null);
        // An empty log yields null, not an empty list, so callers must test for null.
        if(cursor.getCount()<1){
            cursor.close();
            bd.close();
            return null;
        }
        ArrayList<ELogClasse> lista = new ArrayList<>();
        while (cursor.moveToNext()) {
            ELogClasse linha = new ELogClasse();
            // Pega do banco de dados
            linha.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            linha.hora = cursor.getString(cursor.getColumnIndexOrThrow("hora"));
            linha.modulo = cursor.getString(cursor.getColumnIndexOrThrow("modulo"));
            linha.mensagem = cursor.getString(cursor.getColumnIndexOrThrow("mensagem"));
            linha.detalhes = cursor.getString(cursor.getColumnIndexOrThrow("detalhes"));
            lista.add(linha);
        }
        cursor.close();
        bd.close();
        return lista;
    }

}
