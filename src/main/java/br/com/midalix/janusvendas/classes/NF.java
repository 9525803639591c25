/*
 * Assembles a complete NF-e XML document as one string by calling xmlout on each section object in
 * the fixed layout order, wrapped in NFe and infNFe tags. ide, emit, det, total, transp, pag and
 * infresptec must be set before the call; dest, cobr, infadic and infnfesupl are written only when
 * not null. The totals are recomputed from det during the build, and signature is appended after
 * infNFe closes.
 */
package br.com.midalix.janusvendas.classes;

import java.util.ArrayList;

//########################### NF ##############################
public class NF {

    /**
     * signature holds finished XML text that xmlout appends as is when it is non-empty.
     */
    public String chave = "", digestValue = "", qrcode="", signature = "", xmlcompleto = "";
    public NFIde ide = null;
    public NFEmitenteClasse emit = null;
    public NFDestinatarioClasse dest = null;
    public ArrayList<NFProdutos> det = null;
    public NFTotal total = null;
    public NFTransporte transp = null;
    public NFCobranca cobr = null;
    public NFPagamento pag = null;
    public NFInformacoes infadic = null;
    public NFResponsavel infresptec = null;
    public NFInfSuplementar infnfesupl = null;

    public String xmlout() {

        String resp = "";

        // The infNFe Id attribute is "NFe" followed by chave, and the layout version is fixed at
        // 4.00.
        resp += "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"NFe" + chave + "\" versao=\"4.00\">";

        //IDE
        resp += ide.xmlout();

        //EMITENTE
        resp += emit.xmlout();

        //DESTINATÁRIO
        if (dest != null) resp += dest.xmlout();

        //PRODUTOS
        for (int i = 0; i < det.size(); i++) {
            // Items are appended in list order; det must not be null, and an empty list produces
            // no item elements.
            resp += det.get(i).xmlout();
        }

        //TOTAL
        total.Somar(det);
        // Somar runs on the item list just before the totals are written, so the totals always
        // match the items in det.
        resp += total.xmlout();

        //TRANSPORTE
        resp += transp.xmlout();

        //COBRANÇA
        if (cobr != null) resp += cobr.xmlout();

        //PAGAMENTO
        resp += pag.xmlout();

        //INFORMAÇÕES ADICIONAIS
        if (infadic != null) resp += infadic.xmlout();

        //INFORMAÇÕES DO RESPONSÁVEL TÉCNICO
        resp += infresptec.xmlout(ide.cuf, chave);

        //FECHA INFNfe
        resp += "</infNFe>";

        // INFORMAÇÕES DE INTERESSE DO FISCO - SUPLEMENTAR
        if (infnfesupl != null) resp += infnfesupl.xmlout();

        //ASSINATURA DIGITAL
        if (!signature.isEmpty()) resp += signature;

        //FECHA NFE
        resp += "</NFe>";

        // infnfesupl and the signature sit after the closing infNFe tag but inside NFe; the
        // technical-responsible section above receives ide.cuf and chave.
        return resp;

    }

}
