/*
 * Keeps bank slip records in the local boleto table and turns one into an INSERT statement for the
 * remote boletos table. The public fields are the whole record: incluir and alterar write them
 * out, ler fills them in place, and listar and listarporvendas build fresh instances. Every method
 * opens its own database handle through MeuBD and closes it before returning normally.
 * proximoBoleto picks the next id from the local table, or from the remote table through
 * Api.APILer when the local one is empty, and gerarinsert then renders the record as SQL text.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.Api;
import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.GerarBoleto;
import br.com.midalix.janusvendas.MeuBD;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class BoletoClasse {

    public long id;
    public int filial;
    public long cliente;
    public long controle;
    public String nossono;
    /**
     * Dates are held as dd/MM/yyyy text, the format gerarinsert parses before converting them.
     */
    public String emissao;
    public String vencimento;
    public String baixa;
    public String situacao;
    public String carteira;
    public double valor;
    public String detalhe;
    public String linhadigitavel;
    public String codigobarras;
    public double moradiaria;
    public int diasprotesto;
    public String notafiscal;
    public String uid;
    public String solicitacao;
    public String pdf;

    public BoletoClasse() {
    }

    /**
     * Writes every field except detalhe, which is always stored as an empty string. True means no
     * exception was raised, since the row id returned by insert is not checked. On an exception
     * only pub.gerro is set.
     */
    public boolean incluir(Context contA) {
        try {
            MeuBD bBol = new MeuBD(contA);
            SQLiteDatabase bancoBol = bBol.getWritableDatabase();

            ContentValues valores = new ContentValues();
            valores.put("id", id);
            valores.put("filial", filial);
            valores.put("cliente", cliente);
            valores.put("controle", controle);
            valores.put("nossono", nossono);
            valores.put("emissao", emissao);
            valores.put("vencimento", vencimento);
            valores.put("baixa", baixa);
            valores.put("situacao", situacao);
            valores.put("carteira", carteira);
            valores.put("valor", valor);
            valores.put("detalhe", "");
            valores.put("linhadigitavel", linhadigitavel);
            valores.put("codigobarras", codigobarras);
            valores.put("moradiaria", moradiaria);
            valores.put("diasprotesto", diasprotesto);
            valores.put("notafiscal", notafiscal);
            valores.put("uid", uid);
            valores.put("solicitacao", solicitacao);
            valores.put("pdf", pdf);
            bancoBol.insert("boleto", null, valores);
            bancoBol.close();
            return true;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            return false;
        }

    }

    /**
     * Updates the row whose id equals the id field, leaving id itself unchanged. Returns true when
     * at least one row was affected, so false means no row had that id. Unlike incluir, it stores
     * the current detalhe and has no try block, so database exceptions reach the caller.
     */
    public boolean alterar(Context contA) {
        MeuBD bBol = new MeuBD(contA);
        SQLiteDatabase bancoBol = bBol.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("filial", filial);
        valores.put("cliente", cliente);
        valores.put("controle", controle);
        valores.put("nossono", nossono);
        valores.put("emissao", emissao);
        valores.put("vencimento", vencimento);
        valores.put("baixa", baixa);
        valores.put("situacao", situacao);
        valores.put("carteira", carteira);
        valores.put("valor", valor);
        valores.put("detalhe", detalhe);
        valores.put("linhadigitavel", linhadigitavel);
        valores.put("codigobarras", codigobarras);
        valores.put("moradiaria", moradiaria);
        valores.put("diasprotesto", diasprotesto);
        valores.put("notafiscal", notafiscal);
        valores.put("uid", uid);
        valores.put("solicitacao", solicitacao);
        valores.put("pdf", pdf);

        int resposta = bancoBol.update("boleto", valores, "id = " + String.valueOf(id), null);
        bancoBol.close();
        return resposta > 0 ? true : false;
    }

    /**
     * Loads the row with the given id into this object. When none matches, id becomes -1 and every
     * other field keeps what it held before, so callers test id afterwards because there is no
     * return value.
     */
    public void ler(Context contA, long Id) {
        MeuBD bBol = new MeuBD(contA);
        SQLiteDatabase bancoBol = bBol.getWritableDatabase();
        Cursor cur = bancoBol.rawQuery("SELECT * FROM boleto WHERE id = " + String.valueOf(Id) + ";", null);
        if (cur.getCount() < 1){
            cur.close();
            bancoBol.close();
            id = -1;
        }else{
            cur.moveToFirst();
            id = cur.getLong(cur.getColumnIndexOrThrow("id"));
            filial = cur.getInt(cur.getColumnIndexOrThrow("filial"));
            cliente = cur.getLong(cur.getColumnIndexOrThrow("cliente"));
            controle = cur.getLong(cur.getColumnIndexOrThrow("controle"));
            nossono = cur.getString(cur.getColumnIndexOrThrow("nossono"));
            emissao = cur.getString(cur.getColumnIndexOrThrow("emissao"));
            vencimento = cur.getString(cur.getColumnIndexOrThrow("vencimento"));
            baixa = cur.getString(cur.getColumnIndexOrThrow("baixa"));
            situacao = cur.getString(cur.getColumnIndexOrThrow("situacao"));
            carteira = cur.getString(cur.getColumnIndexOrThrow("carteira"));
            valor = cur.getDouble(cur.getColumnIndexOrThrow("valor"));
            detalhe = cur.getString(cur.getColumnIndexOrThrow("detalhe"));
            linhadigitavel = cur.getString(cur.getColumnIndexOrThrow("linhadigitavel"));
            codigobarras = cur.getString(cur.getColumnIndexOrThrow("codigobarras"));
            moradiaria = cur.getDouble(cur.getColumnIndexOrThrow("moradiaria"));
            diasprotesto = cur.getInt(cur.getColumnIndexOrThrow("diasprotesto"));
            notafiscal = cur.getString(cur.getColumnIndexOrThrow("notafiscal"));
            uid = cur.getString(cur.getColumnIndexOrThrow("uid"));
            solicitacao = cur.getString(cur.getColumnIndexOrThrow("solicitacao"));
            pdf = cur.getString(cur.getColumnIndexOrThrow("pdf"));
            cur.close();
            bancoBol.close();
        }
    }

    /**
     * Returns all slips of client pCli as new objects, or null rather than an empty list when
     * there are none, so callers must check for null. The cursor starts before the first row,
     * which lets the while loop's moveToNext visit each row once.
     */
    public ArrayList<BoletoClasse> listar(Context contA, long pCli) {
        MeuBD bBol = new MeuBD(contA);
        SQLiteDatabase bancoBol = bBol.getWritableDatabase();
        Cursor cur = bancoBol.rawQuery("SELECT * FROM boleto WHERE cliente = " + String.valueOf(pCli)+ ";", null);
        if (cur.getCount() < 1){
            cur.close();
            bancoBol.close();
            return null;
        }else{
            ArrayList<BoletoClasse> arrBol = new ArrayList<BoletoClasse>();
            while (cur.moveToNext()){
                BoletoClasse b = new BoletoClasse();
                b.id = cur.getLong(cur.getColumnIndexOrThrow("id"));
                b.filial = cur.getInt(cur.getColumnIndexOrThrow("filial"));
                b.cliente = cur.getLong(cur.getColumnIndexOrThrow("cliente"));
                b.controle = cur.getLong(cur.getColumnIndexOrThrow("controle"));
                b.nossono = cur.getString(cur.getColumnIndexOrThrow("nossono"));
                b.emissao = cur.getString(cur.getColumnIndexOrThrow("emissao"));
                b.vencimento = cur.getString(cur.getColumnIndexOrThrow("vencimento"));
                b.baixa = cur.getString(cur.getColumnIndexOrThrow("baixa"));
                b.situacao = cur.getString(cur.getColumnIndexOrThrow("situacao"));
                b.carteira = cur.getString(cur.getColumnIndexOrThrow("carteira"));
                b.valor = cur.getDouble(cur.getColumnIndexOrThrow("valor"));
                b.detalhe = cur.getString(cur.getColumnIndexOrThrow("detalhe"));
                b.linhadigitavel = cur.getString(cur.getColumnIndexOrThrow("linhadigitavel"));
                b.codigobarras = cur.getString(cur.getColumnIndexOrThrow("codigobarras"));
                b.moradiaria = cur.getDouble(cur.getColumnIndexOrThrow("moradiaria"));
                b.diasprotesto = cur.getInt(cur.getColumnIndexOrThrow("diasprotesto"));
                b.notafiscal = cur.getString(cur.getColumnIndexOrThrow("notafiscal"));
                b.uid = cur.getString(cur.getColumnIndexOrThrow("uid"));
                b.solicitacao = cur.getString(cur.getColumnIndexOrThrow("solicitacao"));
                b.pdf = cur.getString(cur.getColumnIndexOrThrow("pdf"));
                arrBol.add(b);
            }
            cur.close();
            bancoBol.close();
            return arrBol;
        }
    }

    /**
     * Looks slips up by controle instead of id and returns only the first row the query yields.
     * With no ORDER BY, which one that is when several share a controle is left to SQLite. Returns
     * null when none exists.
     */
    public BoletoClasse listarporvendas(Context contA, long Id) {
        MeuBD bBol = new MeuBD(contA);
        SQLiteDatabase bancoBol = bBol.getWritableDatabase();
        Cursor cur = bancoBol.rawQuery("SELECT * FROM boleto WHERE controle = " + String.valueOf(Id)+ ";", null);
        if (cur.getCount() < 1){
            cur.close();
            bancoBol.close();
            return null;
        }else{
            cur.moveToFirst();
            BoletoClasse b = new BoletoClasse();
            b.id = cur.getLong(cur.getColumnIndexOrThrow("id"));
            b.filial = cur.getInt(cur.getColumnIndexOrThrow("filial"));
            b.cliente = cur.getLong(cur.getColumnIndexOrThrow("cliente"));
            b.controle = cur.getLong(cur.getColumnIndexOrThrow("controle"));
            b.nossono = cur.getString(cur.getColumnIndexOrThrow("nossono"));
            b.emissao = cur.getString(cur.getColumnIndexOrThrow("emissao"));
            b.vencimento = cur.getString(cur.getColumnIndexOrThrow("vencimento"));
            b.baixa = cur.getString(cur.getColumnIndexOrThrow("baixa"));
            b.situacao = cur.getString(cur.getColumnIndexOrThrow("situacao"));
            b.carteira = cur.getString(cur.getColumnIndexOrThrow("carteira"));
            b.valor = cur.getDouble(cur.getColumnIndexOrThrow("valor"));
            b.detalhe = cur.getString(cur.getColumnIndexOrThrow("detalhe"));
            b.linhadigitavel = cur.getString(cur.getColumnIndexOrThrow("linhadigitavel"));
            b.codigobarras = cur.getString(cur.getColumnIndexOrThrow("codigobarras"));
            b.moradiaria = cur.getDouble(cur.getColumnIndexOrThrow("moradiaria"));
            b.diasprotesto = cur.getInt(cur.getColumnIndexOrThrow("diasprotesto"));
            b.notafiscal = cur.getString(cur.getColumnIndexOrThrow("notafiscal"));
            b.uid = cur.getString(cur.getColumnIndexOrThrow("uid"));
            b.solicitacao = cur.getString(cur.getColumnIndexOrThrow("solicitacao"));
            b.pdf = cur.getString(cur.getColumnIndexOrThrow("pdf"));
            cur.close();
            bancoBol.close();
            return b;
        }
    }

    /**
     * Builds the remote INSERT text from the current fields, parsing the two date fields as
     * dd/MM/yyyy and rewriting them as yyyy-MM-dd. Several columns ignore the object's values:
     * Baixa is Null, Situacao is the letter G, Detalhe, Solicitacao and PDF are empty, and UID
     * comes from pUID instead of the uid field. If anything in the block throws, the message goes
     * to pub.gerro and an empty string is returned.
     */
    public String gerarinsert(String pUID){
        try {
            Date dEmissao = Funcoes.TextoData(emissao, "dd/MM/yyyy");
            Date dVencimento = Funcoes.TextoData(vencimento, "dd/MM/yyyy");
            String sEmissao = Funcoes.FormataData(dEmissao, "yyyy-MM-dd");
            String sVencimento = Funcoes.FormataData(dVencimento, "yyyy-MM-dd");
            String sql = "INSERT INTO boletos (Id, Filial, Cliente, Controle, NossoNo, Emissao, Vencimento, Baixa, Situacao, Carteira," +
                    " Valor, Detalhe, LinhaDigitavel, CodigoBarras, MoraDiaria, DiasProtesto, NotaFiscal, UID, Solicitacao, PDF) VALUES (";
            // Numeric fields go in unquoted, and the two money values pass through
            // Funcoes.FormataSQL with the pattern 0.00. Text values are quoted after textoSQL
            // escapes them.
            sql += String.valueOf(id) + ", " + String.valueOf(filial) + ", " + String.valueOf(cliente) + ", " + String.valueOf(controle) + ", " +
                "'" + textoSQL(nossono) + "', '" + textoSQL(sEmissao) + "', '" + textoSQL(sVencimento) + "', Null, 'G', '" + textoSQL(carteira) + "'," +
                " " + Funcoes.FormataSQL(valor, "0.00") + ", '', '" + textoSQL(linhadigitavel) + "', '" + textoSQL(codigobarras) + "', " +
                "" + Funcoes.FormataSQL(moradiaria, "0.00") + ", " + String.valueOf(diasprotesto) + ", '" + textoSQL(notafiscal) + "'," +
                " '" + textoSQL(pUID) + "', '', '');";
            return sql;
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            return "";
        }
    }

    /**
     * Escapes text for a single-quoted SQL literal by doubling each backslash and each apostrophe,
     * so a\b'c becomes a\\b''c. Null is passed back as null.
     */
    private static String textoSQL(String texto) {
        if (texto == null) {
            return null;
        }
        return texto.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the next slip id, or -1 on any failure with the reason in pub.gerro. With at least
     * one local slip, the answer is the highest local id plus one, so a highest id of 41 gives 42.
     */
    public int proximoBoleto(Context cont) {
        try {
            MeuBD bBol = new MeuBD(cont);
            SQLiteDatabase bancoBol = bBol.getWritableDatabase();
            // ORDER BY Id DESC LIMIT 1 yields only the highest id, and SQLite matches Id to the id
            // column regardless of case.
            Cursor cur = bancoBol.rawQuery("SELECT id FROM boleto ORDER BY Id DESC LIMIT 1;", null);
            // When the local table is empty, the cursor and handle are closed first. The remote
            // table is then asked for its highest Id below 99999 whose LinhaDigitavel starts with
            // pub.config.bancoboleto, formatted by GerarBoleto.format with the pattern 000.
            if (cur.getCount() < 1){
                cur.close();
                bancoBol.close();
                // Vai até a Api para Ler qual o último boleto Cadastrado
                String webServiceResult = Api.APILer("SELECT Id FROM boletos WHERE ((Id < 99999) AND (LinhaDigitavel LIKE '" + GerarBoleto.format(pub.config.bancoboleto, "000") + "%')) ORDER BY Id DESC LIMIT 0,1;");
                // An empty reply counts as a failure, and Api.merro is copied into pub.gerro with
                // an API: prefix. A non-empty reply is parsed as a JSON array, and the first
                // object's Id plus one is returned. An array with no objects makes getJSONObject
                // throw, which the catch turns into -1.
                if (!webServiceResult.isEmpty()) {
                    // Pega a resposta da consulta e armazena em jsArr
                    JSONArray jsArr = new JSONArray(webServiceResult);
                    // Após, Pegas os campos Id do Registro
                    return jsArr.getJSONObject(0).getInt("Id") + 1;
                }else{
                    pub.gerro = "API: " + Api.merro;
                    return  -1;
                }
            }else{
                cur.moveToFirst();
                int i = cur.getInt(0);
                cur.close();
                bancoBol.close();
                return i + 1;
            }
        }catch (Exception e) {
            pub.gerro = e.getMessage();
            return  -1;
        }
    }

}
