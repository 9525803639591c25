/*
 * Renders transport data as a <transp> XML fragment: always the freight mode, then an optional
 * carrier block and an optional volume block, each included only when its trigger fields are set.
 * Free-text fields go through TextUtils.htmlEncode, while cnpj, ie and uf are written as given. No
 * string field may be null, since each is tested with isEmpty.
 */
package br.com.midalix.janusvendas.classes;

import android.text.TextUtils;

import br.com.midalix.janusvendas.Funcoes;

public class NFTransporte {
    public int modfrete = 9;
    public String cnpj="";
    public String xnome="";
    public String ie = "";
    public String xender = "";
    public String xmun = "";
    public String uf = "";
    public int qvol = 0;
    public String esp = "";
    public String marca = "";
    public String nvol = "";
    public double pesol = 0;
    public double pesob = 0;

    public String xmlout(){
        String temp = "<transp><modFrete>"+String.valueOf(modfrete)+"</modFrete>";
        // The whole carrier block, including cnpj, ie, address and uf, is dropped when xnome is
        // empty.
        if(!xnome.isEmpty()) {
            temp += "<transporta>";
            if(!cnpj.isEmpty()) {
                // The length is counted after trimming, but the untrimmed value is written; e.g.
                // 11 characters gives a CPF tag and 14 gives a CNPJ tag.
                if(cnpj.trim().length()<12){
                    temp+="<CPF>"+cnpj+"</CPF>";
                }else{
                    temp+="<CNPJ>"+cnpj+"</CNPJ>";
                }
            }

            temp += "<xNome>"+TextUtils.htmlEncode(xnome)+"</xNome>";
            if(!ie.isEmpty()){
                temp += "<IE>"+ie+"</IE>";
            }
            if(!xender.isEmpty()) temp += "<xEnder>"+TextUtils.htmlEncode(xender)+"</xEnder>";
            if(!xmun.isEmpty()) temp += "<xMun>"+TextUtils.htmlEncode(xmun)+"</xMun>";
            if(!uf.isEmpty()) temp += "<UF>"+uf+"</UF>";
            temp += "</transporta>";
        }
        // Any nonzero count or weight opens the block, but only positive values are written inside
        // it; esp, marca and nvol appear only when qvol is positive.
        if(qvol!=0||pesol!=0||pesob!=0){
            temp += "<vol>";
            if(qvol>0) {
                temp += "<qVol>" + String.valueOf(qvol) + "</qVol>";
                if(!esp.isEmpty()) temp += "<esp>"+TextUtils.htmlEncode(esp)+"</esp>";
                if(!marca.isEmpty()) temp += "<marca>"+TextUtils.htmlEncode(marca)+"</marca>";
                if(!nvol.isEmpty()) temp += "<nVol>"+TextUtils.htmlEncode(nvol)+"</nVol>";
            }
            if(pesol>0) temp += "<pesoL>"+Funcoes.FormataSQL(pesol,"0.000")+"</pesoL>";
            if(pesob>0) temp += "<pesoB>"+Funcoes.FormataSQL(pesob,"0.000")+"</pesoB>";
            temp += "</vol>";
        }
        temp += "</transp>";
        return temp;
    }
}
