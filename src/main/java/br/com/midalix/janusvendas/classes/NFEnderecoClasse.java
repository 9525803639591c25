/*
 * Builds the address XML block shared by the issuer and recipient sections. The tipo argument
 * picks the wrapping tag, and the inner elements are the same for both.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.GerarBoleto;

//### Endereco Emitente/Destinatário
public class NFEnderecoClasse {

    public String xlgr, nro,xcpl,xbairro,xmun,uf,xpais,fone;
    public int cmun, cep, cpais;

    /**
     * "D" wraps the block in enderDest and "E" in enderEmit; any other value outputs the inner
     * elements with no wrapper.
     */
    public String xmlout(String tipo) {

        String resp = "";

        if (tipo.equals("D")) resp += "<enderDest>";

        if (tipo.equals("E")) resp += "<enderEmit>";

        resp += "<xLgr>" + xlgr.trim() + "</xLgr>";
        resp += "<nro>" + nro.trim() + "</nro>";
        // xCpl and fone are left out when empty, but the fields must still be non-null, like every
        // other String field here.
        if (!xcpl.isEmpty()) resp += "<xCpl>" + xcpl.trim() + "</xCpl>";
        resp += "<xBairro>" + xbairro.trim() + "</xBairro>";
        // The numeric codes are padded through GerarBoleto.format: cMun with a seven-digit
        // pattern, CEP with eight and cPais with four.
        resp += "<cMun>" + GerarBoleto.format(cmun, "0000000") + "</cMun>";
        resp += "<xMun>" + xmun.trim() + "</xMun>";
        resp += "<UF>" + uf.trim() + "</UF>";
        resp += "<CEP>" + GerarBoleto.format(cep, "00000000") + "</CEP>";
        resp += "<cPais>" + GerarBoleto.format(cpais, "0000") + "</cPais>";
        resp += "<xPais>" + xpais.trim() + "</xPais>";

        if (!fone.isEmpty()) resp += "<fone>" + fone.trim() + "</fone>";

        if (tipo.equals("D")) resp += "</enderDest>";
        if (tipo.equals("E")) resp += "</enderEmit>";

        return resp;

    }

}
