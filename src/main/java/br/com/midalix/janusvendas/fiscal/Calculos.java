/*
 * Builds the XML groups for the PIS, COFINS, IPI, ICMS and simplified-regime (CSOSN) taxes of one
 * invoice item, and keeps running sums of the amounts written into them. A caller sets the context
 * and item number through Iniciar, then calls one method per tax for each item. Each method builds
 * its fragment by string concatenation, checks it with Funcoes.loadXmlDocument and returns it. On
 * failure it instead returns an empty string, stores a message in errom and logs through
 * pub.LogarErro. All state is static and shared: totals grow across calls, per-item fields hold
 * the figures of the last call, and the substitution-tax ICMS methods read the vEIPI left by
 * calcIPI.
 */
package br.com.midalix.janusvendas.fiscal;

import android.content.Context;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.GerarBoleto;
import br.com.midalix.janusvendas.classes.NFeCalcCOFINS;
import br.com.midalix.janusvendas.classes.NFeCalcICMS;
import br.com.midalix.janusvendas.classes.NFeCalcPIS;
import br.com.midalix.janusvendas.pub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Holds only static members, so every caller shares one set of totals, one error message and one
 * current item; work on one invoice at a time.
 */
public final class Calculos {

    /**
     * Context handed to pub.LogarErro on each failure; it is set only by Iniciar and starts as
     * null.
     */
    public static Context contexto;
    /**
     * Message of the most recent failure, prefixed with the tax group and the item number. Each
     * failure overwrites it and no method here sets it back to empty, so a stale message stays
     * until outside code clears it. The exception path of cofinsOutros also appends a line
     * separator.
     */
    public static String errom = "";
    /**
     * Item number, used only to label error messages; Iniciar sets it.
     */
    public static int item;

    /*
     * Acumuladores de totais
     */
    public static double vBC = 0d;
    /**
     * Invoice totals, together with vBC above. Successful calls add their rounded amounts, and no
     * method here resets them, so they must be zeroed from outside before a new invoice starts.
     */
    public static double vICMS = 0d;
    public static double vBCST = 0d;
    public static double vST = 0d;
    /**
     * IPI amount of the current item. Only calcIPI writes it, and ICMS10, ICMS30 and ICMS70 add it
     * to the base of the substitution tax. It keeps its value until the next calcIPI call, so
     * calcIPI must run before those methods for the same item, or they use the figure of whichever
     * item last called it.
     */
    public static double vEIPI = 0d;
    public static double vIPI = 0d;
    /**
     * Sum of returned-goods IPI from ipiDevol; it is added unrounded and before the XML check.
     */
    public static double vIPIDevol = 0d;
    public static double vCOFINS = 0d;
    public static double vPIS = 0d;

    /**
     * FCP sums. They are added as soon as each amount is computed, before the XML check, so a
     * fragment that fails the check still counts here.
     */
    public static double vFCP = 0d;
    public static double vFCPST = 0d;
    /**
     * Deferred ICMS and the base it came from; only ICMS51 adds to these two.
     */
    public static double vDiferido = 0d;
    public static double vDifBase = 0d;
    /**
     * Simplified-regime credit, filled only by ICMS101. ICMS201 writes a credit into its XML but
     * does not add it here.
     */
    public static double vCredSN = 0d;

    /**
     * ICMS relief sum from ICMS20, ICMS30, ICMS40 and ICMS70. ICMS20 adds to it before its XML
     * check.
     */
    public static double vICMSDeson = 0d;

    /*
     * Acumuladores por item
     */
    public static double vCICMS = 0d;
    /**
     * Per-item figures, together with vCICMS above. Each method that writes one of them first sets
     * it to zero, so it never carries a figure over from an earlier call. ICMS60, ICMS102, ICMS500
     * and ipiDevol write none, so after them these fields still show the previous call's values.
     */
    public static double vCBCST = 0d;
    public static double vCVST = 0d;
    public static double vCDif = 0d;
    public static double vCCof = 0d;
    public static double vCPis = 0d;
    public static double vCCre = 0d;
    public static double vCDeson = 0d;

    /**
     * Must run before the tax methods of each item so that error messages and logs carry the right
     * number; it leaves the totals and errom untouched.
     */
    public static void Iniciar(Context context, int litem) {
        item = litem;
        contexto = context;
    }

    /**
     * PIS by percentage rate: the amount is the base times the rate over 100. For example, vC 100
     * at 1.65 gives vPIS 1.65. Totals and vCPis change only when the XML passes the check.
     */
    public static String pisAliq(Double vC, NFeCalcPIS pis) {
        String Xml;
        try {
            vCPis = 0d;
            // Formatting to two decimals and parsing back makes the number added to the totals the
            // same figure printed in the XML, so the sum of items matches the printed values.
            double valor = Double.parseDouble(Funcoes.FormataSQL(vC * pis.aliquota / 100, "0.00"));
            String sCST = GerarBoleto.format(pis.cst, "00");
            // These local strings hide the total fields of the same name, which is why the totals
            // below are written as Calculos.vPIS.
            String vBC = Funcoes.FormataSQL(vC, "0.00");
            String pPIS = Funcoes.FormataSQL(pis.aliquota, "0.00");
            String vPIS = Funcoes.FormataSQL(valor, "0.00");
            Xml = "<PIS><PISAliq><CST>" + sCST + "</CST><vBC>" + vBC + "</vBC><pPIS>" + pPIS + "</pPIS><vPIS>" + vPIS + "</vPIS></PISAliq></PIS>";
            // On a failed check the method returns an empty string and skips the totals, so the
            // caller can tell failure by an empty result.
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "PIS Aliq.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "PIS ALIQ", Funcoes.xmlerro, "");
            }
            else{
                Calculos.vPIS += valor;
                vCPis = valor;
            }
        }
        catch (Exception e) {
            // Any exception, including a null vC or pis when it is unboxed or read, ends here and
            // yields an empty string with no totals added.
            errom = "PIS Aliq.: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "PIS ALIQ", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * PIS by quantity: quantity times the amount per unit, for example 10 units at 0.50 giving
     * 5.00. The quantity is written as qBCProd with two decimals.
     */
    public static String pisQuant(Double vQ, NFeCalcPIS pis) {
        String Xml;
        try {
            vCPis = 0d;
            double valor = Double.parseDouble(Funcoes.FormataSQL(vQ * pis.valor, "0.00"));
            String sCST = GerarBoleto.format(pis.cst, "00");
            String vBC = Funcoes.FormataSQL(vQ, "0.00");
            String pPIS = Funcoes.FormataSQL(pis.valor, "0.00");
            String vPIS = Funcoes.FormataSQL(valor, "0.00");
            Xml = "<PIS><PISQtde><CST>" + sCST + "</CST><qBCProd>" + vBC + "</qBCProd><vAliqProd>" + pPIS + "</vAliqProd><vPIS>" + vPIS + "</vPIS></PISQtde></PIS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "PIS Qtde.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "PIS QTDE", Funcoes.xmlerro, "");
            }
            else{
                Calculos.vPIS += valor;
                vCPis = valor;
            }
        }
        catch (Exception e) {
            errom = "PIS Quant.: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "PIS QTDE", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * Non-taxed PIS: writes only the CST, padded to two digits, and adds nothing to the totals,
     * but still sets vCPis to zero.
     */
    public static String pisNT(int cst) {
        String Xml;
        try {
            vCPis = 0d;
            String sCST = GerarBoleto.format(cst, "00");
            Xml = "<PIS><PISNT><CST>" + sCST + "</CST></PISNT></PIS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "PIS NT.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "PIS NT", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "PIS NT: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "PIS NT", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * "Other" PIS: a zero pis.valor means the amount comes from the rate; otherwise pis.valor is
     * taken as the amount itself.
     */
    public static String pisOutros(Double base, NFeCalcPIS pis) {
        String Xml;
        try {
            vCPis = 0d;
            double valor;
            String sCST = GerarBoleto.format(pis.cst, "00");
            String vBC = Funcoes.FormataSQL(base, "0.00");
            String pPIS;
            // For example, base 200 at 1.65 gives 3.30 with pPIS 1.65. With pis.valor 4.5 the
            // amount is 4.50 and pPIS is written as 0.
            if (pis.valor == 0d) {
                valor = Double.parseDouble(Funcoes.FormataSQL(base * pis.aliquota / 100, "0.00"));
                pPIS = "<pPIS>" + Funcoes.FormataSQL(pis.aliquota, "0.00") + "</pPIS>";
            }
            else {
                valor = Double.parseDouble(Funcoes.FormataSQL(pis.valor, "0.00"));
                pPIS = "<pPIS>0</pPIS>";
            }
            String vPIS = "<vPIS>" + Funcoes.FormataSQL(valor, "0.00") + "</vPIS>";
            Xml = "<PIS><PISOutr><CST>" + sCST + "</CST><vBC>" + vBC + "</vBC>" + pPIS + vPIS + "</PISOutr></PIS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "PIS Outros.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "PIS OUTROS", Funcoes.xmlerro, "");
            }
            else{
                Calculos.vPIS += valor;
                vCPis = valor;
            }
        }
        catch (Exception e) {
            errom = "PIS Outros: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "PIS OUTROS", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * COFINS by percentage rate, the same steps as pisAliq. For example, base 100 at 7.6 gives
     * vCOFINS 7.60, which is added to vCOFINS and vCCof only after the XML check.
     */
    public static String cofinsAliq(Double base, NFeCalcCOFINS cofins) {
        String Xml;
        try {
            vCCof = 0d;
            double valor = Double.parseDouble(Funcoes.FormataSQL(base * cofins.aliquota / 100, "0.00"));
            String sCST = GerarBoleto.format(cofins.cst, "00");
            String vBC = Funcoes.FormataSQL(base, "0.00");
            String pConfins = Funcoes.FormataSQL(cofins.aliquota, "0.00");
            String vConfins = Funcoes.FormataSQL(valor, "0.00");
            Xml = "<COFINS><COFINSAliq><CST>" + sCST + "</CST><vBC>" + vBC + "</vBC><pCOFINS>" + pConfins + "</pCOFINS><vCOFINS>" + vConfins + "</vCOFINS></COFINSAliq></COFINS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "COFINS Aliq.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "COFINS ALIQ", Funcoes.xmlerro, "");
            }
            else{
                vCOFINS += valor;
                vCCof = valor;
            }
        }
        catch (Exception e) {
            errom = "COFINS Aliq.: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "COFINS ALIQ", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * COFINS by quantity: quantity times the amount per unit. For example, 4 units at 0.25 give
     * 1.00.
     */
    public static String cofinsQuant(Double vQ, NFeCalcCOFINS cofins) {
        String Xml;
        try {
            vCCof = 0d;
            double valor = Double.parseDouble(Funcoes.FormataSQL(vQ * cofins.valor, "0.00"));
            String sCST = GerarBoleto.format(cofins.cst, "00");
            String vBC = Funcoes.FormataSQL(vQ, "0.00");
            String pConfins = Funcoes.FormataSQL(cofins.valor, "0.00");
            String vConfins = Funcoes.FormataSQL(valor, "0.00");
            Xml = "<COFINS><COFINSQtde><CST>" + sCST + "</CST><qBCProd>" + vBC + "</qBCProd><vAliqProd>" + pConfins + "</vAliqProd><vCOFINS>" + vConfins + "</vCOFINS></COFINSQtde></COFINS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "COFINS Qtde.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "COFINS QTDE", Funcoes.xmlerro, "");
            }
            else{
                vCOFINS += valor;
                vCCof = valor;
            }
        }
        catch (Exception e) {
            errom = "COFINS Quant.: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "COFINS QTDE", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * Non-taxed COFINS: writes only the two-digit CST and changes no total except zeroing vCCof.
     */
    public static String cofinsNT(int cst) {
        String Xml;
        try {
            vCCof = 0d;
            String sCST = GerarBoleto.format(cst, "00");
            Xml = "<COFINS><COFINSNT><CST>" + sCST + "</CST></COFINSNT></COFINS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "COFINS NT.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "COFINS NT", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "COFINS NT: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "COFINS NT", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * "Other" COFINS: a zero cofins.valor uses base times rate over 100, with pCOFINS set to the
     * rate; otherwise cofins.valor is the amount and pCOFINS is written as 0.
     */
    public static String cofinsOutros(Double base, NFeCalcCOFINS cofins) {
        String Xml;
        try {
            vCCof = 0d;
            double valor;
            String sCST = GerarBoleto.format(cofins.cst, "00");
            String vBC = Funcoes.FormataSQL(base, "0.00");
            String pCofins;
            if (cofins.valor == 0d) {
                valor = Double.parseDouble(Funcoes.FormataSQL(base * cofins.aliquota / 100, "0.00"));
                pCofins = "<pCOFINS>" + Funcoes.FormataSQL(cofins.aliquota, "0.00") + "</pCOFINS>";
            }
            else {
                valor = Double.parseDouble(Funcoes.FormataSQL(cofins.valor, "0.00"));
                pCofins = "<pCOFINS>0</pCOFINS>";
            }
            String vCofins = "<vCOFINS>" + Funcoes.FormataSQL(valor, "0.00") + "</vCOFINS>";
            Xml = "<COFINS><COFINSOutr><CST>" + sCST + "</CST><vBC>" + vBC + "</vBC>" + pCofins + vCofins + "</COFINSOutr></COFINS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "COFINS OUTROS.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "COFINS OUTROS", Funcoes.xmlerro, "");
            }
            else{
                vCOFINS += valor;
                vCCof = valor;
            }
        }
        catch (Exception e) {
            // Unlike the other messages, this one ends with a line separator.
            errom = "COFINS Outros: Item " + item + " - " + e.getMessage() + System.lineSeparator();
            pub.LogarErro(contexto, "COFINS OUTROS", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * IPI with enquadramento code fixed at 999. A zero rate treats base as a quantity with three
     * decimals, priced at valorunit per unit: 2.5 units at 1.20 give 3.00. Otherwise the amount is
     * base times rate over 100: 200 at 10 gives 20.00.
     */
    public static String calcIPI(Double base, Double aliquota, Double valorunit, int cst) {
        String Xml;
        try {
            double valor;
            vEIPI = 0d;
            String sCST = GerarBoleto.format(cst, "00");
            if(aliquota == 0d){
                valor = Double.parseDouble(Funcoes.FormataSQL(base * valorunit, "0.00"));
                Xml = "<IPI><cEnq>999</cEnq><IPITrib><CST>" + sCST + "</CST><qUnid>" + Funcoes.FormataSQL(base, "0.000") + "</qUnid><vUnid>" + Funcoes.FormataSQL(valorunit, "0.00") + "</vUnid><vIPI>" + Funcoes.FormataSQL(valor, "0.00") + "</vIPI></IPITrib></IPI>";
            }
            else{
                valor = Double.parseDouble(Funcoes.FormataSQL(base * aliquota / 100, "0.00"));
                Xml = "<IPI><cEnq>999</cEnq><IPITrib><CST>" + sCST + "</CST><vBC>" + Funcoes.FormataSQL(base, "0.00") + "</vBC><pIPI>" + Funcoes.FormataSQL(aliquota, "0.00") + "</pIPI><vIPI>" + Funcoes.FormataSQL(valor, "0.00") + "</vIPI></IPITrib></IPI>";
            }
            // Both fields are updated before the XML check, so they hold this item's IPI even when
            // the returned string is empty; the ICMS methods then read vEIPI.
            vIPI += valor;
            vEIPI = valor;
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "IPI: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "IPI", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "IPI: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "IPI", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * Writes a returned-goods IPI group with pDevol fixed at 100.00 and the amount vd rounded to
     * two decimals.
     */
    public static String ipiDevol(Double vd) {
        String Xml;
        try {
            Xml = "<impostoDevol><pDevol>100.00</pDevol><IPI><vIPIDevol>" + Funcoes.FormataSQL(vd, "0.00") + "</vIPIDevol></IPI></impostoDevol>";
            // The unrounded vd is added, and before the check, so a failed fragment still counts
            // in vIPIDevol.
            vIPIDevol += vd;
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "IPI Devol.: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "IPI DEVOL", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "IPI Devolv.: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "IPI DEVOL", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * ICMS CST 00 with origin 0 and base mode 3 on the full base. For example, base 100 at 18
     * gives vICMS 18.00.
     */
    public static String ICMS00(Double base, NFeCalcICMS icms) {
        String icms00;
        try {
            vCICMS = 0d;
            double valor = Double.parseDouble(Funcoes.FormataSQL(base * icms.aliquota / 100, "0.00"));
            icms00 = "<ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><vBC>" + Funcoes.FormataSQL(base, "0.00") + "</vBC>";
            icms00 += "<pICMS>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pICMS>";
            icms00 += "<vICMS>" + Funcoes.FormataSQL(valor, "0.00") + "</vICMS>";
            // FCP is written only for a positive rate, on the same full base: 100 at 2 gives 2.00.
            // It is added to vFCP at once, whatever the check later decides.
            if (icms.fcp > 0d) {
                double valfcp = Double.parseDouble(Funcoes.FormataSQL(base * icms.fcp / 100, "0.00"));
                icms00 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp, "0.00") + "</pFCP>";
                icms00 += "<vFCP>" + Funcoes.FormataSQL(valfcp, "0.00") + "</vFCP>";
                vFCP += valfcp;
            }
            icms00 += "</ICMS00></ICMS>";
            if(!Funcoes.loadXmlDocument(icms00)){
                icms00 = "";
                errom = "ICMS 00: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 00", Funcoes.xmlerro, "");
            }
            else{
                // The full base and the amount go to the totals only after a successful check;
                // vCICMS keeps this item's ICMS.
                vBC += base;
                vICMS += valor;
                vCICMS = valor;
            }
        }
        catch (Exception e) {
            errom = "ICMS 00: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 00", e.getMessage(), e.toString());
            icms00 = "";
        }
        return icms00;
    }

    /**
     * ICMS CST 10 (own ICMS plus substitution). icms.redbase is the percentage of the base that is
     * kept, and a value of zero means the whole base is kept. For example, base 100, rate 12, MVA
     * 40, ST rate 18, no IPI and no reductions give vICMS 12.00, vBCST 140.00 and vICMSST 13.20.
     */
    public static String ICMS10(Double base, NFeCalcICMS icms) {
        String icms10;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            double valorICMS;
            // With redbase 60, a base of 100 becomes 60.00 and the own ICMS is taken on that.
            if(icms.redbase > 0d){
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base * icms.redbase / 100, "0.00"));
            }
            else{
                valorICMS = base;
            }
            double valor = Double.parseDouble(Funcoes.FormataSQL(icms.aliquota * valorICMS / 100, "0.00"));
            double baseST;
            // A fixed pauta value replaces the MVA calculation. It also switches modBC to 1 and
            // modBCST to 5 in the XML; otherwise they are 0 and 4 and pMVAST is written.
            if(icms.pauta){
                baseST = icms.valorpauta;
            }
            else{
                // The MVA margin is applied to the base plus this item's IPI: (100 + 0) × 40 / 100
                // = 40.00, plus 100, gives 140.00.
                baseST = Double.parseDouble(Funcoes.FormataSQL((base + vEIPI) * icms.mvast / 100, "0.00")) + (base + vEIPI);
            }
            if(icms.redbasest > 0d){
                baseST = Double.parseDouble(Funcoes.FormataSQL(baseST * icms.redbasest / 100, "0.00"));
            }
            // The substitution tax is the ST rate on the ST base less the own ICMS: 25.20 − 12.00
            // = 13.20. This local hides the total field, so the total is written as Calculos.vST.
            double vST = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * baseST / 100, "0.00")) - valor;
            icms10 = icms.pauta ? "<ICMS><ICMS10><orig>0</orig><CST>10</CST><modBC>1</modBC>" : "<ICMS><ICMS10><orig>0</orig><CST>10</CST><modBC>0</modBC>";
            icms10 += "<vBC>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBC>";
            icms10 += "<pICMS>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pICMS>";
            icms10 += "<vICMS>" + Funcoes.FormataSQL(valor, "0.00") + "</vICMS>";
            double valorFCP = 0d;
            if (icms.fcp > 0d) {
                valorFCP = Double.parseDouble(Funcoes.FormataSQL(icms.fcp * valorICMS / 100, "0.00"));
                icms10 += "<vBCFCP>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBCFCP>";
                icms10 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp, "0.00") + "</pFCP>";
                icms10 += "<vFCP>" + Funcoes.FormataSQL(valorFCP, "0.00") + "</vFCP>";
                vFCP += valorFCP;
            }
            icms10 += icms.pauta ? "<modBCST>5</modBCST>" : "<modBCST>4</modBCST><pMVAST>" + Funcoes.FormataSQL(icms.mvast, "0.00") + "</pMVAST>";
            // The reduction is written as its complement, so a redbasest of zero prints 100.00 and
            // 70 prints 30.00.
            icms10 += "<pRedBCST>" + Funcoes.FormataSQL(100d - icms.redbasest, "0.00") + "</pRedBCST>";
            icms10 += "<vBCST>" + Funcoes.FormataSQL(baseST, "0.00") + "</vBCST>";
            icms10 += "<pICMSST>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pICMSST>";
            icms10 += "<vICMSST>" + Funcoes.FormataSQL(vST, "0.00") + "</vICMSST>";
            if (icms.fcpst > 0d) {
                // FCP-ST is the FCP-ST rate on the ST base less the own FCP already computed
                // above.
                double vFCPSt = Double.parseDouble(Funcoes.FormataSQL(icms.fcpst * baseST / 100, "0.00")) - valorFCP;
                icms10 += "<vBCFCPST>" + Funcoes.FormataSQL(baseST, "0.00") + "</vBCFCPST>";
                icms10 += "<pFCPST>" + Funcoes.FormataSQL(icms.fcpst, "0.00") + "</pFCPST>";
                icms10 += "<vFCPST>" + Funcoes.FormataSQL(vFCPSt, "0.00") + "</vFCPST>";
                vFCPST += vFCPSt;
            }
            icms10 += "</ICMS10></ICMS>";
            if(!Funcoes.loadXmlDocument(icms10)){
                icms10 = "";
                errom = "ICMS 10: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 10", Funcoes.xmlerro, "");
            }
            else{
                vBC += valorICMS;
                vICMS += valor;
                vBCST += baseST;
                Calculos.vST += vST;
                vCICMS = valor;
                vCBCST = baseST;
                vCVST = vST;
            }
        }
        catch (Exception e) {
            errom = "ICMS 10: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 10", e.getMessage(), e.toString());
            icms10 = "";
        }
        return icms10;
    }

    /**
     * ICMS CST 20 (reduced base). The ICMS on the full base and the ICMS on the kept base are both
     * computed, and their difference is the relief. For example, base 100, redbase 60 and rate 18
     * give 18.00 and 10.80, so vICMSDeson is 7.20.
     */
    public static String ICMS20(Double base, NFeCalcICMS icms) {
        String icms20;
        try {
            vCICMS = 0d;
            vCDeson = 0d;
            double valorICMS;
            // This full-base amount is used only to work out the relief; it is not written to the
            // XML.
            double valor = Double.parseDouble(Funcoes.FormataSQL(base * icms.aliquota / 100, "0.00"));
            if (icms.redbase > 0d) {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base * icms.redbase / 100, "0.00"));
            }
            else {
                valorICMS = base;
            }
            double vicms = Double.parseDouble(Funcoes.FormataSQL(icms.aliquota * valorICMS / 100, "0.00"));
            // pRedBC is the complement of redbase with four decimals, for example 40.0000 when
            // redbase is 60.
            icms20 = "<ICMS><ICMS20><orig>0</orig><CST>20</CST><modBC>0</modBC><pRedBC>" + Funcoes.FormataSQL(100d - icms.redbase, "0.0000") + "</pRedBC>";
            icms20 += "<vBC>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBC>";
            icms20 += "<pICMS>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pICMS>";
            icms20 += "<vICMS>" + Funcoes.FormataSQL(vicms, "0.00") + "</vICMS>";
            if (icms.fcp > 0d) {
                // FCP here uses the unreduced base, not valorICMS.
                double valorfcp = Double.parseDouble(Funcoes.FormataSQL(base * icms.fcp / 100, "0.00"));
                icms20 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp, "0.00") + "</pFCP>";
                icms20 += "<vFCP>" + Funcoes.FormataSQL(valorfcp, "0.00") + "</vFCP>";
                vFCP += valorfcp;
            }
            // vICMSDeson is written in every case, but motDesICMS only when a reason is set; a
            // null motivodes throws and ends in the catch.
            double deson = valor - vicms;
            if(deson <= 0d){
                deson = 9d; // sem desoneração calculada: usa 9
            }
            icms20 += "<vICMSDeson>" + Funcoes.FormataSQL(deson, "0.00") + "</vICMSDeson>";
            if((deson > 0d) && (!icms.motivodes.isEmpty())){
                icms20 += "<motDesICMS>" + icms.motivodes + "</motDesICMS>";
            }
            // The relief totals change before the XML check, so a failed fragment still counts in
            // vICMSDeson and vCDeson.
            vICMSDeson += deson;
            vCDeson = deson;
            icms20 += "</ICMS20></ICMS>";
            if(!Funcoes.loadXmlDocument(icms20)){
                icms20 = "";
                errom = "ICMS 20: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 20", Funcoes.xmlerro, "");
            }
            else{
                vBC += valorICMS;
                vICMS += vicms;
                vCICMS = vicms;
            }
        }
        catch (Exception e) {
            errom = "ICMS 20: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 20", e.getMessage(), e.toString());
            icms20 = "";
        }
        return icms20;
    }

    /**
     * ICMS CST 30 (substitution only). No own ICMS is computed, and base serves only to build the
     * ST base. For example, base 100, MVA 40, ST rate 18 and redbasest 50 give an ST base of
     * 70.00, vICMSST 12.60 and a relief of 12.60.
     */
    public static String ICMS30(Double base, NFeCalcICMS icms) {
        String icms30;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            vCDeson = 0d;
            double valorICMS;
            double valor;
            if (icms.pauta) {
                valor = icms.valorpauta;
            }
            else {
                valor = Double.parseDouble(Funcoes.FormataSQL((base + vEIPI) * icms.mvast / 100, "0.00"));
                valor += base + vEIPI;
            }
            // The ST tax before reduction is kept only to work out the relief: 18% of 140.00 is
            // 25.20.
            double vstSemReducao = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * valor / 100, "0.00"));
            if (icms.redbasest > 0d) {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(valor * icms.redbasest / 100, "0.00"));
            }
            else {
                valorICMS = valor;
            }
            double vst = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * valorICMS / 100, "0.00"));
            icms30 = icms.pauta ? "<ICMS><ICMS30><orig>0</orig><CST>30</CST><modBCST>5</modBCST>" : "<ICMS><ICMS30><orig>0</orig><CST>30</CST><modBCST>4</modBCST><pMVAST>" + Funcoes.FormataSQL(icms.mvast, "0.00") + "</pMVAST>";
            icms30 += "<pRedBCST>" + Funcoes.FormataSQL(100d - icms.redbasest, "0.00") + "</pRedBCST>";
            icms30 += "<vBCST>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBCST>";
            icms30 += "<pICMSST>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pICMSST>";
            icms30 += "<vICMSST>" + Funcoes.FormataSQL(vst, "0.00") + "</vICMSST>";
            if (icms.fcpst > 0d) {
                double vFCPSt = Double.parseDouble(Funcoes.FormataSQL(icms.fcpst * valorICMS / 100, "0.00"));
                icms30 += "<vBCFCPST>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBCFCPST>";
                icms30 += "<pFCPST>" + Funcoes.FormataSQL(icms.fcpst, "0.00") + "</pFCPST>";
                icms30 += "<vFCPST>" + Funcoes.FormataSQL(vFCPSt, "0.00") + "</vFCPST>";
                vFCPST += vFCPSt;
            }
            double deson = vstSemReducao - vst;
            if(deson <= 0d){
                deson = 0d;
            }
            if (deson == 0d) {
                deson = 9d;  // sem desoneração calculada: usa 9
            }
            // After the steps above deson is always positive, so whether the relief is written and
            // counted depends only on motivodes being non-empty.
            if ((deson > 0d) && (!icms.motivodes.isEmpty())) {
                icms30 += "<vICMSDeson>" + Funcoes.FormataSQL(deson, "0.00") + "</vICMSDeson>";
                icms30 += "<motDesICMS>" + icms.motivodes + "</motDesICMS>";
                vICMSDeson += deson;
                vCDeson = deson;
            }
            icms30 += "</ICMS30></ICMS>";
            if(!Funcoes.loadXmlDocument(icms30)){
                icms30 = "";
                errom = "ICMS 30: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 30", Funcoes.xmlerro, "");
            }
            else{
                vBCST += valorICMS;
                vST += vst;
                // CST 30 has no own ICMS, so the per-item ICMS stays zero while the ST fields take
                // this item's figures.
                vCICMS = 0d;
                vCBCST = valorICMS;
                vCVST = vst;
            }
        }
        catch (Exception e) {
            errom = "ICMS 30: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 30", e.getMessage(), e.toString());
            icms30 = "";
        }
        return icms30;
    }

    /**
     * ICMS CST 40 group. The CST comes from icms.cst, padded to two digits. A relief of base times
     * rate over 100 is written only when a reason is set and the result is positive: base 100 at
     * 18 gives 18.00. No other totals change.
     */
    public static String ICMS40(Double base, NFeCalcICMS icms) {
        String icms40;
        try {
            double valor;
            if (!icms.motivodes.isEmpty()) {
                valor = Double.parseDouble(Funcoes.FormataSQL(base * icms.aliquota / 100, "0.00"));
            }
            else {
                valor = 0d;
            }
            vCICMS = 0d;
            vCDeson = 0d;
            String sCST = String.format("%02d", icms.cst);
            icms40 = "<ICMS><ICMS40><orig>0</orig><CST>" + sCST + "</CST>";
            if ((valor > 0d) && (!icms.motivodes.isEmpty())) {
                icms40 += "<vICMSDeson>" + Funcoes.FormataSQL(valor, "0.00") + "</vICMSDeson>";
                icms40 += "<motDesICMS>" + icms.motivodes + "</motDesICMS>";
                vICMSDeson += valor;
                vCDeson = valor;
            }
            icms40 += "</ICMS40></ICMS>";
            if(!Funcoes.loadXmlDocument(icms40)){
                icms40 = "";
                errom = "ICMS 40: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 40", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "ICMS 40: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 40", e.getMessage(), e.toString());
            icms40 = "";
        }
        return icms40;
    }

    /**
     * ICMS CST 51 (deferral). icms.aliquotast holds the deferral percentage pDif. For example,
     * base 100, rate 18 and pDif 40 give an operation ICMS of 18.00, 7.20 deferred and vICMS
     * 10.80. With pDif 100 all 18.00 is deferred and vICMS is 0.
     */
    public static String ICMS51(Double base, NFeCalcICMS icms) {
        String icms51;
        try {
            vCICMS = 0d;
            vCDif = 0d;
            double valorICMS;
            if (icms.redbase > 0d) {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base * icms.redbase / 100, "0.00"));
            }
            else {
                valorICMS = base;
            }
            // A zero rate also zeroes the base, so vBC and vBCFCP are written as 0.00 and vDifBase
            // gets nothing.
            if (icms.aliquota == 0d) {
                valorICMS = 0d;
            }
            double valor = Double.parseDouble(Funcoes.FormataSQL(valorICMS * icms.aliquota / 100, "0.00"));
            double valordif;
            // At exactly 100 the deferred amount is the operation ICMS itself, so no rounding step
            // is applied.
            if (icms.aliquotast == 100d) {
                valordif = valor;
            }
            else {
                valordif = Double.parseDouble(Funcoes.FormataSQL(valor * icms.aliquotast / 100, "0.00"));
            }
            double vICMS = valor - valordif;
            // Unlike ICMS20, no reduction is written as 0.00 rather than 100.00.
            icms51 = "<ICMS><ICMS51><orig>0</orig><CST>51</CST><modBC>3</modBC><pRedBC>" + Funcoes.FormataSQL(icms.redbase > 0d ? 100d - icms.redbase : 0d, "0.00") + "</pRedBC>";
            icms51 += "<vBC>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBC>";
            icms51 += "<pICMS>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pICMS>";
            icms51 += "<vICMSOp>" + Funcoes.FormataSQL(valor, "0.00") + "</vICMSOp>";
            icms51 += "<pDif>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pDif>";
            icms51 += "<vICMSDif>" + Funcoes.FormataSQL(valordif, "0.00") + "</vICMSDif>";
            icms51 += "<vICMS>" + Funcoes.FormataSQL(vICMS, "0.00") + "</vICMS>";
            if (icms.fcp > 0d) {
                double valorFCP = Double.parseDouble(Funcoes.FormataSQL(icms.fcp * valorICMS / 100, "0.00"));
                icms51 += "<vBCFCP>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBCFCP>";
                icms51 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp, "0.00") + "</pFCP>";
                icms51 += "<vFCP>" + Funcoes.FormataSQL(valorFCP, "0.00") + "</vFCP>";
                vFCP += valorFCP;
            }
            icms51 += "</ICMS51></ICMS>";
            if(!Funcoes.loadXmlDocument(icms51)){
                icms51 = "";
                errom = "ICMS 51: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 51", Funcoes.xmlerro, "");
            }
            else{
                vDiferido += valordif;
                vDifBase += valorICMS;
                vCDif = valordif;
                // The deferred figures are always recorded on success, but vBC, vICMS and vCICMS
                // change only when some ICMS is left after deferral.
                if (vICMS > 0d) {
                    vBC += valorICMS;
                    Calculos.vICMS += vICMS;
                    vCICMS = vICMS;
                }
            }
        }
        catch (Exception e) {
            errom = "ICMS 51: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 51", e.getMessage(), e.toString());
            icms51 = "";
        }
        return icms51;
    }

    /**
     * ICMS CST 60 (ST charged earlier), which touches no totals or per-item fields. base is
     * written as the retained ST base and icms.redbase as the retained ST amount. A CFOP starting
     * with 56 or 66 gives the ICMSST group, with both destination values written as 0.00; any
     * other CFOP gives ICMS60 with pST from icms.aliquota.
     */
    public static String ICMS60(Double base, NFeCalcICMS icms) {
        String icms60;
        try {
            // The length checks stop substring from throwing on CFOPs shorter than two characters;
            // a null cfopi throws and ends in the catch.
            if (((icms.cfopi.length() >= 2) && (icms.cfopi.substring(0, 2).equals("56"))) || ((icms.cfopi.length() >= 2) && (icms.cfopi.substring(0, 2).equals("66")))) {
                icms60 = "<ICMS><ICMSST><orig>0</orig><CST>60</CST><vBCSTRet>" + Funcoes.FormataSQL(base, "0.00") + "</vBCSTRet>";
                icms60 += "<vICMSSTRet>" + Funcoes.FormataSQL(icms.redbase, "0.00") + "</vICMSSTRet>";
                icms60 += "<vBCSTDest>0.00</vBCSTDest>";
                icms60 += "<vICMSSTDest>0.00</vICMSSTDest>";
                icms60 += "</ICMSST></ICMS>";
            }
            else {
                icms60 = "<ICMS><ICMS60><orig>0</orig><CST>60</CST><vBCSTRet>" + Funcoes.FormataSQL(base, "0.00") + "</vBCSTRet>";
                icms60 += "<pST>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pST>";
                icms60 += "<vICMSSTRet>" + Funcoes.FormataSQL(icms.redbase, "0.00") + "</vICMSSTRet>";
                icms60 += "</ICMS60></ICMS>";
            }
            if(!Funcoes.loadXmlDocument(icms60)){
                icms60 = "";
                errom = "ICMS 60: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 60", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "ICMS 60: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 60", e.getMessage(), e.toString());
            icms60 = "";
        }
        return icms60;
    }

    /**
     * ICMS CST 70 (reduced base plus substitution); here the local vST is the ST base and vst the
     * ST tax. For example, base 100, redbase 60, rate 18, MVA 40, ST rate 18 and redbasest 50 give
     * own ICMS 10.80, ST base 70.00, full ST 12.60, vICMSST 1.80 and relief 25.20 − 12.60 = 12.60.
     */
    public static String ICMS70(Double base, NFeCalcICMS icms) {
        String icms70;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            vCDeson = 0d;
            double valorICMS;
            if (icms.redbase > 0d) {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base * icms.redbase / 100, "0.00"));
            }
            else {
                valorICMS = base;
            }
            double valor = Double.parseDouble(Funcoes.FormataSQL(icms.aliquota * valorICMS / 100, "0.00"));
            double vST;
            if (icms.pauta) {
                vST = icms.valorpauta;
            }
            else {
                vST = Double.parseDouble(Funcoes.FormataSQL((base + vEIPI) * icms.mvast / 100, "0.00"));
                vST = base + vEIPI + vST;
            }
            // The ST tax on the unreduced ST base, kept only to compare against valorcheio for the
            // relief.
            double vstSemReducao = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * vST / 100, "0.00"));
            if (icms.redbasest > 0d) {
                vST = Double.parseDouble(Funcoes.FormataSQL(icms.redbasest * vST / 100, "0.00"));
            }
            double valorcheio;
            valorcheio = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * vST / 100, "0.00"));
            // The own ICMS is subtracted from the ST tax, as in ICMS10.
            double vst = valorcheio - valor;
            icms70 = icms.pauta ? "<ICMS><ICMS70><orig>0</orig><CST>70</CST><modBC>1</modBC>" : "<ICMS><ICMS70><orig>0</orig><CST>70</CST><modBC>0</modBC>";
            icms70 += "<pRedBC>" + Funcoes.FormataSQL(100d - icms.redbase, "0.00") + "</pRedBC>";
            icms70 += "<vBC>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBC>";
            icms70 += "<pICMS>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pICMS>";
            icms70 += "<vICMS>" + Funcoes.FormataSQL(valor, "0.00") + "</vICMS>";
            double vFCP1 = 0d;
            if (icms.fcp > 0d) {
                vFCP1 = Double.parseDouble(Funcoes.FormataSQL(icms.fcp * valorICMS / 100, "0.00"));
                icms70 += "<vBCFCP>" + Funcoes.FormataSQL(valorICMS, "0.00") + "</vBCFCP>";
                icms70 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp, "0.00") + "</pFCP>";
                icms70 += "<vFCP>" + Funcoes.FormataSQL(vFCP1, "0.00") + "</vFCP>";
                vFCP += vFCP1;
            }
            icms70 += icms.pauta ? "<modBCST>5</modBCST>" : "<modBCST>4</modBCST><pMVAST>" + Funcoes.FormataSQL(icms.mvast, "0.00") + "</pMVAST>";
            icms70 += "<pRedBCST>" + Funcoes.FormataSQL(100d - icms.redbasest, "0.00") + "</pRedBCST>";
            icms70 += "<vBCST>" + Funcoes.FormataSQL(vST, "0.00") + "</vBCST>";
            icms70 += "<pICMSST>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pICMSST>";
            icms70 += "<vICMSST>" + Funcoes.FormataSQL(vst, "0.00") + "</vICMSST>";
            if (icms.fcpst > 0d) {
                // FCP-ST on the ST base less the own FCP, as in ICMS10.
                double vFCPSt1 = Double.parseDouble(Funcoes.FormataSQL(icms.fcpst * vST / 100, "0.00")) - vFCP1;
                icms70 += "<vBCFCPST>" + Funcoes.FormataSQL(vST, "0.00") + "</vBCFCPST>";
                icms70 += "<pFCPST>" + Funcoes.FormataSQL(icms.fcpst, "0.00") + "</pFCPST>";
                icms70 += "<vFCPST>" + Funcoes.FormataSQL(vFCPSt1, "0.00") + "</vFCPST>";
                vFCPST += vFCPSt1;
            }
            // The relief is the unreduced ST tax less the reduced one. Unlike ICMS20 and ICMS30, no
            // replacement value is used when it is zero or negative, so the element is left out.
            double deson = vstSemReducao - valorcheio;
            if(deson <= 0d){
                deson = 0d;
            }
            if ((deson > 0d) && (!icms.motivodes.isEmpty())) {
                icms70 += "<vICMSDeson>" + Funcoes.FormataSQL(deson, "0.00") + "</vICMSDeson>";
                icms70 += "<motDesICMS>" + icms.motivodes + "</motDesICMS>";
                vICMSDeson += deson;
                vCDeson = deson;
            }
            icms70 += "</ICMS70></ICMS>";
            if(!Funcoes.loadXmlDocument(icms70)){
                icms70 = "";
                errom = "ICMS 70: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 70", Funcoes.xmlerro, "");
            }
            else{
                vBC += valorICMS;
                vICMS += valor;
                vBCST += vST;
                Calculos.vST += vst;
                vCICMS = valor;
                vCBCST = vST;
                vCVST = vst;
            }
        }
        catch (Exception e) {
            errom = "ICMS 70: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 70", e.getMessage(), e.toString());
            icms70 = "";
        }
        return icms70;
    }

    /**
     * ICMS CST 90. Base, rate and amounts come already computed in the *900 fields of icms, and
     * only the FCP figures are worked out here. For example, bicms900 500 with fcp900 2 gives vFCP
     * 10.00.
     */
    public static String ICMS90(NFeCalcICMS icms) {
        String icms90;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            icms90 = "<ICMS><ICMS90><orig>0</orig><CST>90</CST><modBC>3</modBC><vBC>" + Funcoes.FormataSQL(icms.bicms900, "0.00") + "</vBC>";
            icms90 += "<pICMS>" + Funcoes.FormataSQL(icms.picms900, "0.00") + "</pICMS>";
            icms90 += "<vICMS>" + Funcoes.FormataSQL(icms.vicms900, "0.00") + "</vICMS>";
            double vFCP2 = 0d;
            if ((icms.fcp900 > 0d) && (icms.bicms900 > 0d)) {
                vFCP2 = Double.parseDouble(Funcoes.FormataSQL(icms.bicms900 * icms.fcp900 / 100, "0.00"));
                icms90 += "<vBCFCP>" + Funcoes.FormataSQL(icms.bicms900, "0.00") + "</vBCFCP>";
                icms90 += "<pFCP>" + Funcoes.FormataSQL(icms.fcp900, "0.00") + "</pFCP>";
                icms90 += "<vFCP>" + Funcoes.FormataSQL(vFCP2, "0.00") + "</vFCP>";
                vFCP += vFCP2;
            }
            // The ST block is written only for a positive vst900, with modBCST 5 and pICMSST fixed
            // at 0.00.
            if (icms.vst900 > 0d) {
                icms90 += "<modBCST>5</modBCST><vBCST>" + Funcoes.FormataSQL(icms.bst900, "0.00") + "</vBCST>";
                icms90 += "<pICMSST>0.00</pICMSST><vICMSST>" + Funcoes.FormataSQL(icms.vst900, "0.00") + "</vICMSST>";
                if ((icms.fcpst900 > 0d) && (icms.bst900 > 0d)) {
                    // FCP-ST is the FCP-ST rate on bst900 less the own FCP from above. It is
                    // skipped unless both the rate and the base are positive.
                    double vFCPSt2 = Double.parseDouble(Funcoes.FormataSQL(icms.bst900 * icms.fcpst900 / 100, "0.00")) - vFCP2;
                    icms90 += "<vBCFCPST>" + Funcoes.FormataSQL(icms.bst900, "0.00") + "</vBCFCPST>";
                    icms90 += "<pFCPST>" + Funcoes.FormataSQL(icms.fcpst900, "0.00") + "</pFCPST>";
                    icms90 += "<vFCPST>" + Funcoes.FormataSQL(vFCPSt2, "0.00") + "</vFCPST>";
                    vFCPST += vFCPSt2;
                }
            }
            icms90 += "</ICMS90></ICMS>";
            if(!Funcoes.loadXmlDocument(icms90)){
                icms90 = "";
                errom = "ICMS 90: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 90", Funcoes.xmlerro, "");
            }
            else{
                // Adiciona valores aos totais
                vBC += icms.bicms900;
                vICMS += icms.vicms900;
                // bst900 and vst900 are added even when the ST block was left out because vst900
                // was not positive.
                vBCST += icms.bst900;
                vST += icms.vst900;
                vCICMS = icms.vicms900;
                vCBCST = icms.bst900;
                vCVST = icms.vst900;
            }
        }
        catch (Exception e) {
            errom = "ICMS 90: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 90", e.getMessage(), e.toString());
            icms90 = "";
        }
        return icms90;
    }

    /**
     * Simplified-regime CSOSN 101: the credit is base times rate over 100, for example 1000 at 2.5
     * giving 25.00. Only this method adds to vCredSN.
     */
    public static String ICMS101(Double base, NFeCalcICMS icms) {
        String Xml;
        try {
            vCCre = 0d;
            double vCredICMSSN = Double.parseDouble(Funcoes.FormataSQL(base * icms.aliquota / 100, "0.00"));
            Xml = "<ICMS><ICMSSN101><orig>0</orig><CSOSN>101</CSOSN><pCredSN>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pCredSN>";
            Xml += "<vCredICMSSN>" + Funcoes.FormataSQL(vCredICMSSN, "0.00") + "</vCredICMSSN>";
            Xml += "</ICMSSN101></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 101: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 101", Funcoes.xmlerro, "");
            }
            else{
                vCredSN += vCredICMSSN;
                vCCre = vCredICMSSN;
            }
        }
        catch (Exception e) {
            errom = "ICMS 101: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 101", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * Writes only the CSOSN, padded to three digits so that 3 becomes 003. Every value uses the
     * ICMSSN102 group, and no totals are touched.
     */
    public static String ICMS102(int csosn) {
        String Xml;
        try {
            String xcsosn = String.format("%03d", csosn);
            Xml = "<ICMS><ICMSSN102><orig>0</orig><CSOSN>" + xcsosn + "</CSOSN></ICMSSN102></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 102: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 102", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "ICMS 102: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 102", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * CSOSN 201. A pauta value replaces base as the start of the ST base, but the MVA is still
     * applied and modBCST is always 4. For example, base 100, rate 2.5, MVA 40 and ST rate 18 give
     * an ST base of 140.00, vICMSST 25.20 − 2.50 = 22.70 and a credit of 2.50. Only the ST totals
     * change, and vCICMS is left as it was.
     */
    public static String ICMS201(Double base, NFeCalcICMS icms) {
        String Xml;
        try {
            vCBCST = 0d;
            vCVST = 0d;
            double valorst;
            if (icms.pauta) {
                valorst = icms.valorpauta;
            }
            else {
                valorst = base;
            }
            double valorICMS;
            if (icms.redbase > 0d) {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base * icms.redbase / 100, "0.00"));
            }
            else {
                valorICMS = Double.parseDouble(Funcoes.FormataSQL(base, "0.00"));
            }
            double valor;
            if(icms.aliquota > 0d){
                valor = Double.parseDouble(Funcoes.FormataSQL(valorICMS * icms.aliquota / 100, "0.00"));
            }
            else{
                valor = 0d;
            }
            double vST = Double.parseDouble(Funcoes.FormataSQL(icms.mvast * valorst / 100, "0.00"));
            vST = valorst + vST;
            if (icms.redbasest > 0d) {
                vST = Double.parseDouble(Funcoes.FormataSQL(vST * icms.redbasest / 100, "0.00"));
            }
            // The own-rate amount is subtracted before rounding, not after as in ICMS10.
            double vst = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * vST / 100 - valor, "0.00"));
            double vCreditoICMSSN = Double.parseDouble(Funcoes.FormataSQL(base * icms.aliquota / 100, "0.00"));
            Xml = "<ICMS><ICMSSN201><orig>0</orig><CSOSN>201</CSOSN><modBCST>4</modBCST><pMVAST>" + Funcoes.FormataSQL(icms.mvast, "0.00") + "</pMVAST>";
            Xml += "<pRedBCST>" + Funcoes.FormataSQL(100d - icms.redbasest, "0.00") + "</pRedBCST>";
            Xml += "<vBCST>" + Funcoes.FormataSQL(vST, "0.00") + "</vBCST>";
            Xml += "<pICMSST>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pICMSST>";
            Xml += "<vICMSST>" + Funcoes.FormataSQL(vst, "0.00") + "</vICMSST>";
            Xml += "<pCredSN>" + Funcoes.FormataSQL(icms.aliquota, "0.00") + "</pCredSN>";
            Xml += "<vCredICMSSN>" + Funcoes.FormataSQL(vCreditoICMSSN, "0.00") + "</vCredICMSSN>";
            Xml += "</ICMSSN201></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 201: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 201", Funcoes.xmlerro, "");
            }
            else{
                vBCST += vST;
                Calculos.vST += vst;
                vCBCST = vST;
                vCVST = vst;
            }
        }
        catch (Exception e) {
            errom = "ICMS 201: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 201", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * CSOSN 202: the own ICMS is fixed at zero, so the ST tax is the ST rate on the ST base. For
     * example, base 100, MVA 40 and ST rate 18 give 140.00 and 25.20, and a redbasest of 50 gives
     * 70.00 and 12.60.
     */
    public static String ICMS202(double base, NFeCalcICMS icms) {
        String Xml;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            double valorICMS = 0d;
            double valorST = base + Double.parseDouble(Funcoes.FormataSQL(icms.mvast * base / 100, "0.00"));
            if (icms.redbasest > 0d) {
                valorST = Double.parseDouble(Funcoes.FormataSQL(valorST * icms.redbasest / 100, "0.00"));
            }
            double vst = Double.parseDouble(Funcoes.FormataSQL(icms.aliquotast * valorST / 100 - valorICMS, "0.00"));
            // The reduction is written as its complement only when one is set; no reduction prints
            // 0.00.
            double pRedBCST = icms.redbasest;
            if(icms.redbasest > 0d){
                pRedBCST = 100d - icms.redbasest;
            }
            // The CSOSN is icms.cst written without padding.
            Xml = "<ICMS><ICMSSN202><orig>0</orig><CSOSN>" + icms.cst + "</CSOSN><modBCST>4</modBCST>";
            Xml += "<pMVAST>" + Funcoes.FormataSQL(icms.mvast, "0.00") + "</pMVAST><pRedBCST>" + Funcoes.FormataSQL(pRedBCST, "0.00") + "</pRedBCST>";
            Xml += "<vBCST>" + Funcoes.FormataSQL(valorST, "0.00") + "</vBCST>";
            Xml += "<pICMSST>" + Funcoes.FormataSQL(icms.aliquotast, "0.00") + "</pICMSST><vICMSST>" + Funcoes.FormataSQL(vst, "0.00") + "</vICMSST></ICMSSN202></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 202: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 202", Funcoes.xmlerro, "");
            }
            else{
                vBCST += valorST;
                vST += vst;
                vCBCST = valorST;
                vCVST = vst;
            }
        }
        catch (Exception e) {
            errom = "ICMS 202: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 202", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * CSOSN 500. Every call writes the same group, with the retained values all zero, and no
     * totals change.
     */
    public static String ICMS500(Double base, NFeCalcICMS icms) {
        String Xml;
        try {
            Xml = "<ICMS><ICMSSN500><orig>0</orig><CSOSN>500</CSOSN><vBCSTRet>0</vBCSTRet><pST>0.00</pST><vICMSSubstituto>0.00</vICMSSubstituto>";
            Xml += "<vICMSSTRet>0.00</vICMSSTRet>";
            Xml += "</ICMSSN500></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 500: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 500", Funcoes.xmlerro, "");
            }
        }
        catch (Exception e) {
            errom = "ICMS 500: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 500", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * CSOSN 900. Like ICMS90, the figures come precomputed in the *900 fields, but there is no own
     * FCP, so FCP-ST is not reduced by one. bst900 and vst900 reach the totals even when the ST
     * block is not written.
     */
    public static String ICMS900(NFeCalcICMS icms) {
        String Xml;
        try {
            vCICMS = 0d;
            vCBCST = 0d;
            vCVST = 0d;
            Xml = "<ICMS><ICMSSN900><orig>0</orig><CSOSN>900</CSOSN><modBC>3</modBC><vBC>" + Funcoes.FormataSQL(icms.bicms900, "0.00") + "</vBC>";
            Xml += "<pICMS>" + Funcoes.FormataSQL(icms.picms900, "0.00") + "</pICMS>";
            Xml += "<vICMS>" + Funcoes.FormataSQL(icms.vicms900, "0.00") + "</vICMS>";
            if (icms.vst900 > 0d) {
                Xml += "<modBCST>5</modBCST><vBCST>" + Funcoes.FormataSQL(icms.bst900, "0.00") + "</vBCST>";
                Xml += "<pICMSST>0.00</pICMSST><vICMSST>" + Funcoes.FormataSQL(icms.vst900, "0.00") + "</vICMSST>";
                if ((icms.fcpst900 > 0d) && (icms.bst900 > 0d)) {
                    double vFCPSt = Double.parseDouble(Funcoes.FormataSQL(icms.bst900 * icms.fcpst900 / 100, "0.00"));
                    Xml += "<vBCFCPST>" + Funcoes.FormataSQL(icms.bst900, "0.00") + "</vBCFCPST>";
                    Xml += "<pFCPST>" + Funcoes.FormataSQL(icms.fcpst900, "0.00") + "</pFCPST>";
                    Xml += "<vFCPST>" + Funcoes.FormataSQL(vFCPSt, "0.00") + "</vFCPST>";
                    vFCPST += vFCPSt;
                }
            }
            Xml += "</ICMSSN900></ICMS>";
            if(!Funcoes.loadXmlDocument(Xml)){
                Xml = "";
                errom = "ICMS 900: Item " + item + " - " + Funcoes.xmlerro;
                pub.LogarErro(contexto, "ICMS 900", Funcoes.xmlerro, "");
            }
            else{
                vBC += icms.bicms900;
                vICMS += icms.vicms900;
                vBCST += icms.bst900;
                vST += icms.vst900;
                vCICMS = icms.vicms900;
                vCBCST = icms.bst900;
                vCVST = icms.vst900;
            }
        }
        catch (Exception e) {
            errom = "ICMS 900: Item " + item + " - " + e.getMessage();
            pub.LogarErro(contexto, "ICMS 900", e.getMessage(), e.toString());
            Xml = "";
        }
        return Xml;
    }

    /**
     * Hashes the UTF-8 bytes of the text with SHA-1 and returns the 20-byte digest in Base64,
     * which is always 28 characters ending in one '='. Any failure, such as a null input, returns
     * an empty string and sets errom.
     */
    public static String computeSha1(String inputText) {
        String hashBase64;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] inputTextBytes = inputText.getBytes(StandardCharsets.UTF_8);
            byte[] hashBytes = md.digest(inputTextBytes);
            hashBase64 = Base64.getEncoder().encodeToString(hashBytes);
        }
        catch (NoSuchAlgorithmException e) {
            errom = "SHA-1 algorithm not found: " + e.getMessage();
            pub.LogarErro(contexto, "SHA1", e.getMessage(), e.toString());
            hashBase64 = "";
        }
        catch (Exception e) {
            errom = "Error computing SHA-1 hash: " + e.getMessage();
            pub.LogarErro(contexto, "SHA1", e.getMessage(), e.toString());
            hashBase64 = "";
        }
        return hashBase64;
    }
}
