/*
 * Builds one dup XML element for an installment: its number, its due date formatted by
 * Funcoes.FormataData with "yyyy-MM-dd", and its value. dvenc must be set before the call.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;

import java.util.Date;

//### Duplicata
public class NFDuplicata {
    public String ndup;
    public Date dvenc;
    public double vdup = 0;

    public String xmlout(){
        String resp = "";
        resp +="<dup><nDup>"+ndup+"</nDup>";
        resp +="<dVenc>"+Funcoes.FormataData(dvenc,"yyyy-MM-dd")+"</dVenc>";
        resp +="<vDup>"+Funcoes.FormataSQL(vdup,"0.00")+"</vDup>";
        resp +="</dup>";
        return resp;

    }

}
