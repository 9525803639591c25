/*
 * Builds one detPag XML element for a payment with its type code and amount, plus a card block
 * when tpintegra is 1.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.GerarBoleto;

//### Detalhes Pagamento
public class NFDetPagto {

    /**
     * tpag and tband are written through GerarBoleto.format with the pattern "00"; vpag is written
     * through Funcoes.FormataSQL with "0.00".
     */
    public int tpag = 1;
    public double vpag = 0;
    public int tpintegra = 0;
    public String cnpj = "";
    public int tband = 0;
    public String caut = "";

    public String xmlout(){

        String resp = "";

        resp +="<detPag><tPag>"+GerarBoleto.format(tpag,"00")+"</tPag>";
        resp +="<vPag>"+Funcoes.FormataSQL(vpag,"0.00")+"</vPag>";
        // Only tpintegra 1 adds the card block; with any other value cnpj, tband and caut are left
        // out of the output.
        if(tpintegra == 1){
            resp+="<card>";
            resp+="<tpIntegra>"+String.valueOf(tpintegra)+"</tpIntegra>";
            resp+="<CNPJ>"+cnpj+"</CNPJ>";
            resp+="<tBand>"+GerarBoleto.format(tband,"00")+"</tBand>";
            resp+="<cAut>"+caut+"</cAut>";
            resp+="</card>";
        }
        resp +="</detPag>";

        return resp;

    }

}
