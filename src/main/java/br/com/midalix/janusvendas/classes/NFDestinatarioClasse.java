/*
 * Builds the dest XML section for a note's recipient. It chooses CPF or CNPJ from the length of
 * the document number and adds optional elements only when their fields are non-empty.
 */
package br.com.midalix.janusvendas.classes;

import android.text.TextUtils;

//### Destinatário
public class NFDestinatarioClasse {
    public String cnpj;
    public String xnome;
    public NFEnderecoClasse enderdest;
    public String indiedest;
    public String ie;
    public String email;

    public String xmlout(){
        String resp = "";
        // A trimmed number of up to 11 characters is written as CPF and 12 or more as CNPJ; for
        // example, "12345678901" gives CPF. Every String field must be non-null.
        if(cnpj.trim().length() < 12){
            resp += "<dest><CPF>"+cnpj.trim()+"</CPF>";
        }else{
            resp += "<dest><CNPJ>"+cnpj.trim()+"</CNPJ>";
        }

        // The address is written only when a name is present and enderdest is set. Name and email
        // pass through TextUtils.htmlEncode; the other values are inserted as they are.
        if(!xnome.isEmpty()){
            resp += "<xNome>"+TextUtils.htmlEncode(xnome.trim())+"</xNome>";
            if(enderdest != null)resp += enderdest.xmlout("D");
        }


        resp += "<indIEDest>"+indiedest.trim()+"</indIEDest>";
        if(!ie.isEmpty())resp += "<IE>"+ie.trim()+"</IE>";
        if(!email.isEmpty())resp += "<email>"+TextUtils.htmlEncode(email.trim())+"</email>";
        resp += "</dest>";
        return resp;

    }

}
