/*
 * Holds one tax rule from the tributacoes table, with public fields that match its columns in
 * order. incluir writes the fields as a new row, and the two ler overloads fill this same object
 * from the first matching row. One overload matches on a product plus a destination and direction,
 * the other on an NCM code that falls inside a stored range. Both readers copy columns by position
 * 0 to 28, so the table's column order must stay the same as the field order here. When nothing
 * matches, idpt becomes -1 and every other field keeps its earlier value, so callers must test
 * idpt before using the rest.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

public class TributacoesClasse {
    public int idpt;
    public int produto;
    public int operacao;
    public int icmsCST;
    public double reducaoBase;
    public double aliquota;
    public double stReducaoBase;
    public double stMVA;
    public double stAliquota;
    public double fcp;
    public double fcpST;
    public int pisCST;
    public double pisAliquota;
    public double pisUnid;
    public int cofinsCST;
    public double cofinsAliq;
    public double cofinsUnit;
    public int ipiCST;
    public double ipiAliquota;
    public String mensagem;
    public String destino;
    public String cfop;
    public int filial;
    public String beneficio;
    public String motDeson;
    public int modoST;
    public double valorPauta;
    public String ncmIni;
    public String ncmFim;

    /**
     * Writes every field, including idpt, so the new row takes the id this object already holds;
     * the database is opened and closed within the call.
     */
    public void incluir(Context ctx) {
        MeuBD mydb = new MeuBD(ctx);

        SQLiteDatabase db = mydb.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("idpt", idpt);
        valores.put("produto", produto);
        valores.put("operacao", operacao);
        valores.put("icmsCST", icmsCST);
        valores.put("reducaoBase", reducaoBase);
        valores.put("aliquota", aliquota);
        valores.put("stReducaoBase", stReducaoBase);
        valores.put("stMVA", stMVA);
        valores.put("stAliquota", stAliquota);
        valores.put("fcp", fcp);
        valores.put("fcpST", fcpST);
        valores.put("pisCST", pisCST);
        valores.put("pisAliquota", pisAliquota);
        valores.put("pisUnid", pisUnid);
        valores.put("cofinsCST", cofinsCST);
        valores.put("cofinsAliq", cofinsAliq);
        valores.put("cofinsUnit", cofinsUnit);
        valores.put("ipiCST", ipiCST);
        valores.put("ipiAliquota", ipiAliquota);
        valores.put("mensagem", mensagem);
        valores.put("destino", destino);
        valores.put("cfop", cfop);
        valores.put("filial", filial);
        valores.put("beneficio", beneficio);
        valores.put("motDeson", motDeson);
        valores.put("modoST", modoST);
        valores.put("valorPauta", valorPauta);
        valores.put("ncmIni", ncmIni);
        valores.put("ncmFim", ncmFim);

        db.insert("tributacoes", null, valores);

        db.close();

    }

    /**
     * Finds the rule for one product, narrowed by destination code and by whether the operation is
     * an exit (saida true) or an entry.
     */
    public void ler(Context ctx, long produto, boolean saida, String destino) {
        MeuBD mydb = new MeuBD(ctx);
        SQLiteDatabase db = mydb.getReadableDatabase();
        // The string opens two parentheses but closes only one; each cfop clause below ends with
        // an extra parenthesis that closes the outer group.
        String sql = "SELECT * FROM tributacoes WHERE ((produto = " + String.valueOf(produto) + ")";
        // EM and CF are treated alike and match rows stored with either code; on exit the CFOP
        // must start with 54 or 55, on entry with 51 or 52. Example: produto 12, saida true and
        // destino CF select rows for product 12 with destino CF or EM and a cfop such as 5405.
        if (destino.equals("EM") || destino.equals("CF")) {
            sql = sql + " AND ((destino = 'CF') OR (destino = 'EM'))";
            if (saida) sql = sql + " AND ((cfop LIKE '54%') OR (cfop LIKE '55%')))";
            if (!saida) sql = sql + " AND ((cfop LIKE '51%') OR (cfop LIKE '52%')))";
        }
        // FO matches only FO rows, with CFOPs starting with 64 or 65 on exit and 61 or 62 on
        // entry.
        if (destino.equals("FO")) {
            sql = sql + " AND (destino = 'FO')";
            if (saida) sql = sql + " AND ((cfop LIKE '64%') OR (cfop LIKE '65%')))";
            if (!saida) sql = sql + " AND ((cfop LIKE '61%') OR (cfop LIKE '62%')))";

        }
        Cursor c = db.rawQuery(sql, null);
        if (c.getCount() < 1) {
            c.close();
            db.close();
            this.idpt = -1;
            return;
        }
        // Only the first row is loaded, and the query has no ORDER BY, so among several matches
        // SQLite decides which row comes first.
        c.moveToFirst();
        // The indexes follow the table's column order: 0 is idpt and 28 is ncmFim.
        this.idpt = c.getInt(0);
        this.produto = c.getInt(1);
        this.operacao = c.getInt(2);
        this.icmsCST = c.getInt(3);
        this.reducaoBase = c.getDouble(4);
        this.aliquota = c.getDouble(5);
        this.stReducaoBase = c.getDouble(6);
        this.stMVA = c.getDouble(7);
        this.stAliquota = c.getDouble(8);
        this.fcp = c.getDouble(9);
        this.fcpST = c.getDouble(10);
        this.pisCST = c.getInt(11);
        this.pisAliquota = c.getDouble(12);
        this.pisUnid = c.getDouble(13);
        this.cofinsCST = c.getInt(14);
        this.cofinsAliq = c.getDouble(15);
        this.cofinsUnit = c.getDouble(16);
        this.ipiCST = c.getInt(17);
        this.ipiAliquota = c.getDouble(18);
        this.mensagem = c.getString(19);
        this.destino = c.getString(20);
        this.cfop = c.getString(21);
        this.filial = c.getInt(22);
        this.beneficio = c.getString(23);
        this.motDeson = c.getString(24);
        this.modoST = c.getInt(25);
        this.valorPauta = c.getDouble(26);
        this.ncmIni = c.getString(27);
        this.ncmFim = c.getString(28);
        c.close();
        db.close();
    }

    /**
     * Finds a rule by NCM range instead of by product. The code is bound as a query parameter, and
     * rows whose ncmIni or ncmFim is empty are left out, so unset ranges never match.
     */
    public void ler(Context ctx, String ncm, String destino) {
        MeuBD mydb = new MeuBD(ctx);
        SQLiteDatabase db = mydb.getReadableDatabase();
        String sql = "SELECT * FROM tributacoes WHERE (? BETWEEN ncmIni AND ncmFim) AND (ncmIni <> '') AND (ncmFim <> '')";
        // Here only EM adds the CF-or-EM filter and only FO adds the FO filter; any other
        // destination, CF included, searches every destination.
        if (destino.equals("EM")) sql = sql + " AND ((destino = 'CF') OR (destino = 'EM'));";
        if (destino.equals("FO")) sql = sql + " AND (destino = 'FO');";
        // BETWEEN includes both bounds; for example, with ncmIni 2201 and ncmFim 2209, ncm 2202
        // matches, and so do 2201 and 2209.
        Cursor c = db.rawQuery(sql, new String[]{ncm});
        if (c.getCount() < 1) {
            c.close();
            db.close();
            this.idpt = -1;
            return;
        }
        // As in the other overload, only the first returned row is copied, by column position.
        c.moveToFirst();
        this.idpt = c.getInt(0);
        this.produto = c.getInt(1);
        this.operacao = c.getInt(2);
        this.icmsCST = c.getInt(3);
        this.reducaoBase = c.getDouble(4);
        this.aliquota = c.getDouble(5);
        this.stReducaoBase = c.getDouble(6);
        this.stMVA = c.getDouble(7);
        this.stAliquota = c.getDouble(8);
        this.fcp = c.getDouble(9);
        this.fcpST = c.getDouble(10);
        this.pisCST = c.getInt(11);
        this.pisAliquota = c.getDouble(12);
        this.pisUnid = c.getDouble(13);
        this.cofinsCST = c.getInt(14);
        this.cofinsAliq = c.getDouble(15);
        this.cofinsUnit = c.getDouble(16);
        this.ipiCST = c.getInt(17);
        this.ipiAliquota = c.getDouble(18);
        this.mensagem = c.getString(19);
        this.destino = c.getString(20);
        this.cfop = c.getString(21);
        this.filial = c.getInt(22);
        this.beneficio = c.getString(23);
        this.motDeson = c.getString(24);
        this.modoST = c.getInt(25);
        this.valorPauta = c.getDouble(26);
        this.ncmIni = c.getString(27);
        this.ncmFim = c.getString(28);
        c.close();
        db.close();
    }
}
