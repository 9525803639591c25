/*
 * Builds summary rows for a sales list: id, customer code and name, date, total and the troca
 * flag, read from venda with the name joined from cliente. listar covers every sale and listarF
 * only sales that have a vendanota row; both apply the same optional filter read from the shared
 * pub.filtrosel and order by highest idvenda first. Each date that carries a time part is
 * reformatted day-first for display. On error the message goes to pub.gerro and null is returned,
 * while a query with no rows gives an empty list.
 */
package br.com.midalix.janusvendas.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;
import java.util.Date;

public class VendaListaClasse {
    public long idvenda;
    public long cliente;
    public String nome;
    public String data;
    public double vlrtotal;
    public boolean troca;

    public VendaListaClasse() {
    }

    /**
     * The LEFT JOIN keeps sales whose customer code has no cliente row; for those, nome is null.
     */
    public ArrayList<VendaListaClasse> listar(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            // Montando o comando de consulta
            String comando = "SELECT v.idvenda, v.cliente, c.nome, v.data, v.vlrtotal, v.troca FROM venda v LEFT JOIN cliente c ON v.cliente = c.cliente ";
            // With a filter that sets dates or a customer, the statement is rebuilt with WHERE and a
            // parenthesised group so the optional conditions can be joined.
            if (pub.filtrosel != null && (pub.filtrosel.usardatas || pub.filtrosel.cliente > 0)) {
                comando = "SELECT v.idvenda, v.cliente, c.nome, v.data, v.vlrtotal, v.troca FROM venda v LEFT JOIN cliente c ON v.cliente = c.cliente WHERE ";
                comando = comando + "(";// Inicia condições da consulta
                // Verificando se vai usar datas...
                if (pub.filtrosel.usardatas) {
                    // inicio is widened to 00:00:00 and fim to 23:59:59, so equal start and end
                    // dates still select that whole day; the text comparison matches values stored
                    // as yyyy-MM-dd HH:mm:ss.
                    comando = comando + "(v.data BETWEEN '" + Funcoes.FormataData(pub.filtrosel.inicio, "yyyy-MM-dd") + " 00:00:00' AND '" + Funcoes.FormataData(pub.filtrosel.fim, "yyyy-MM-dd") + " 23:59:59')";
                }

                // Verificando se vai filtrar por cliente...
                if (pub.filtrosel.cliente > 0) {
                    // AND is added only after a date condition, so a customer-only filter for
                    // customer 12 yields WHERE ((v.cliente = 12)).
                    if (pub.filtrosel.usardatas) {
                        comando = comando + " AND ";
                    }
                    comando = comando + "(v.cliente = " + String.valueOf(pub.filtrosel.cliente) + ")";
                }
                comando = comando + ") ";// Fim condições da consulta
            }
            // Both branches end in a space before this point, so ORDER BY is always separated
            // correctly.
            comando = comando + "ORDER BY v.idvenda DESC;";

            Cursor cursor = db.rawQuery(comando, null);

            ArrayList<VendaListaClasse> lista = new ArrayList<>();
            while (cursor.moveToNext()) {
                VendaListaClasse ves = new VendaListaClasse();
                ves.idvenda = cursor.getLong(0);
                ves.cliente = cursor.getLong(1);
                ves.nome = cursor.getString(2);
                // Values longer than 10 characters are taken as date plus time and reformatted
                // day-first; a 10-character date-only value passes through unchanged. A null data
                // throws at trim, and the whole call then returns null.
                String dt = cursor.getString(3);
                if (dt.trim().length() > 10) {
                    Date dd = Funcoes.TextoData(dt, "yyyy-MM-dd HH:mm:ss");
                    dt = Funcoes.FormataData(dd, "dd/MM/yyy");
                }
                ves.data = dt;
                ves.vlrtotal = cursor.getDouble(4);
                // Any nonzero stored value counts as troca.
                ves.troca = cursor.getInt(5) != 0;
                lista.add(ves);
            }

            cursor.close();
            db.close();

            return lista;
        } catch (Exception ex) {
            pub.gerro = ex.getMessage();
        }
        return null;
    }

    /**
     * Same as listar except the INNER JOIN with vendanota, which drops sales without a note row
     * and repeats a sale once for each matching note row.
     */
    public ArrayList<VendaListaClasse> listarF(Context ctx) {
        try {
            MeuBD meu = new MeuBD(ctx);
            SQLiteDatabase db = meu.getWritableDatabase();

            // Montando o comando de consulta
            String comando = "SELECT v.idvenda, v.cliente, c.nome, v.data, v.vlrtotal, v.troca " +
                    "FROM venda v LEFT JOIN cliente c ON v.cliente = c.cliente " +
                    "INNER JOIN vendanota n ON v.idvenda = n.idvenda ";
            // This filter block duplicates the one in listar, so a change to the filter has to be
            // made in both methods.
            if (pub.filtrosel != null && (pub.filtrosel.usardatas || pub.filtrosel.cliente > 0)) {
                comando = "SELECT v.idvenda, v.cliente, c.nome, v.data, v.vlrtotal, v.troca " +
                        "FROM venda v LEFT JOIN cliente c ON v.cliente = c.cliente " +
                        "INNER JOIN vendanota n ON v.idvenda = n.idvenda WHERE ";
                comando = comando + "(";// Inicia condições da consulta
                // Verificando se vai usar datas...
                if (pub.filtrosel.usardatas) {
                    comando = comando + "(v.data BETWEEN '" + Funcoes.FormataData(pub.filtrosel.inicio, "yyyy-MM-dd") + " 00:00:00' AND '" + Funcoes.FormataData(pub.filtrosel.fim, "yyyy-MM-dd") + " 23:59:59')";
                }

                // Verificando se vai filtrar por cliente...
                if (pub.filtrosel.cliente > 0) {
                    if (pub.filtrosel.usardatas) {
                        comando = comando + " AND ";
                    }
                    comando = comando + "(v.cliente = " + String.valueOf(pub.filtrosel.cliente) + ")";
                }
                comando = comando + ") ";// Fim condições da consulta
            }
            comando = comando + "ORDER BY v.idvenda DESC;";

            Cursor cursor = db.rawQuery(comando, null);

            ArrayList<VendaListaClasse> lista = new ArrayList<>();
            while (cursor.moveToNext()) {
                VendaListaClasse ves = new VendaListaClasse();
                ves.idvenda = cursor.getLong(0);
                ves.cliente = cursor.getLong(1);
                ves.nome = cursor.getString(2);
                String dt = cursor.getString(3);
                // Same date handling as listar: only values with a time part are parsed and
                // reformatted.
                if (dt.trim().length() > 10) {
                    Date dd = Funcoes.TextoData(dt, "yyyy-MM-dd HH:mm:ss");
                    dt = Funcoes.FormataData(dd, "dd/MM/yyy");
                }
                ves.data = dt;
                ves.vlrtotal = cursor.getDouble(4);
                ves.troca = cursor.getInt(5) != 0;
                lista.add(ves);
            }

            cursor.close();
            db.close();

            return lista;
        } catch (Exception ex) {
            pub.gerro = ex.getMessage();
        }
        return null;
    }
}
