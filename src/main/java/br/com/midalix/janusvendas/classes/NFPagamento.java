/*
 * Renders the pag XML fragment by concatenating each NFDetPagto fragment in list order, then
 * vTroco when positive.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;

import java.util.ArrayList;

public class NFPagamento {
    public ArrayList<NFDetPagto> detpagto = null;
    public double vtroco = 0.0;

    public String xmlout() {
        String result;
        int i;

        result = "<pag>";
        // detpagto starts null and is read here without a check, so it must be assigned before
        // xmlout is called.
        for (i = 0; i < this.detpagto.size(); i++)
            result += this.detpagto.get(i).xmlout();

        // Change is written only for a positive amount; zero omits vTroco.
        if (this.vtroco > 0)
            result += "<vTroco>" + Funcoes.FormataSQL(this.vtroco, "0.00") + "</vTroco>";

        result += "</pag>";

        return result;
    }
}
