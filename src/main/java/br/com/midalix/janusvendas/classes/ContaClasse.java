/*
 * Maps one row of the SQLite table conta, a monetary entry tied to a client, onto public fields
 * and moves it through the MeuBD helper. incluir and alterar write all eleven fields, with alterar
 * matching the row by id. ler fills the object from one row found by id, and listar returns one
 * client's rows whose status is 'A'. incluir, alterar and ler catch exceptions, leave the message
 * in pub.gerro and answer false, while listar lets them reach the caller.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

// Classe para manipular a tabela "conta" do sistema
public class ContaClasse {
    public long id;             // Código exclusivo do registro (controle próprio)
    public long cliente;          // Código do cliente referência
    public String emissao;        // Data de lançamento/emissão/fechamento
    public String vencto;         // Data de vencimento do registro
    /**
     * These boxed Double values are written as SQL NULL when null, but ler and listar fill them
     * through getDouble, so after a read they are never null.
     */
    public Double vlroriginal;      // Valor original da conta/parcela
    public Double vlrsaldo;         // Saldo atual da conta/parcela
    public Double vlrpago;          // Valor pago da conta/parcela
    public String status;         // "A/T"
    public int carteira;           // 1-Empresa; 2-Cliente; 3-Ambas
    public int cartpagto;          // 1-Dinheiro; 2-Cheque; 3-Crediário
    public boolean receber;         // .T.- A receber / .F. - A pagar

    /**
     * Inserts all eleven fields, id included, so the stored key is whatever the caller placed in
     * id. The result is true whenever no exception is raised.
     */
    public boolean incluir(Context contexto){
        try{
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("id", this.id);
            dados.put("cliente", this.cliente);
            dados.put("emissao", this.emissao);
            dados.put("vencto", this.vencto);
            dados.put("vlroriginal", this.vlroriginal);
            dados.put("vlrsaldo", this.vlrsaldo);
            dados.put("vlrpago", this.vlrpago);
            dados.put("status", this.status);
            dados.put("carteira", this.carteira);
            dados.put("cartpagto", this.cartpagto);
            dados.put("receber", this.receber);
            bd.insert("conta",null,dados);
            bd.close();
            return true;
        } catch (Exception er){
            pub.gerro = er.getMessage();
            return false;
        }
    }

    /**
     * Overwrites the row whose id equals this.id with all eleven fields; id is also among the
     * values, so it is rewritten with the same number. numero is only read after update returns,
     * because an exception leaves through the catch first. The result is true when at least one
     * row changed.
     */
    public boolean alterar(Context contexto) {
        int numero;
        try{
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("id", this.id);
            dados.put("cliente", this.cliente);
            dados.put("emissao", this.emissao);
            dados.put("vencto", this.vencto);
            dados.put("vlroriginal", this.vlroriginal);
            dados.put("vlrsaldo", this.vlrsaldo);
            dados.put("vlrpago", this.vlrpago);
            dados.put("status", this.status);
            dados.put("carteira", this.carteira);
            dados.put("cartpagto", this.cartpagto);
            dados.put("receber", this.receber);
            numero = bd.update("conta",dados,"id = "+String.valueOf(this.id),null);
            bd.close();
        } catch (Exception er){
            pub.gerro = er.getMessage();
            return false;
        }
        return (numero>0);
    }

    /**
     * Loads the row with the given id into this object. When none exists it sets this.id to -1 and
     * returns false, leaving the other fields as they were.
     */
    public boolean ler(Context contexto, long conta) {
        Cursor cursor;
        try {
            SQLiteDatabase bd;
            MeuBD dbHelper = new MeuBD(contexto);
            bd = dbHelper.getWritableDatabase();

            // Consultando
            cursor = bd.rawQuery("SELECT * FROM conta WHERE id = " + String.valueOf(conta) + ";", null);
            // Se nada foi encontrado, retorna false
            if (cursor.getCount() < 1) {
                cursor.close();
                bd.close();
                this.id = -1;
                return false;
            } else {
                // Only the first matching row is used.
                cursor.moveToFirst();
                // Joga o resultado em campos da classe
                this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                this.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
                this.emissao = cursor.getString(cursor.getColumnIndexOrThrow("emissao"));
                this.vencto = cursor.getString(cursor.getColumnIndexOrThrow("vencto"));
                this.vlroriginal = cursor.getDouble(cursor.getColumnIndexOrThrow("vlroriginal"));
                this.vlrsaldo = cursor.getDouble(cursor.getColumnIndexOrThrow("vlrsaldo"));
                this.vlrpago = cursor.getDouble(cursor.getColumnIndexOrThrow("vlrpago"));
                this.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                this.carteira = cursor.getInt(cursor.getColumnIndexOrThrow("carteira"));
                this.cartpagto = cursor.getInt(cursor.getColumnIndexOrThrow("cartpagto"));
                this.receber = cursor.getInt(cursor.getColumnIndexOrThrow("receber"))>0;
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
     * Returns the rows for client codcli whose status is exactly 'A', or null when there are none.
     * The query has no ORDER BY, so the order is whatever SQLite returns. Example: codcli 42
     * builds SELECT * FROM conta WHERE ((cliente = 42) AND (status = 'A'));.
     */
    public ArrayList<ContaClasse> listar(Context contexto, long codcli) {
        Cursor cursor;
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consulta
        String sql = "SELECT * FROM conta WHERE ((cliente = " + String.valueOf(codcli) + ")" +
                " AND (status = 'A')" + ");";
        cursor = bd.rawQuery(sql,null);
        if(cursor.getCount()<1){
            cursor.close();
            bd.close();
            return null;
        }
        ArrayList<ContaClasse> lista = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContaClasse linha = new ContaClasse();
            // Pega do banco de dados
            linha.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            linha.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
            linha.emissao = cursor.getString(cursor.getColumnIndexOrThrow("emissao"));
            linha.vencto = cursor.getString(cursor.getColumnIndexOrThrow("vencto"));
            linha.vlroriginal = cursor.getDouble(cursor.getColumnIndexOrThrow("vlroriginal"));
            linha.vlrsaldo = cursor.getDouble(cursor.getColumnIndexOrThrow("vlrsaldo"));
            linha.vlrpago = cursor.getDouble(cursor.getColumnIndexOrThrow("vlrpago"));
            linha.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            linha.carteira = cursor.getInt(cursor.getColumnIndexOrThrow("carteira"));
            linha.cartpagto = cursor.getInt(cursor.getColumnIndexOrThrow("cartpagto"));
            // receber is read as an integer, and any value above zero counts as true.
            linha.receber = cursor.getInt(cursor.getColumnIndexOrThrow("receber"))>0;
            lista.add(linha);
        }
        cursor.close();
        bd.close();
        return lista;
    }

}
