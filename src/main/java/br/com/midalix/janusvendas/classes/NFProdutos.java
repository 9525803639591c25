package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.fiscal.Calculos;
import br.com.midalix.janusvendas.pub;

/**
 * One invoice item (det). icms, ipi, pis and cofins hold ready XML fragments that the Calcular
 * methods write and xmlout copies as they are. Call CalcularIPI before CalcularICMS, and
 * CalcularPIS before CalcularCOFINS, because each later base reads a value the earlier one sets.
 */
public class NFProdutos {
    public int nitem;
    public String cprod = "";
    public String cean = "";
    public String xprod = "";
    public String ncm = "";
    public String cfop = "";
    public String ucom = "";
    public double qcom = 0.0;
    public double vuncom = 0.0;
    public double vprod = 0.0;
    public String ceantrib = "";
    public String utrib = "";
    public double qtrib = 0.0;
    public double vuntrib = 0.0;
    public double vfrete = 0.0;
    public double vseg = 0.0;
    public double vdesc = 0.0;
    public double voutro = 0.0;
    public String indtot = "";
    public String icms = "";
    public String ipi = "";
    public String pis = "";
    public String cofins = "";

    // DADOS DE IMPOSTOS
    public NFeCalcICMS calcicms = null;
    /**
     * A null here makes the matching Calcular method return without changing anything.
     */
    public NFeCalcIPI calcipi = null;
    public NFeCalcPIS calcpis = null;
    public NFeCalcCOFINS calccofins = null;

    // VALORES DE IMPOSTOS CALCULADOS
    public double vbaseipi = 0.0;
    public double vipi = 0.0;
    public double vbaseicms = 0.0;
    public double vicms = 0.0;
    public double vicmsdeson = 0.0;
    /**
     * Set only for CST 101.
     */
    public double vicmsrecup = 0.0;
    public double vbasest = 0.0;
    public double vst = 0.0;
    public double vbasepiscof = 0.0;
    public double vpis = 0.0;
    public double vcofins = 0.0;

    public String xmlout() {
        String result;

        // Text fields are inserted after trim only, so they must already be valid XML content.
        result = "<det nItem=\"" + String.valueOf(this.nitem) + "\">";
        result += "<prod>";
        result += "<cProd>" + this.cprod.trim() + "</cProd>";
        result += "<cEAN>" + this.cean.trim() + "</cEAN>";
        result += "<xProd>" + this.xprod.trim() + "</xProd>";
        result += "<NCM>" + this.ncm.trim() + "</NCM>";
        result += "<CFOP>" + this.cfop.trim() + "</CFOP>";
        result += "<uCom>" + this.ucom.trim() + "</uCom>";
        // Quantities use four decimals, unit prices five and amounts two.
        result += "<qCom>" + Funcoes.FormataSQL(this.qcom, "0.0000") + "</qCom>";
        result += "<vUnCom>" + Funcoes.FormataSQL(this.vuncom, "0.00000") + "</vUnCom>";
        result += "<vProd>" + Funcoes.FormataSQL(this.vprod, "0.00") + "</vProd>";
        result += "<cEANTrib>" + this.ceantrib.trim() + "</cEANTrib>";
        result += "<uTrib>" + this.utrib.trim() + "</uTrib>";
        result += "<qTrib>" + Funcoes.FormataSQL(this.qtrib, "0.0000") + "</qTrib>";
        result += "<vUnTrib>" + Funcoes.FormataSQL(this.vuntrib, "0.00000") + "</vUnTrib>";
        // Freight, insurance, discount and other charges are left out when zero or negative.
        if (this.vfrete > 0)
            result += "<vFrete>" + Funcoes.FormataSQL(this.vfrete, "0.00") + "</vFrete>";

        if (this.vseg > 0)
            result += "<vSeg>" + Funcoes.FormataSQL(this.vseg, "0.00") + "</vSeg>";

        if (this.vdesc > 0)
            result += "<vDesc>" + Funcoes.FormataSQL(this.vdesc, "0.00") + "</vDesc>";

        if (this.voutro > 0)
            result += "<vOutro>" + Funcoes.FormataSQL(this.voutro, "0.00") + "</vOutro>";

        result += "<indTot>" + this.indtot.trim() + "</indTot>";
        result += "</prod>";

        result += "<imposto>";
        // icms, pis and cofins are always appended, and at their empty default they add nothing.
        // ipi is checked separately.
        result += this.icms;
        if (!this.ipi.isEmpty()) result += this.ipi;
        result += this.pis;
        result += this.cofins;
        result += "</imposto>";
        result += "</det>";

        return result;
    }

    /**
     * Only the numeric results are zeroed, and the XML fragments keep their last content. Call
     * this before recalculating, because most CST branches set only some of these fields and would
     * otherwise keep values from a previous run.
     */
    public void ResetarValoresCalculados () {
        try
        {
            this.vbaseipi = 0;
            this.vipi = 0;
            this.vbaseicms = 0;
            this.vicms = 0;
            this.vicmsrecup = 0;
            this.vicmsdeson = 0;
            this.vbasest = 0;
            this.vst = 0;
            this.vbasepiscof = 0;
            this.vpis = 0;
            this.vcofins = 0;
        }
        catch (Exception e) {
            pub.gerro = "Resetar: " + e.getMessage();
        }
    }

    /**
     * The base is the product value less discount: vprod 100 and vdesc 10 give 90. Only vbaseipi
     * and vipi are set here, and the ipi fragment is left as it is.
     */
    public void CalcularIPI () {
        try
        {
            if (this.calcipi == null) return;
            double valorBase;
            valorBase = this.vprod - this.vdesc;
            Calculos.calcIPI(valorBase, this.calcipi.aliquota, 0.0, this.calcipi.cst);
            this.vbaseipi = valorBase;
            this.vipi = Calculos.vEIPI;
        }
        catch (Exception e) {
            pub.gerro = "Calc.IPI: " + e.getMessage();
        }
    }

    /**
     * The ICMS base adds IPI, so CalcularIPI must have run first: vprod 100, vfrete 5, vdesc 10
     * and vipi 9 give 104. A CST not listed below changes nothing. An exception stops at the
     * failing step and records the message in pub.gerro.
     */
    public void CalcularICMS() {
        double valorBase;

        try {
            if (this.calcicms == null) return;
            valorBase = this.vprod + this.vfrete + this.vseg + this.voutro - this.vdesc + this.vipi;
            switch (this.calcicms.cst)
            {
                case 0:   // Tributada integralmente
                    icms = Calculos.ICMS00(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    break;

                case 10:  // Tributada e com cobrança do ICMS por substituiçao tributaria
                    icms = Calculos.ICMS10(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    this.vbasest = Calculos.vCBCST;
                    this.vst = Calculos.vCVST;
                    break;

                case 20:  // Com redução de base de calculo
                    icms = Calculos.ICMS20(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                case 30:  // Isenta ou não tributada e com cobrança do ICMS por substituiçao tributaria
                    icms = Calculos.ICMS30(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    this.vbasest = Calculos.vCBCST;
                    this.vst = Calculos.vCVST;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                // CST 40, 41 and 50 share ICMS40 and set the same fields.
                case 40:  // Isenta
                    icms = Calculos.ICMS40(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                case 41:  // Não tributada
                    icms = Calculos.ICMS40(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                case 50:  // Suspensão
                    icms = Calculos.ICMS40(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                // The deferred amount (vCDif) is stored in vicmsdeson.
                case 51:  // Diferido (Para os demais estados)
                    icms = Calculos.ICMS51(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    this.vicmsdeson = Calculos.vCDif;
                    break;

                // CST 60 and 500 only produce the fragment and change no calculated value.
                case 60:  // ICMS cobrado anteriormente por substituição tributária.
                    icms = Calculos.ICMS60(valorBase, this.calcicms);
                    break;

                case 70:  // Com redução de base de calculo e com cobrança do ICMS por substituiçao tributaria
                    icms = Calculos.ICMS70(valorBase, this.calcicms);
                    this.vbaseicms = valorBase;
                    this.vicms = Calculos.vCICMS;
                    this.vbasest = Calculos.vCBCST;
                    this.vst = Calculos.vCVST;
                    this.vicmsdeson = Calculos.vCDeson;
                    break;

                // CST 90 and 900 ignore valorBase. Base and values are taken as given in calcicms.
                case 90:  // Outros
                    icms = Calculos.ICMS90(this.calcicms);
                    this.vbaseicms = this.calcicms.bicms900;
                    this.vicms = this.calcicms.vicms900;
                    this.vbasest = this.calcicms.bst900;
                    this.vst = this.calcicms.vst900;
                    break;

                // Only the recoverable credit is recorded, and vbaseicms and vicms keep their
                // previous values.
                case 101: // Simples Nacional - Tributada pelo Simples Nacional com permissão de credito
                    icms = Calculos.ICMS101(valorBase, this.calcicms);
                    this.vicmsrecup = Calculos.vCCre;
                    break;

                case 102: // Simples Nacional - Tributada pelo Simples Nacional sem permissão de credito
                case 103: // Simples Nacional - Isenção ICMS para faixa de receita bruta do simples
                case 300: // Simples Nacional - Imune
                case 400: // Simples Nacional - Isenta
                    // These CSTs pass only the code, and no value is computed.
                    icms = Calculos.ICMS102(this.calcicms.cst);
                    break;

                // CST 201 to 203 record only the ST base and value.
                case 201: // Simples Nacional - Tributada com permissão de credito e com cobrança do ICMS por ST
                    icms = Calculos.ICMS201(valorBase, this.calcicms);
                    this.vbasest = Calculos.vCBCST;
                    this.vst = Calculos.vCVST;
                    break;

                case 202: // Simples Nacional - Tributada sem permissão de credito e com cobrança do ICMS por ST
                case 203: // Simples Nacional - Isenção ICMS para faixa de receita bruta do simples e com cobrança do ICMS por ST
                    icms = Calculos.ICMS202(valorBase, this.calcicms);
                    this.vbasest = Calculos.vCBCST;
                    this.vst = Calculos.vCVST;
                    break;

                case 500: // Simples Nacional - ICMS cobrado anteriormente por substituição tributária
                    icms = Calculos.ICMS500(valorBase, this.calcicms);
                    break;

                case 900: // Simples Nacional - Outros
                    icms = Calculos.ICMS900(this.calcicms);
                    this.vbaseicms = this.calcicms.bicms900;
                    this.vicms = this.calcicms.vicms900;
                    this.vbasest = this.calcicms.bst900;
                    this.vst = this.calcicms.vst900;
                    break;
            }
            } catch (Exception e) {
            pub.gerro = "Calc.ICMS: " + e.getMessage();
        }
    }

    /**
     * The PIS base is the ICMS base without IPI: vprod 100, vfrete 5 and vdesc 10 give 95. It is
     * kept in vbasepiscof, which CalcularCOFINS reuses. A CST not listed changes nothing.
     */
    public void CalcularPIS () {
        try
        {
            if (this.calcpis == null) return;
            double valorBase;
            valorBase = this.vprod + this.vfrete + this.vseg + this.voutro - this.vdesc;
            switch (this.calcpis.cst)
            {
                case 1: // Operação Tributável (Base de cálculo = Valor da Operação Alíquota Normal – cumulativo/não cumulativo)
                case 2: // Operação Tributável (Base de Cálculo = Valor da Operação (Alíquota Diferenciada)
                    this.pis = Calculos.pisAliq(valorBase, this.calcpis);
                    this.vbasepiscof = valorBase;
                    this.vpis = Calculos.vCPis;
                    break;

                case 3: // Operação Tributável (Base de Cálculo = Quantidade Vendida x Alíquota por Unidade de Produto)
                    this.pis = Calculos.pisQuant(valorBase, this.calcpis);
                    this.vbasepiscof = valorBase;
                    this.vpis = Calculos.vCPis;
                    break;

                case 49: // Outras Operações de Saída
                case 50: // Operação com Direito a Crédito - Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                case 51: // Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
                case 52: // Operação com Direito a Crédito - Vinculada Exclusivamente a Receita de Exportação
                case 53: // Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                case 54: // Operação com Direito a Crédito - Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                case 55: // Operação com Direito a Crédito - Vinculada a Receitas Não Tributadas no Mercado Interno e de Exportação
                case 56: // Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não Tributadas no Mercado Interno, e de Exportação
                case 60: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                case 61: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
                case 62: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
                case 63: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                case 64: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                case 65: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                case 66: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
                case 67: // Crédito Presumido - Outras Operações
                case 70: // Operação de Aquisição sem Direito a Crédito
                case 71: // Operação de Aquisição com Isenção
                case 72: // Operação de Aquisição com Suspensão
                case 73: // Operação de Aquisição a Alíquota Zero
                case 74: // Operação de Aquisição sem Incidência da Contribuição
                case 75: // Operação de Aquisição por Substituição Tributária
                case 98: // Outras Operações de Entrada
                case 99: // Outras Operações
                    this.pis = Calculos.pisOutros(valorBase, this.calcpis);
                    this.vbasepiscof = valorBase;
                    this.vpis = Calculos.vCPis;
                    break;

                // These CSTs zero the shared base, so COFINS then also computes on 0.
                case 4: // Operação Tributável (Tributação Monofásica - (Alíquota Zero)
                case 5: // Operação Tributável (Substituição Tributária)
                case 6: // Operação Tributável (Alíquota Zero)
                case 7: // Operação Isenta da Contribuição
                case 8: // Operação sem Incidência da Contribuição
                case 9: // Operação com Suspensão da Contribuição
                    this.pis = Calculos.pisNT(this.calcpis.cst);
                    this.vbasepiscof = 0;
                    this.vpis = 0;
                    break;
            }
        } catch (Exception e) {
            pub.gerro = "Calc.PIS: " + e.getMessage();
        }
    }
    /**
     * COFINS takes its base from vbasepiscof instead of recomputing it, so it depends on
     * CalcularPIS having run for the same item. If calcpis is null, the base is whatever
     * vbasepiscof already holds, which is 0 after a reset.
     */
    public void CalcularCOFINS () {
        try
        {
            if (this.calccofins == null) return;
            double valorBase;
            valorBase = this.vbasepiscof;
            switch (this.calccofins.cst)
            {
                case 1: // Operação Tributável (Base de cálculo = Valor da Operação Alíquota Normal - cumulativo/não cumulativo)
                case 2: // Operação Tributável (Base de Cálculo = Valor da Operação (Alíquota Diferenciada)
                    this.cofins = Calculos.cofinsAliq(valorBase, this.calccofins);
                    this.vcofins = Calculos.vCCof;
                    break;

                case 3: // Operação Tributável (Base de Cálculo = Quantidade Vendida x Alíquota por Unidade de Produto)
                    this.cofins = Calculos.cofinsQuant(valorBase, this.calccofins);
                    this.vcofins = Calculos.vCCof;
                    break;

                case 49: // Outras Operações de Saída
                case 50: // Operação com Direito a Crédito - Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                case 51: // Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
                case 52: // Operação com Direito a Crédito - Vinculada Exclusivamente a Receita de Exportação
                case 53: // Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                case 54: // Operação com Direito a Crédito - Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                case 55: // Operação com Direito a Crédito - Vinculada a Receitas Não Tributadas no Mercado Interno e de Exportação
                case 56: // Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não Tributadas no Mercado Interno, e de Exportação
                case 60: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                case 61: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
                case 62: // Crédito Presumido - Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
                case 63: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                case 64: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                case 65: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                case 66: // Crédito Presumido - Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
                case 67: // Crédito Presumido - Outras Operações
                case 70: // Operação de Aquisição sem Direito a Crédito
                case 71: // Operação de Aquisição com Isenção
                case 72: // Operação de Aquisição com Suspensão
                case 73: // Operação de Aquisição a Alíquota Zero
                case 74: // Operação de Aquisição sem Incidência da Contribuição
                case 75: // Operação de Aquisição por Substituição Tributária
                case 98: // Outras Operações de Entrada
                case 99: // Outras Operações
                    this.cofins = Calculos.cofinsOutros(valorBase, this.calccofins);
                    this.vcofins = Calculos.vCCof;
                    break;

                // Only vcofins is zeroed here. vbasepiscof belongs to PIS and is left untouched.
                case 4: // Operação Tributável (Tributação Monofásica - (Alíquota Zero)
                case 5: // Operação Tributável (Substituição Tributária)
                case 6: // Operação Tributável (Alíquota Zero)
                case 7: // Operação Isenta da Contribuição
                case 8: // Operação sem Incidência da Contribuição
                case 9: // Operação com Suspensão da Contribuição
                    this.cofins = Calculos.cofinsNT(this.calccofins.cst);
                    this.vcofins = 0;
                    break;
            }
        } catch (Exception e) {
            pub.gerro = "Calc.COFINS: " + e.getMessage();
        }
    }
}
