/*
 * Runs one query through Api.APILer and exposes the JSON array it returns as rows. The constructor
 * records success, emptiness or failure once; callers pick a row with Prx and read columns by name
 * through typed getters that parse the column's string value.
 */
package br.com.midalix.janusvendas;

import java.util.Date;

import org.json.JSONArray;

public class Sql {
    private String erro;
    private JSONArray jarray;
    private Boolean vazio;
    private Boolean ok = false;
    private int index = 0;

    public Sql(String sql) {
        this.vazio = false;
        this.ok = false;
        try {
            this.erro = "";
            String apiLeu = Api.APILer(sql);
            // An empty reply with Api.merro equal to VAZIO is a successful empty result; any other
            // empty reply keeps Api.merro as the error, and jarray stays null in both cases.
            if (apiLeu.isEmpty()) {
                if (Api.merro.equals("VAZIO")) {
                    this.vazio = true;
                    this.ok = true;
                    return;
                } else {
                    this.erro = Api.merro;
                    this.ok = false;
                    return;
                }
            }
            this.jarray = new JSONArray(apiLeu);
            this.ok = true;
            this.vazio = false;
            if (this.jarray.length() < 1) {
                this.vazio = true;
            }
        } catch (Exception e) {
            this.erro = e.getMessage();
        }
    }

    public void Dispose() {
        this.jarray = null;
    }

    /**
     * The index is not checked against Tam(); an out-of-range row makes every getter fail and
     * return its default.
     */
    public void Prx(int prx) {
        this.index = prx;
    }

    public int Tam() {
        return this.jarray.length();
    }

    public Boolean Vazio() {
        return this.vazio;
    }

    public Boolean OK() {
        return this.ok;
    }

    public String Erro() {
        return this.erro;
    }

    public String Texto(String nome) {
        // Each getter sets ok to true, then clears it on any failure, such as a missing column or
        // unparsable number, and returns a default (empty text, 0, null or false).
        try {
            this.ok = true;
            String texto = this.jarray.getJSONObject(this.index).getString(nome);
            return texto;
        } catch (Exception e) {
            this.ok = false;
            return "";
        }
    }

    public int Inteiro(String nome) {
        try {
            this.ok = true;
            int inteiro = Integer.parseInt(this.jarray.getJSONObject(this.index).getString(nome));
            return inteiro;
        } catch (Exception e) {
            this.ok = false;
            return 0;
        }
    }

    public long Longo(String nome) {
        try {
            this.ok = true;
            long longo = Long.parseLong(this.jarray.getJSONObject(this.index).getString(nome));
            return longo;
        } catch (Exception e) {
            this.ok = false;
            return 0L;
        }
    }

    public double Duplo(String nome) {
        try {
            this.ok = true;
            double duplo = Double.parseDouble(this.jarray.getJSONObject(this.index).getString(nome));
            return duplo;
        } catch (Exception e) {
            this.ok = false;
            return 0.0d;
        }
    }

    public Date DataHora(String nome) {
        try {
            this.ok = true;
            String texto = this.jarray.getJSONObject(this.index).getString(nome);
            // Empty text or nulo in any letter case gives null without calling Funcoes.TextoData.
            return (texto.isEmpty() || texto.toLowerCase().equals("nulo")) ? null : Funcoes.TextoData(texto);
        } catch (Exception e) {
            this.ok = false;
            return null;
        }
    }

    public Boolean SimNao(String nome) {
        try {
            this.ok = true;
            // Any nonzero integer, e.g. 2, reads as true; 0 reads as false.
            return Boolean.valueOf(Integer.parseInt(this.jarray.getJSONObject(this.index).getString(nome)) != 0);
        } catch (Exception e) {
            this.ok = false;
            return false;
        }
    }
}
