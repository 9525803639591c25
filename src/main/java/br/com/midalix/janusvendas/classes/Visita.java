/*
 * Persists a visit record in the visita table: seller, day, customer, several text notes, an
 * observation, a sent flag and start and end times. The constructor gives every field a zero, the
 * current time or an empty string, so a new instance can be saved without null values. incluir
 * leaves id out of the insert, while alterar, excluir and ler address a row by id, and listar
 * returns whole rows under a caller-supplied clause, latest day first. Each method opens and
 * closes its own database and reports failures through pub.gerro.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;
import java.util.Date;

public class Visita {
    public long id;
    public long vendedor;
    public Date datahora;
    public long cliente;
    public String comprou;
    public String vendeu;
    public String intcompra;
    public String intvenda;
    public String inttroca;
    public String obs;
    public Boolean enviado;
    public String horainicio;
    public String horafinal;

    public Visita() {
        id = 0;
        vendedor = 0;
        datahora = new Date();
        cliente = 0;
        comprou = "";
        vendeu = "";
        intcompra = "";
        intvenda = "";
        inttroca = "";
        obs = "";
        enviado = false;
        horainicio = "";
        horafinal = "";
    }

    /**
     * A true result only means no exception was thrown. The new row id is discarded and this.id
     * keeps its value, which is 0 for a fresh instance, so alterar and excluir need the stored id
     * loaded first.
     */
    public Boolean incluir(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("vendedor", vendedor);
            // Only the day is written, so the time of day held in datahora is not saved.
            cv.put("datahora", Funcoes.FormataData(datahora, "yyyy-MM-dd"));
            cv.put("cliente", cliente);
            cv.put("comprou", comprou);
            cv.put("vendeu", vendeu);
            cv.put("intcompra", intcompra);
            cv.put("intvenda", intvenda);
            cv.put("inttroca", inttroca);
            cv.put("obs",obs);
            // The Boolean is stored as an integer, which ler and listar turn back into true when
            // it is greater than 0.
            cv.put("enviado",enviado);
            cv.put("horainicio",horainicio);
            cv.put("horafinal",horafinal);
            db.insert("visita",null,cv);

            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    public Boolean alterar(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("vendedor", vendedor);
            cv.put("datahora", Funcoes.FormataData(datahora, "yyyy-MM-dd"));
            cv.put("cliente", cliente);
            cv.put("comprou", comprou);
            cv.put("vendeu", vendeu);
            cv.put("intcompra", intcompra);
            cv.put("intvenda", intvenda);
            cv.put("inttroca", inttroca);
            cv.put("obs",obs);
            cv.put("enviado",enviado);
            cv.put("horainicio",horainicio);
            cv.put("horafinal",horafinal);

            // The row is matched by id alone; if none matches, nothing changes and true is still
            // returned.
            db.update("visita",cv,"id = " + String.valueOf(id),null);

            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    public Boolean excluir(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            // Deletes by id; a missing id deletes nothing and still returns true.
            db.delete("visita","id = " + String.valueOf(id),null);

            db.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
        }
        return false;
    }

    /**
     * Returns void, so callers detect a missing row or a failure by checking this.id == -1
     * afterwards. On an exception, fields read before the failure already hold values from the
     * row.
     */
    public void ler(Context ctx,long id){
        try{
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM visita WHERE id = " + String.valueOf(id) + ";",null);
            if(cursor.getCount() < 1){
                cursor.close();
                db.close();
                this.id = -1;
                return;
            }

            cursor.moveToFirst();
            this.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            this.vendedor = cursor.getLong(cursor.getColumnIndexOrThrow("vendedor"));
            // The stored day text is parsed with the same pattern incluir used to write it.
            this.datahora = Funcoes.TextoData(cursor.getString(cursor.getColumnIndexOrThrow("datahora")),"yyyy-MM-dd");
            this.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
            this.comprou = cursor.getString(cursor.getColumnIndexOrThrow("comprou"));
            this.vendeu = cursor.getString(cursor.getColumnIndexOrThrow("vendeu"));
            this.intcompra = cursor.getString(cursor.getColumnIndexOrThrow("intcompra"));
            this.intvenda = cursor.getString(cursor.getColumnIndexOrThrow("intvenda"));
            this.inttroca = cursor.getString(cursor.getColumnIndexOrThrow("inttroca"));
            this.obs = cursor.getString(cursor.getColumnIndexOrThrow("obs"));
            this.enviado = cursor.getInt(cursor.getColumnIndexOrThrow("enviado")) > 0;
            this.horainicio = cursor.getString(cursor.getColumnIndexOrThrow("horainicio"));
            this.horafinal = cursor.getString(cursor.getColumnIndexOrThrow("horafinal"));

            cursor.close();
            db.close();
        }catch (Exception e){
            pub.gerro = e.getMessage();
            this.id = -1;
        }
    }

    /**
     * condicao goes between the table name and ORDER BY, so it must be empty or a clause such as
     * "WHERE cliente = 3"; a null condicao throws at trim and the call returns null. Sorting uses
     * the stored yyyy-MM-dd text, which orders by calendar day.
     */
    public ArrayList<Visita> listar(Context ctx, String condicao){
        try{
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            String comando = "SELECT * FROM visita ";
            if(!condicao.trim().isEmpty()){
                comando = comando + condicao;
            }
            comando = comando + " ORDER BY datahora DESC;";

            Cursor cursor = db.rawQuery(comando,null);

            //Não tem nada
            if(cursor.getCount() < 1){
                // No matching rows gives null rather than an empty list, the same result as an
                // error.
                cursor.close();
                db.close();
                return null;
            }

            // Replicar os dados
            ArrayList<Visita> lista = new ArrayList<>();
            while (cursor.moveToNext()){
                // Every constructor default is overwritten by the row's values below.
                Visita vis = new Visita();
                vis.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                vis.vendedor = cursor.getLong(cursor.getColumnIndexOrThrow("vendedor"));
                vis.datahora = Funcoes.TextoData(cursor.getString(cursor.getColumnIndexOrThrow("datahora")),"yyyy-MM-dd");
                vis.cliente = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
                vis.comprou = cursor.getString(cursor.getColumnIndexOrThrow("comprou"));
                vis.vendeu = cursor.getString(cursor.getColumnIndexOrThrow("vendeu"));
                vis.intcompra = cursor.getString(cursor.getColumnIndexOrThrow("intcompra"));
                vis.intvenda = cursor.getString(cursor.getColumnIndexOrThrow("intvenda"));
                vis.inttroca = cursor.getString(cursor.getColumnIndexOrThrow("inttroca"));
                vis.obs = cursor.getString(cursor.getColumnIndexOrThrow("obs"));
                vis.enviado = cursor.getInt(cursor.getColumnIndexOrThrow("enviado")) > 0;
                vis.horainicio = cursor.getString(cursor.getColumnIndexOrThrow("horainicio"));
                vis.horafinal = cursor.getString(cursor.getColumnIndexOrThrow("horafinal"));
                lista.add(vis);
            }

            // Fecha a conexão
            cursor.close();
            db.close();

            return lista;
        }catch (Exception e){
            pub.gerro = e.getMessage();
        }
        return null;
    }
}
