/*
 * Moves pagamento rows, keyed by idvenda and carteira, to and from the local pagamento table:
 * incluir inserts, ler loads one row, listar loads all rows of an idvenda, and formasCadastradas
 * counts them. Each method opens its own writable database through MeuBD and closes it before a
 * normal return. Errors are caught, their message is stored in pub.gerro, and failure is signalled
 * by the return value: false, null or -1.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class PagamentoClasse {
    public long idvenda;
    public int carteira;
    public double valor;
    public String parcelas;
    public String uid;

    /**
     * insertOrThrow makes constraint violations throw, so they land in the catch and return false.
     */
    public boolean incluir(Context context){
        try{
            MeuBD db = new MeuBD(context);
            SQLiteDatabase banco = db.getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("idvenda",idvenda);
            dados.put("carteira",carteira);
            dados.put("valor",valor);
            dados.put("parcelas",parcelas);
            dados.put("uid",uid);
            banco.insertOrThrow("pagamento",null,dados);
            banco.close();
            return true;
        }catch (Exception e){
            pub.gerro = e.getMessage();
            return false;
        }
    }

    public boolean ler(Context c, long id, int carteira){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();

            // Built by concatenating numeric values only; e.g. id 42 and carteira 3 give SELECT *
            // FROM pagamento WHERE idvenda = 42 AND carteira = 3;.
            String sql = "SELECT * FROM pagamento WHERE idvenda = "+String.valueOf(id)+
                    " AND carteira = "+String.valueOf(carteira)+";";

            Cursor consulta = banco.rawQuery(sql,null);
            // No match returns false and leaves this object's fields unchanged; only the exception
            // path sets idvenda to -1.
            if(consulta.getCount()<1){
                consulta.close();
                banco.close();
                return false;
            }
            // If several rows match, only the first is loaded.
            consulta.moveToFirst();
            this.idvenda = consulta.getLong(consulta.getColumnIndexOrThrow("idvenda"));
            this.carteira = consulta.getInt(consulta.getColumnIndexOrThrow("carteira"));
            this.valor = consulta.getDouble(consulta.getColumnIndexOrThrow("valor"));
            this.parcelas = consulta.getString(consulta.getColumnIndexOrThrow("parcelas"));
            this.uid = consulta.getString(consulta.getColumnIndexOrThrow("uid"));

            consulta.close();
            banco.close();
            return true;
        }catch (Exception e){
            pub.gerro = e.getMessage();
            this.idvenda = -1;
            return false;
        }
    }

    public ArrayList<PagamentoClasse> listar(Context c, long idvenda){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();

            ArrayList<PagamentoClasse> dados = new ArrayList<>();
            String sql = "SELECT * FROM pagamento WHERE idvenda = "+String.valueOf(idvenda)+";";
            Cursor consulta = banco.rawQuery(sql,null);
            // No rows gives an empty list while an exception gives null, so callers can tell the
            // two apart.
            if(consulta.getCount()<1){
                consulta.close();
                banco.close();
                return dados;
            }
            // The cursor starts before the first row, so moveToNext visits every row, the first
            // included.
            while (consulta.moveToNext()){
                PagamentoClasse temp = new PagamentoClasse();
                temp.idvenda = consulta.getLong(consulta.getColumnIndexOrThrow("idvenda"));
                temp.carteira = consulta.getInt(consulta.getColumnIndexOrThrow("carteira"));
                temp.valor = consulta.getDouble(consulta.getColumnIndexOrThrow("valor"));
                temp.parcelas = consulta.getString(consulta.getColumnIndexOrThrow("parcelas"));
                temp.uid = consulta.getString(consulta.getColumnIndexOrThrow("uid"));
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

    public int formasCadastradas(Context c, long idvenda){
        try{
            MeuBD db = new MeuBD(c);
            SQLiteDatabase banco = db.getWritableDatabase();
            String sql = "SELECT COUNT(idvenda) as Contado FROM pagamento WHERE idvenda = "+String.valueOf(idvenda)+";";
            Cursor consulta = banco.rawQuery(sql,null);
            // COUNT returns one row even with no matches, so an idvenda without payments yields 0
            // from that row, and -1 marks only an error.
            if(consulta.getCount()<1){
                consulta.close();
                banco.close();
                return 0;
            }
            consulta.moveToFirst();
            int result = consulta.getInt(consulta.getColumnIndexOrThrow("Contado"));
            consulta.close();
            banco.close();
            return result;
        }catch (Exception e){
            pub.gerro = e.getMessage();
            return -1;
        }
    }
}
