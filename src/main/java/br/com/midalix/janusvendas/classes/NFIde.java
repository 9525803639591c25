package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.GerarBoleto;
import br.com.midalix.janusvendas.pub;

import java.util.Date;

/**
 * Identification block (ide) of the invoice. GerarChave fills cnf and cdv, so it must run before
 * xmlout for the cNF and cDV tags to match the key.
 */
public class NFIde {
    public int cuf;                    // Codigo UF
    public String cnf;                 // Codigo Numérico que compõe a chave de acesso
    public String natop = "0-Venda de Mercadorias"; // Natureza da Operação
    public int mod;                    // Código do Modelo do Documento Fiscal
    public int serie;                  // Série do Documento Fiscal
    public int nnf;                    // Nr. documento Fiscal
    public Date dhemi;                 // Data/hora de emissão
    public Date dhsaient;              // Data/hora de saída ou da entrada
    public String tpnf = "1";          // Tipo do Nota Fiscal
    public String iddest;              // Identificador de local de destino da operação
    public int cmunfg;                 // Código do Município de Ocorrência do Fato Gerador
    public String tpimp;               // Formato de impressão do DANFE
    public String tpemis;              // Forma de emissão da NFe
    public int cdv;                    // Dígito Verificador da Chave de Acesso
    public String tpamb;               // Identificação do Ambiente
    public String finnfe = "1";        // Finalidade de Emissão da NFe
    public String indfinal;            // Indica operação com Consumidor final
    public String indpres;             // Indicador de presença do comprador no estabelecimento
    public String indpag;              // Indicador da forma de pagamento
    public String procemi = "0";       // Processo de emissão da NFe
    public String verproc = "AND4.01"; // Versão do Processo de emissão da NF-e
    public String dhcont;              // Data e hora de entrada em contingência
    public String xjust;               // Justificativa de entrada em contingência
    
    /**
     * Builds the 44-digit access key: cUF(2) + AAMM(4) + CNPJ(14) + mod(2) + serie(3) + nNF(9) +
     * tpEmis(1) + cNF(8) + DV(1). A null CNPJ, a non-numeric CNPJ or any other exception returns
     * "" and leaves the message in pub.gerro.
     */
    public String GerarChave(String cnpj) {
        String aa, mm, result, ano1;
        int ano;
        long ld;
        int cd, m, soma, dv;
        
        try {
            
            result = "";
            aa = GerarBoleto.format(this.cuf, "00"); // cUF
            ano = (this.dhemi.getYear() + 1900);
            mm = String.format("%04d", ano).substring(2, 4);  // AAMM
            m = (this.dhemi.getMonth() + 1);
            mm += String.format("%02d", m);
            mm = aa + mm;
            if (cnpj == null) {
                pub.gerro = "Gerar Chave: CNPJ is null.";
                return result;
            }
            ld = Long.parseLong(cnpj);
            ano1 = String.format("%04d", ano).substring(2, 4);
            // Only the last six digits of nnf go into cNF: nnf 1234567 gives cd 234567 and cNF
            // "YY234567", with YY the two-digit emission year.
            cd = this.nnf % 1000000;
            aa = ano1 + String.format("%06d", cd);
            // Every width here is fixed. A serie above 999, an nnf above nine digits or a tpemis
            // longer than one character would push the key past 44 digits and shift every later
            // position.
            mm = mm + String.format("%014d", ld);               // CNPJ
            mm = mm + String.format("%02d", this.mod);          // Modelo
            mm = mm + String.format("%03d", this.serie);   // Serie
            mm = mm + String.format("%09d", this.nnf);          // NF
            mm = mm + this.tpemis;
            mm = mm + aa; // Codigo Numérico

            // Dígito verificador (módulo 11) sobre os 43 primeiros dígitos
            soma = 0;
            for (int i = 0; i < 43; i++) {
                soma += Integer.parseInt(mm.substring(i, i + 1))
                        * Integer.parseInt("4329876543298765432987654329876543298765432".substring(i, i + 1));
            }
            // A remainder of 0 or 1 gives 11 or 10, and both map to 0. A remainder of 3 gives 8.
            dv = 11 - soma % 11;
            if (dv > 9) dv = 0;

            this.cdv = dv;
            this.cnf = aa;
            result = mm + String.valueOf(dv);
        }
        catch (Exception e)
        {
            pub.gerro = "Gerar Chave: " + e.getMessage();
            return "";
        }
        return result;
    }

    public String xmlout() {
        String result;

        result = "<ide>";
        result += "<cUF>" + GerarBoleto.format(this.cuf, "00") +"</cUF>";
        result += "<cNF>" + this.cnf + "</cNF>";
        result += "<natOp>" + this.natop.trim() + "</natOp>";
        result += "<mod>" + GerarBoleto.format(this.mod, "00") + "</mod>";
        result += "<serie>" + GerarBoleto.format(this.serie, "0") + "</serie>";
        result += "<nNF>" + String.valueOf(this.nnf) + "</nNF>";
        result += "<dhEmi>" + Funcoes.DataUTC(this.dhemi) + "</dhEmi>";
        // dhSaiEnt is written only for model 55.
        if (this.mod == 55) result += "<dhSaiEnt>" + Funcoes.DataUTC(this.dhsaient) + "</dhSaiEnt>";
        result += "<tpNF>" + this.tpnf + "</tpNF>";
        result += "<idDest>" + this.iddest + "</idDest>";
        result += "<cMunFG>" + GerarBoleto.format(this.cmunfg, "0000000") + "</cMunFG>";
        result += "<tpImp>" + this.tpimp + "</tpImp>";
        result += "<tpEmis>" + this.tpemis + "</tpEmis>";
        result += "<cDV>" + GerarBoleto.format(this.cdv, "0") + "</cDV>";
        result += "<tpAmb>" + this.tpamb + "</tpAmb>";
        result += "<finNFe>" + this.finnfe + "</finNFe>";
        result += "<indFinal>" + this.indfinal + "</indFinal>";
        result += "<indPres>" + this.indpres + "</indPres>";
        result += "<procEmi>" + this.procemi + "</procEmi>";
        result += "<verProc>" + this.verproc + "</verProc>";
        // dhcont must not be null here, because isEmpty runs before the model check. Contingency
        // tags are written only for model 65.
        if (!this.dhcont.isEmpty() && mod == 65) {
            result += "<dhCont>" + this.dhcont + "</dhCont>";
            result += "<xJust>" + this.xjust + "</xJust>";
        }
        result += "</ide>";

        return result;
    }
}
