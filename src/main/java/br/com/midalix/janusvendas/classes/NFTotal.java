/*
 * Holds the invoice-wide money totals, fills them in Somar by summing per-item values from a list
 * of NFProdutos, and renders them with xmlout as a <total><ICMSTot> XML fragment. Somar must run
 * before xmlout for the fragment to reflect the items; otherwise the fields keep whatever was last
 * assigned. Failures during summing are not thrown but recorded in pub.gerro.
 */
package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.pub;

import java.util.ArrayList;

public class NFTotal {
    public double vBC = 0;
    public double vICMS = 0;
    public double vICMSDeson = 0;
    public double vFCP = 0;
    public double vBCST = 0;
    public double vST = 0;
    public double vFCPST = 0;
    public double vFCPSTRet = 0;
    public double vProd = 0;
    public double vFrete = 0;
    public double vSeg = 0;
    public double vDesc = 0;
    public double vII = 0;
    public double vIPI = 0;
    public double vIPIDevol = 0;
    public double vPIS = 0;
    public double vCOFINS = 0;
    public double vOutro = 0;
    public double vNF = 0;

    /**
     * Somar sums this field, but xmlout never writes it, so it can only be read directly from
     * here.
     */
    public double vICMSRecup = 0;

    /**
     * Writes every field except vICMSRecup, in a fixed tag order, each formatted by
     * Funcoes.FormataSQL with the pattern 0.00; zero values are still written, never skipped.
     */
    public String xmlout(){
        String temp = "<total><ICMSTot><vBC>"+Funcoes.FormataSQL(vBC,"0.00")+"</vBC>";
        temp += "<vICMS>"+Funcoes.FormataSQL(vICMS,"0.00")+"</vICMS>";
        temp += "<vICMSDeson>"+Funcoes.FormataSQL(vICMSDeson,"0.00")+"</vICMSDeson>";
        temp += "<vFCP>"+Funcoes.FormataSQL(vFCP,"0.00")+"</vFCP>";
        temp += "<vBCST>"+Funcoes.FormataSQL(vBCST,"0.00")+"</vBCST>";
        temp += "<vST>"+Funcoes.FormataSQL(vST,"0.00")+"</vST>";
        temp += "<vFCPST>"+Funcoes.FormataSQL(vFCPST,"0.00")+"</vFCPST>";
        temp += "<vFCPSTRet>"+Funcoes.FormataSQL(vFCPSTRet,"0.00")+"</vFCPSTRet>";
        temp += "<vProd>"+Funcoes.FormataSQL(vProd,"0.00")+"</vProd>";
        temp += "<vFrete>"+Funcoes.FormataSQL(vFrete,"0.00")+"</vFrete>";
        temp += "<vSeg>"+Funcoes.FormataSQL(vSeg,"0.00")+"</vSeg>";
        temp += "<vDesc>"+Funcoes.FormataSQL(vDesc,"0.00")+"</vDesc>";
        temp += "<vII>"+Funcoes.FormataSQL(vII,"0.00")+"</vII>";
        temp += "<vIPI>"+Funcoes.FormataSQL(vIPI,"0.00")+"</vIPI>";
        temp += "<vIPIDevol>"+Funcoes.FormataSQL(vIPIDevol,"0.00")+"</vIPIDevol>";
        temp += "<vPIS>"+Funcoes.FormataSQL(vPIS,"0.00")+"</vPIS>";
        temp += "<vCOFINS>"+Funcoes.FormataSQL(vCOFINS,"0.00")+"</vCOFINS>";
        temp += "<vOutro>"+Funcoes.FormataSQL(vOutro,"0.00")+"</vOutro>";
        temp += "<vNF>"+Funcoes.FormataSQL(vNF,"0.00")+"</vNF>";
        temp += "</ICMSTot></total>";
        return temp;
    }

    /**
     * Resets all twenty totals first, so repeated calls never accumulate. vFCP, vFCPST, vFCPSTRet,
     * vII and vIPIDevol are reset but never summed, so they stay zero.
     */
    public void Somar(ArrayList<NFProdutos> prods) {
        try {
            vBC = 0;
            vICMS = 0;
            vICMSDeson = 0;
            vFCP = 0;
            vBCST = 0;
            vST = 0;
            vFCPST = 0;
            vFCPSTRet = 0;
            vProd = 0;
            vFrete = 0;
            vSeg = 0;
            vDesc = 0;
            vII = 0;
            vIPI = 0;
            vIPIDevol = 0;
            vPIS = 0;
            vCOFINS = 0;
            vOutro = 0;
            vNF = 0;
            vICMSRecup = 0;
            // A null list throws here and is caught, leaving every total at zero. A null element
            // throws mid-loop, leaving partial sums with vNF still at zero.
            for (int I = 0; I < prods.size(); I++) {
                NFProdutos it = prods.get(I);
                vBC += it.vbaseicms;
                vICMS += it.vicms;
                vICMSDeson += it.vicmsdeson;
                vICMSRecup += it.vicmsrecup;
                vBCST += it.vbasest;
                vST += it.vst;
                vProd += it.vprod;
                vFrete += it.vfrete;
                vSeg += it.vseg;
                vDesc += it.vdesc;
                vIPI += it.vipi;
                vPIS += it.vpis;
                vCOFINS += it.vcofins;
                vOutro += it.voutro;
            }
            // Computed only after the loop finishes; e.g. vProd 100, vST 10, vIPI 5, vFrete 8,
            // vSeg 2, vOutro 0 and vDesc 15 give 100+10+5+8+2+0-15 = 110.
            vNF = vProd + vST + vIPI + vFrete + vSeg + vOutro - vDesc;
        }catch (Exception e){
            pub.gerro = e.getMessage();
        }
    }
}
