/*
 * Holds one company record in public fields and moves it between those fields and the "empresa"
 * SQLite table, reached through MeuBD. incluir writes every field as one new row. ler fills the
 * same fields from the row whose id matches the argument, and marks a miss by setting id to -1.
 * Each method opens its own database handle and closes it before returning, so no connection is
 * kept between calls.
 */
package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

//  EMPRESA
public class EmpresaClasse {
    /**
     * id is the row key written by incluir; ler sets it to -1 when no row matches, which is the
     * value callers test. codibge is stored and read back as a long.
     */
    public long id, codibge;
    public String nome, cnpj, fantasia, cep, logradouro, numero, complemento, bairro, fones, cidade, uf;
    public String ie, logo, certificado, senhacert, token;
    public double juros;
    public int crt,idtoken;

    // incluir
    public void incluir(Context ctx) {
        MeuBD meubd = new MeuBD(ctx);
        SQLiteDatabase banco = meubd.getWritableDatabase();
        // The keys put into ContentValues are the column names of "empresa"; a String field left
        // null is stored as SQL NULL.
        ContentValues val = new ContentValues();

        val.put("id", id);
        val.put("nome", nome);
        val.put("fantasia", fantasia);
        val.put("cep", cep);
        val.put("logradouro", logradouro);
        val.put("numero", numero);
        val.put("complemento", complemento);
        val.put("bairro", bairro);
        val.put("cidade", cidade);
        val.put("uf", uf);
        val.put("fones", fones);
        val.put("cnpj", cnpj);
        val.put("ie", ie);
        val.put("logo", logo);
        val.put("codibge", codibge);
        val.put("juros", juros);
        val.put("certificado", certificado);
        val.put("senhacert", senhacert);
        val.put("crt", crt);
        val.put("idtoken", idtoken);
        val.put("token", token);

        // insert returns the new row id, or -1 on error; that value is not passed back, so a
        // caller can confirm the write only by reading the row again with ler.
        banco.insert("empresa", null, val);
        banco.close();

    }

    // ler
    public void ler(Context ctx, long idlido) {

        MeuBD meubd = new MeuBD(ctx);
        SQLiteDatabase banco = meubd.getWritableDatabase();
        // SQLite matches column names without regard to case, so "Id" here selects the same "id"
        // column that incluir writes.
        Cursor c = banco.rawQuery("SELECT * FROM empresa WHERE Id = " + String.valueOf(idlido) + ";", null);

        // With no matching row every field except id keeps its previous value; only id changes, to
        // -1.
        if (c.getCount() < 1) {
            c.close();
            banco.close();
            this.id = -1;
            return;
        }

        // Only the first row is read. getColumnIndexOrThrow throws IllegalArgumentException if a
        // named column is missing from the result.
        c.moveToFirst();

        this.id = c.getLong(c.getColumnIndexOrThrow("id"));
        this.nome = c.getString(c.getColumnIndexOrThrow("nome"));
        this.fantasia = c.getString(c.getColumnIndexOrThrow("fantasia"));
        this.cep = c.getString(c.getColumnIndexOrThrow("cep"));
        this.logradouro = c.getString(c.getColumnIndexOrThrow("logradouro"));
        this.numero = c.getString(c.getColumnIndexOrThrow("numero"));
        this.complemento = c.getString(c.getColumnIndexOrThrow("complemento"));
        this.bairro = c.getString(c.getColumnIndexOrThrow("bairro"));
        this.cidade = c.getString(c.getColumnIndexOrThrow("cidade"));
        this.uf = c.getString(c.getColumnIndexOrThrow("uf"));
        this.fones = c.getString(c.getColumnIndexOrThrow("fones"));
        this.cnpj = c.getString(c.getColumnIndexOrThrow("cnpj"));
        this.ie = c.getString(c.getColumnIndexOrThrow("ie"));
        this.logo = c.getString(c.getColumnIndexOrThrow("logo"));
        this.logo = c.getString(c.getColumnIndexOrThrow("logo"));

        this.codibge = c.getLong(c.getColumnIndexOrThrow("codibge"));
        this.juros = c.getDouble(c.getColumnIndexOrThrow("juros"));
        this.certificado = c.getString(c.getColumnIndexOrThrow("certificado"));
        this.senhacert = c.getString(c.getColumnIndexOrThrow("senhacert"));
        this.crt = c.getInt(c.getColumnIndexOrThrow("crt"));
        this.idtoken = c.getInt(c.getColumnIndexOrThrow("idtoken"));
        this.token = c.getString(c.getColumnIndexOrThrow("token"));

        // The cursor and the database are both closed on this path as well as on the empty path
        // above, so each call releases what it opened.
        c.close();
        banco.close();

    }
}
