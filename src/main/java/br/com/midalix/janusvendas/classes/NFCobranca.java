/*
 * Builds the cobr XML section: a fat block with the invoice number and values, followed by one dup
 * element for each entry in dup, in list order.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;

import java.util.ArrayList;

//### Cobrança
public class NFCobranca {

    public String nfat = "";
    public double vorig = 0, vdesc = 0, vliq = 0;
    public ArrayList<NFDuplicata> dup = null;

    public String xmlout() {

        String resp = "";

        resp +="<cobr><fat>";
        resp +="<nFat>"+nfat+"</nFat>";
        resp +="<vOrig>"+Funcoes.FormataSQL(vorig,"0.00")+"</vOrig>";
        // vOrig is always written, but vDesc and vLiq only when above zero; for example, vorig
        // 100, vdesc 0 and vliq 100 give vOrig and vLiq but no vDesc.
        if(vdesc>0)resp+="<vDesc>"+Funcoes.FormataSQL(vdesc,"0.00")+"</vDesc>";
        if(vliq>0)resp+="<vLiq>"+Funcoes.FormataSQL(vliq,"0.00")+"</vLiq>";
        resp +="</fat>";

        // A null dup list produces the fat block alone, with no dup elements.
        if(dup != null){
            for(int i=0;i<dup.size();i++){
                resp += dup.get(i).xmlout();
            }
        }

        resp +="</cobr>";
        return resp;

    }

}
