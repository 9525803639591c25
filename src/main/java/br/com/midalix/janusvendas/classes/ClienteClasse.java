/*
 * Maps one row of the SQLite table cliente onto public fields and moves it in and out of the
 * database through the MeuBD helper. incluir writes every field as a new row, and ler fills the
 * object from the row whose key matches. atualizar rewrites the row keyed by the current cliente
 * field, so that field must be set, by ler or by assignment, before calling it. listar and
 * CodigosCadastrados return many rows or keys, and ProximoCodigo computes a fresh key in the
 * 99000000 to 99999999 band. Each method opens its own database handle from a new MeuBD, and the
 * three boolean methods report an exception by storing its message in pub.gerro.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class ClienteClasse {
    public long cliente;
    public String nome;
    public String fantasia;
    public String cnpj;
    public String ie;
    public long cep;
    public String logradouro;
    public String numero;
    public String complemento;
    public String bairro;
    public String cidade;
    public String uf;
    public long codibge;
    public String fone1;
    public String fone2;
    public String email;
    public boolean novo;
    public String preco;
    public boolean atual;
    public String pagtos;

    /**
     * Inserts all twenty fields, the key cliente included, as one new row. The result is true
     * whenever no exception is raised; on an exception the message goes to pub.gerro and the
     * result is false.
     */
    public boolean incluir(Context contexto){
        try{
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("cliente", this.cliente);
            dados.put("nome", this.nome);
            dados.put("fantasia", this.fantasia);
            dados.put("cnpj", this.cnpj);
            dados.put("ie", this.ie);
            dados.put("cep", this.cep);
            dados.put("logradouro", this.logradouro);
            dados.put("numero", this.numero);
            dados.put("complemento", this.complemento);
            dados.put("bairro", this.bairro);
            dados.put("cidade", this.cidade);
            dados.put("uf", this.uf);
            dados.put("codibge", this.codibge);
            dados.put("fone1", this.fone1);
            dados.put("fone2", this.fone2);
            dados.put("email", this.email);
            dados.put("novo", this.novo);
            dados.put("preco", this.preco);
            dados.put("atual", this.atual);
            dados.put("pagtos", this.pagtos);
            bd.insert("cliente",null,dados);
            bd.close();
            return true;
        } catch (Exception er){
             pub.gerro = er.getMessage();
             return false;
        }
    }

    /**
     * Copies the columns of the row whose cliente equals the given code into this object. When no
     * row matches, only this.cliente changes, to -1, so callers can test either the false result
     * or that value; every other field keeps whatever it held before.
     */
    public boolean ler(Context contexto, long cliente) {
        Cursor cursor;
        try {
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();

            // Consultando
            cursor = bd.rawQuery("SELECT * FROM cliente WHERE cliente = " + String.valueOf(cliente) + ";", null);
            // Se nada foi encontrado, retorna false
            if (cursor.getCount() < 1) {
                cursor.close();
                bd.close();
                this.cliente = -1;
                return false;
            } else {
                // A new cursor sits before the first row, so it must be moved there before
                // reading; only the first matching row is read.
                cursor.moveToFirst();
                this.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
                this.nome  = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                this.fantasia  = cursor.getString(cursor.getColumnIndexOrThrow("fantasia"));
                this.cnpj  = cursor.getString(cursor.getColumnIndexOrThrow("cnpj"));
                this.ie  = cursor.getString(cursor.getColumnIndexOrThrow("ie"));
                this.cep  = cursor.getLong(cursor.getColumnIndexOrThrow("cep"));
                this.logradouro  = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
                this.numero  = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
                this.complemento  = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
                this.bairro  = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
                this.cidade  = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
                this.uf  = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
                this.codibge  = cursor.getLong(cursor.getColumnIndexOrThrow("codibge"));
                this.fone1  = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
                this.fone2  = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
                this.email  = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                // novo and atual come back as integers, and any value above zero becomes true.
                this.novo  = cursor.getInt(cursor.getColumnIndexOrThrow("novo"))>0;
                this.preco  = cursor.getString(cursor.getColumnIndexOrThrow("preco"));
                this.atual  = cursor.getInt(cursor.getColumnIndexOrThrow("atual"))>0;
                this.pagtos  = cursor.getString(cursor.getColumnIndexOrThrow("pagtos"));
                cursor.close();
                bd.close();
                return true;
            }
        } catch(Exception er) {
            pub.gerro = er.getMessage();
            return false;
        }
    }

    /**
     * Rewrites every column except the key for the row whose cliente equals this.cliente. linhas
     * starts at -1 and then holds the count of changed rows, so the result is true only when at
     * least one row matched. A missing row also gives false, but only an exception sets pub.gerro.
     */
    public boolean atualizar(Context contexto) {
        int linhas = -1;
        try{
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("nome", this.nome);
            dados.put("fantasia", this.fantasia);
            dados.put("cnpj", this.cnpj);
            dados.put("ie", this.ie);
            dados.put("cep", this.cep);
            dados.put("logradouro", this.logradouro);
            dados.put("numero", this.numero);
            dados.put("complemento", this.complemento);
            dados.put("bairro", this.bairro);
            dados.put("cidade", this.cidade);
            dados.put("uf", this.uf);
            dados.put("codibge", this.codibge);
            dados.put("fone1", this.fone1);
            dados.put("fone2", this.fone2);
            dados.put("email", this.email);
            dados.put("novo", this.novo);
            dados.put("preco", this.preco);
            dados.put("atual", this.atual);
            dados.put("pagtos", this.pagtos);
            linhas = bd.update("cliente",dados,"cliente = "+String.valueOf(this.cliente),null);
            bd.close();
        } catch (Exception er){
            pub.gerro = er.getMessage();
            return false;
        }
        return (linhas>0);
    }

    /**
     * Returns every matching row as a new object, sorted by nome, or null rather than an empty
     * list when nothing matches, so callers must test for null. filtro is placed verbatim after
     * the table name, so it must be a whole clause: WHERE uf = 'SP' builds SELECT * FROM cliente
     * WHERE uf = 'SP' ORDER BY nome;. A blank filtro lists the whole table, and a null one throws
     * NullPointerException at trim. No try block here, so database errors reach the caller rather
     * than pub.gerro.
     */
    public ArrayList<ClienteClasse> listar(Context contexto, String filtro) {
        Cursor cursor;
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consultando
        String ordem;
        if(! filtro.trim().isEmpty()) {
            ordem = "SELECT * FROM cliente " + filtro;
        } else {
            ordem = "SELECT * FROM cliente ";
        }
        ordem = ordem + " ORDER BY nome;";
        cursor = bd.rawQuery(ordem, null);
        if (cursor.getCount() < 1) {
            cursor.close();
            bd.close();
            return null;
        }
        ArrayList<ClienteClasse> lista = new ArrayList<>();
        // moveToNext starts from before the first row, so the loop visits each row once.
        while (cursor.moveToNext()) {
            ClienteClasse cliente = new ClienteClasse();
            cliente.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
            cliente.nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
            cliente.fantasia = cursor.getString(cursor.getColumnIndexOrThrow("fantasia"));
            cliente.cnpj = cursor.getString(cursor.getColumnIndexOrThrow("cnpj"));
            cliente.ie = cursor.getString(cursor.getColumnIndexOrThrow("ie"));
            cliente.cep = cursor.getLong(cursor.getColumnIndexOrThrow("cep"));
            cliente.logradouro = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
            cliente.numero = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
            cliente.complemento = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
            cliente.bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
            cliente.cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            cliente.uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
            cliente.codibge = cursor.getLong(cursor.getColumnIndexOrThrow("codibge"));
            cliente.fone1 = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
            cliente.fone2 = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
            cliente.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            cliente.novo = cursor.getInt(cursor.getColumnIndexOrThrow("novo")) > 0;
            cliente.preco = cursor.getString(cursor.getColumnIndexOrThrow("preco"));
            cliente.atual = cursor.getInt(cursor.getColumnIndexOrThrow("atual")) > 0;
            cliente.pagtos = cursor.getString(cursor.getColumnIndexOrThrow("pagtos"));
            lista.add(cliente);
        }
        cursor.close();
        bd.close();
        return lista;
    }

    /**
     * Returns every cliente key in ascending order, or null when the table is empty; exceptions
     * reach the caller.
     */
    public ArrayList<Long> CodigosCadastrados(Context contexto) {
        Cursor cursor;
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consultando
        String ordem = "SELECT cliente FROM cliente ORDER BY cliente";
        cursor = bd.rawQuery(ordem, null);
        if (cursor.getCount() < 1) {
            cursor.close();
            bd.close();
            return null;
        }
        ArrayList<Long> lista = new ArrayList<>();
        while (cursor.moveToNext()) {
            long linha = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
            lista.add(linha);
        }
        cursor.close();
        bd.close();
        return lista;
    }

    /**
     * Returns one more than the largest key between 99000000 and 99999999, or 99000001 when no key
     * lies in that band; keys outside the band never affect the result.
     */
    public long ProximoCodigo(Context contexto) {
        Cursor cursor;
        long resposta = 0;    // Código Máximo utilizado
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consulta
        String sql = "SELECT MAX(cliente) FROM cliente " +
                "WHERE cliente BETWEEN 99000000 AND 99999999;";
        cursor = bd.rawQuery(sql, null);
        // MAX over no matching rows still yields one row holding NULL, so the empty band is
        // normally handled below; this branch gives the same first code, 99000001.
        if (cursor.getCount() < 1) {
            cursor.close();
            return 99000001;
        } else {
            cursor.moveToFirst();
            // The column is named by the expression text MAX(cliente), and Android's SQLite cursor
            // reads a NULL maximum as 0.
            resposta = cursor.getLong(cursor.getColumnIndexOrThrow("MAX(cliente)"));
            // Example: with keys 99000005 and 99000012 the maximum is 99000012 and the result
            // 99000013; with none in the band the 0 becomes 99000000 and the increment gives
            // 99000001.
            if (resposta == 0) {
                resposta = 99000000;
            }
            cursor.close();
            resposta++;
        }
        bd.close();
        return resposta;
    }
}
