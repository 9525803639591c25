/*
 * Moves produto records between objects and the local produto table: incluir inserts the current
 * fields, listar returns a filtered page of records as new objects, and ler loads a single record
 * into this object. Each call opens a writable database through MeuBD and closes it before a
 * normal return. Errors go to pub.gerro and are signalled, depending on the method, by false, by
 * null, or by setting produto to -1.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class ProdutoClasse {
    public long produto;
    public String descricao;
    public String grupo;
    public String unidade;
    public double preco1;
    public double preco2;
    public double custo;
    /**
     * Written through ContentValues as a Boolean and read back as true when the stored integer is
     * above zero.
     */
    public boolean substituido;
    public double disponivel;
    public String imagem;
    public String imagem1;
    public String ncm;
    public String alternativo;
    public String marca;
    
    /**
     * insertOrThrow makes a constraint failure throw, so it is caught and reported as false, with
     * the message in pub.gerro.
     */
    public boolean incluir(Context c){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("produto",this.produto);
            dados.put("descricao",this.descricao);
            dados.put("grupo",this.grupo);
            dados.put("unidade",this.unidade);
            dados.put("preco1",this.preco1);
            dados.put("preco2",this.preco2);
            dados.put("custo",this.custo);
            dados.put("substituido",this.substituido);
            dados.put("disponivel",this.disponivel);
            dados.put("imagem",this.imagem);
            dados.put("imagem1",this.imagem1);
            dados.put("ncm",this.ncm);
            dados.put("alternativo",alternativo);
            dados.put("marca",marca);
            banco.insertOrThrow("produto",null,dados);
            banco.close();
            return true;
        }catch (Exception e){
            pub.gerro = e.getMessage();
            return false;
        }
    }

    /**
     * criterio is appended verbatim after SELECT * FROM produto, so it must be a complete clause
     * such as a WHERE condition; e.g. "WHERE grupo = 'A'" yields SELECT * FROM produto WHERE grupo
     * = 'A' ORDER BY descricao LIMIT 0,100;. A blank criterio lists every product, and a null one
     * throws and is caught.
     */
    public ArrayList<ProdutoClasse> listar(Context c, String criterio){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();

            String sql = "SELECT * FROM produto ";
            if(!criterio.trim().isEmpty()) sql += criterio;
            // LIMIT 0,100 caps the result at the first 100 rows in descricao order, so larger
            // matches are cut off.
            sql += " ORDER BY descricao LIMIT 0,100;";
            Cursor consulta = banco.rawQuery(sql,null);
            // Unlike PagamentoClasse.listar, no rows returns null rather than an empty list. That
            // is the same value as an error, so callers must null-check and cannot tell the two
            // apart.
            if(consulta.getCount()<1){
                consulta.close();
                banco.close();
                return null;
            }
            ArrayList<ProdutoClasse> dados = new ArrayList<>();
            while (consulta.moveToNext()){
                ProdutoClasse temp = new ProdutoClasse();
                temp.produto = consulta.getLong(consulta.getColumnIndexOrThrow("produto"));
                temp.descricao = consulta.getString(consulta.getColumnIndexOrThrow("descricao"));
                temp.grupo = consulta.getString(consulta.getColumnIndexOrThrow("grupo"));
                temp.unidade = consulta.getString(consulta.getColumnIndexOrThrow("unidade"));
                temp.preco1 = consulta.getDouble(consulta.getColumnIndexOrThrow("preco1"));
                temp.preco2 = consulta.getDouble(consulta.getColumnIndexOrThrow("preco2"));
                temp.custo = consulta.getDouble(consulta.getColumnIndexOrThrow("custo"));
                temp.substituido = consulta.getInt(consulta.getColumnIndexOrThrow("substituido"))>0;
                temp.disponivel = consulta.getDouble(consulta.getColumnIndexOrThrow("disponivel"));
                temp.imagem = consulta.getString(consulta.getColumnIndexOrThrow("imagem"));
                temp.imagem1 = consulta.getString(consulta.getColumnIndexOrThrow("imagem1"));
                temp.ncm = consulta.getString(consulta.getColumnIndexOrThrow("ncm"));
                temp.alternativo = consulta.getString(consulta.getColumnIndexOrThrow("alternativo"));
                temp.marca = consulta.getString(consulta.getColumnIndexOrThrow("marca"));
                dados.add(temp);
            }
            consulta.close();
            banco.close();
            return dados;
        }catch (Exception e){
            pub.gerro = e.getMessage();
            return null;
        }
    }
    
    /**
     * Returns nothing, so callers must check produto afterwards: it is -1 when no row matched or
     * an error occurred, and in that case the other fields keep their previous values.
     */
    public void ler(Context c, long id){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();
            // Built by concatenating the numeric id; e.g. id 7 gives SELECT * FROM produto WHERE
            // produto = 7;.
            String sql = "SELECT * FROM produto WHERE produto = "+String.valueOf(id)+";";
            Cursor consulta = banco.rawQuery(sql,null);
            if(consulta.getCount()<1){
                consulta.close();
                banco.close();
                this.produto = -1;
            }else{
                // If more than one row shares the id, only the first is loaded.
                consulta.moveToFirst();
                this.produto = consulta.getLong(consulta.getColumnIndexOrThrow("produto"));
                this.descricao = consulta.getString(consulta.getColumnIndexOrThrow("descricao"));
                this.grupo = consulta.getString(consulta.getColumnIndexOrThrow("grupo"));
                this.unidade = consulta.getString(consulta.getColumnIndexOrThrow("unidade"));
                this.preco1 = consulta.getDouble(consulta.getColumnIndexOrThrow("preco1"));
                this.preco2 = consulta.getDouble(consulta.getColumnIndexOrThrow("preco2"));
                this.custo = consulta.getDouble(consulta.getColumnIndexOrThrow("custo"));
                this.substituido = consulta.getInt(consulta.getColumnIndexOrThrow("substituido"))>0;
                this.disponivel = consulta.getDouble(consulta.getColumnIndexOrThrow("disponivel"));
                this.imagem = consulta.getString(consulta.getColumnIndexOrThrow("imagem"));
                this.imagem1 = consulta.getString(consulta.getColumnIndexOrThrow("imagem1"));
                this.ncm = consulta.getString(consulta.getColumnIndexOrThrow("ncm"));
                this.alternativo = consulta.getString(consulta.getColumnIndexOrThrow("alternativo"));
                this.marca = consulta.getString(consulta.getColumnIndexOrThrow("marca"));
                consulta.close();
                banco.close();
            }
        }catch (Exception e){
            pub.gerro = e.getMessage();
            this.produto = -1;
        }
    }
}
