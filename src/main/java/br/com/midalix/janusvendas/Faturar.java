/*
 * Builds, signs, transmits and stores Brazilian electronic invoices for a stored sale: Iniciar
 * produces a model 55 NF-e and EmitirNFCe a model 65 NFC-e. Both follow the same path: load the
 * sale, fill issuer, recipient, items with their tax groups and payments into the static nfe
 * object, take the next number from the remote register, sign the XML, send it to the state
 * authorization endpoint and save the authorized document. Recipient data passes through
 * ValidarCliente, which relies on isCPF, isCNPJ and isIE and reports problems through the shared
 * validacoes string. Each item's tax values come from the Calcular methods, which delegate to
 * Calculos and read its static result fields right after each call. ProcessarRetorno extracts the
 * authorization protocol from the reply or leaves the reason in erroretorno, and all three static
 * fields keep their values between calls.
 */
package br.com.midalix.janusvendas;

import android.content.Context;

import br.com.midalix.janusvendas.classes.CarteiraClasse;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.EnderecosWS;
import br.com.midalix.janusvendas.classes.NF;
import br.com.midalix.janusvendas.classes.NFCobranca;
import br.com.midalix.janusvendas.classes.NFDestinatarioClasse;
import br.com.midalix.janusvendas.classes.NFDetPagto;
import br.com.midalix.janusvendas.classes.NFDuplicata;
import br.com.midalix.janusvendas.classes.NFEmitenteClasse;
import br.com.midalix.janusvendas.classes.NFEnderecoClasse;
import br.com.midalix.janusvendas.classes.NFIde;
import br.com.midalix.janusvendas.classes.NFInfSuplementar;
import br.com.midalix.janusvendas.classes.NFInformacoes;
import br.com.midalix.janusvendas.classes.NFPagamento;
import br.com.midalix.janusvendas.classes.NFProdutos;
import br.com.midalix.janusvendas.classes.NFResponsavel;
import br.com.midalix.janusvendas.classes.NFTotal;
import br.com.midalix.janusvendas.classes.NFTransporte;
import br.com.midalix.janusvendas.classes.NFeCalcCOFINS;
import br.com.midalix.janusvendas.classes.NFeCalcICMS;
import br.com.midalix.janusvendas.classes.NFeCalcIPI;
import br.com.midalix.janusvendas.classes.NFeCalcPIS;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.ProdutoClasse;
import br.com.midalix.janusvendas.classes.TributacoesClasse;
import br.com.midalix.janusvendas.classes.VendaClasse;
import br.com.midalix.janusvendas.classes.VendaItemClasse;
import br.com.midalix.janusvendas.classes.VendaNotaClasse;
import br.com.midalix.janusvendas.fiscal.Calculos;
import br.com.midalix.janusvendas.fiscal.Textos;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the invoice being built and the last validation and return messages
 * are kept at class level between calls.
 */
public final class Faturar {
    /**
     * Invoice being assembled; each emission method replaces it at the start and fills its groups
     * in order, and it keeps the last document, including xmlcompleto, after the method returns.
     */
    private static NF nfe;
    /**
     * Accumulates newline-terminated validation messages; ValidarCliente and isIE empty it on
     * entry, and the item checks in the emission methods empty it before appending one line per
     * problem.
     */
    private static String validacoes = "";
    /**
     * Reason set by ProcessarRetorno whenever it returns an empty string; the emission methods
     * show it to the user in that case.
     */
    private static String erroretorno = "";

    //emissao de NFe
    public static boolean Iniciar(Context e, long venda){
        // Emits an NF-e for sale venda and returns true only when the note was authorized and
        // saved locally. Every failure shows a message through pub.Aviso and returns false, and
        // any exception, including JSON or number parsing errors, reaches the catch at the end and
        // is shown by its message.
        try
        {
            // A sale that already has a stored note is refused, so a second call for the same sale
            // cannot issue a second NF-e.
            VendaNotaClasse nota = new VendaNotaClasse();
            if (nota.ler(e, venda) && nota.idvenda != -1){ pub.Aviso(e,"Pedido j\u00e1 tem nota cadastrada..."); return false; };

            VendaClasse v = new VendaClasse();
            if (!v.ler(e,venda)){ pub.Aviso(e,"Pedido n\u00e3o encontrado"); return false; };

            // An empty uid means the sale has not reached the server yet; pending sales are sent
            // first, and emission stops if that upload fails.
            if (v.uid.isEmpty()){
                if (!Envios.EnviarVendas(e)) return false;
            }

            //inicio nfe
            Faturar.nfe = new NF();

            //emisor
            EmpresaClasse f = new EmpresaClasse();
            // Reads the branch set in pub.config.filial; a missing row is signalled by id staying
            // at -1, checked next, not by the return value of ler.
            f.ler(e,pub.config.filial);

            if (f.id == -1){ pub.Aviso(e,"Empresa n\u00e3o encontrada"); return false; };
            Faturar.nfe.emit = new NFEmitenteClasse();
            Faturar.nfe.emit.cnpj = f.cnpj;
            Faturar.nfe.emit.xnome = f.nome;
            Faturar.nfe.emit.xfant = f.fantasia;
            Faturar.nfe.emit.enderemit = new NFEnderecoClasse();
            Faturar.nfe.emit.enderemit.xlgr = f.logradouro;
            Faturar.nfe.emit.enderemit.nro = f.numero;
            Faturar.nfe.emit.enderemit.xcpl = "";
            if (!f.complemento.isEmpty())
                Faturar.nfe.emit.enderemit.xcpl = f.complemento;
            Faturar.nfe.emit.enderemit.xbairro = f.bairro;
            // The IBGE municipality code is cast to int here and also feeds cuf and cmunfg in the
            // identification group.
            Faturar.nfe.emit.enderemit.cmun = (int) f.codibge;
            Faturar.nfe.emit.enderemit.xmun = f.cidade;
            Faturar.nfe.emit.enderemit.uf = f.uf;
            // The issuer CEP must hold digits only; a formatted value makes parseInt throw, which
            // lands in the outer catch and shows the exception message.
            Faturar.nfe.emit.enderemit.cep = Integer.parseInt(f.cep);
            String[] t;
            // Only the first phone of a slash-separated list is used, e.g. "1111/2222" gives
            // "1111"; an empty fones string splits into one empty element, leaving the phone
            // blank.
            t = f.fones.split("/");
            Faturar.nfe.emit.enderemit.fone = "";
            if (!t[0].isEmpty())
                Faturar.nfe.emit.enderemit.fone = t[0];
            // Country code and name are fixed, for the issuer here and for the recipient below.
            Faturar.nfe.emit.enderemit.cpais = 1058;
            Faturar.nfe.emit.enderemit.xpais = "BRASIL";
            Faturar.nfe.emit.ie = f.ie;
            Faturar.nfe.emit.iest = "";
            Faturar.nfe.emit.crt = f.crt;

            //destinatario
            Faturar.validacoes = "";
            ClienteClasse c = new ClienteClasse();
            if (!c.ler(e, v.cliente)){ pub.Aviso(e,"Cliente n\u00e3o encontrado"); return false; };
            // With model 55 ValidarCliente also requires name, address and IBGE code and may blank
            // c.ie when it fails the state check; a failure shows the collected messages and
            // stops.
            if (!ValidarCliente(c,55)){ pub.Aviso(e, validacoes); return false; };

            Faturar.nfe.dest = new NFDestinatarioClasse();
            Faturar.nfe.dest.enderdest = new NFEnderecoClasse();
            Faturar.nfe.dest.cnpj = c.cnpj;
            // A non-numeric IE is dropped, so the recipient is then handled as having no
            // registration.
            if (!Funcoes.ENumerico(c.ie))
                c.ie = "";
            Faturar.nfe.dest.ie = c.ie;
            // indiedest is "1" for a recipient with IE and "9" without one; the "9" case also sets
            // indfinal to "1" in the identification group.
            Faturar.nfe.dest.indiedest = "1";
            if (Faturar.nfe.dest.ie.isEmpty()) {
                Faturar.nfe.dest.indiedest = "9";
                Faturar.nfe.dest.ie = "";
            }
            Faturar.nfe.dest.xnome = c.nome;
            Faturar.nfe.dest.email = "";
            // Optional fields fall back to empty strings rather than staying unset.
            if (!c.email.isEmpty()) Faturar.nfe.dest.email = c.email;
            Faturar.nfe.dest.enderdest.xlgr = c.logradouro;
            Faturar.nfe.dest.enderdest.nro = c.numero;
            Faturar.nfe.dest.enderdest.xcpl = "";
            if (!c.complemento.isEmpty()) Faturar.nfe.dest.enderdest.xcpl = c.complemento;
            Faturar.nfe.dest.enderdest.xbairro = c.bairro;
            Faturar.nfe.dest.enderdest.cmun = (int) c.codibge;
            Faturar.nfe.dest.enderdest.xmun = c.cidade;
            Faturar.nfe.dest.enderdest.uf = c.uf;
            // The recipient CEP is numeric on ClienteClasse and only cast, unlike the issuer CEP,
            // which is parsed from text.
            Faturar.nfe.dest.enderdest.cep = (int) c.cep;
            Faturar.nfe.dest.enderdest.fone = "";
            if (!c.fone1.isEmpty()) Faturar.nfe.dest.enderdest.fone = c.fone1;
            Faturar.nfe.dest.enderdest.cpais = 1058;
            Faturar.nfe.dest.enderdest.xpais = "BRASIL";

            String sentido;
            // sentido is "EM" when issuer and recipient share a UF and "FO" otherwise; it selects
            // the tax rule set for each item and, for "FO", sets iddest to "2".
            sentido = "EM";
            if (!Faturar.nfe.dest.enderdest.uf.equals(Faturar.nfe.emit.enderemit.uf)) sentido = "FO";

            //itens
            VendaItemClasse i = new VendaItemClasse();
            // Items are read through a WHERE clause built from the numeric sale id.
            ArrayList<VendaItemClasse> il = i.listar(e,"WHERE idvenda = "+String.valueOf(v.idvenda));
            // Only a null list stops here; an empty list passes validation and yields a note with
            // no items.
            if (il == null){ pub.Aviso(e,"Itens n\u00e3o encontrados"); return false; };

            // Every item is checked before any is built, so the user sees all problems in one
            // message.
            Faturar.validacoes = "";
            ProdutoClasse p = new ProdutoClasse();
            for (int ii = 0; ii < il.size(); ii++) {
                if (il.get(ii).descricao.isEmpty()) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Descri\u00e7\u00e3o do produto n\u00e3o informada.\n";
                if (il.get(ii).unidade.isEmpty()) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Unidade do produto n\u00e3o informado.\n";
                if (il.get(ii).unitario == 0) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Pre\u00e7o do produto n\u00e3o informado.\n";
                if (il.get(ii).qtde == 0) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Quantidade do produto n\u00e3o informada.\n";
                // The product row supplies the NCM and the substitution flag; a missing product is
                // signalled by produto being -1.
                p.ler(e, il.get(ii).produto);
                if (p.produto == -1) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Quantidade do produto n\u00e3o informada.\n";
                // An NCM shorter than eight characters after trimming is rejected.
                if (p.ncm.trim().length()<8) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " NCM do produto inv\u00e1lido.\n";
            }
            if (!Faturar.validacoes.isEmpty()){pub.Aviso(e,Faturar.validacoes); return false; };

            // One TributacoesClasse is reused for every item; each ler call overwrites it, and
            // idpt is -1 when no rule matched.
            TributacoesClasse tt = new TributacoesClasse();
            Faturar.nfe.det = new ArrayList<NFProdutos>();

            // Builds one NFProdutos per item, numbered from 1 in list order.
            for (int ii = 0; ii < il.size(); ii++) {
                p.ler(e,il.get(ii).produto);
                // Missing products were already reported by the validation loop, so this skip is
                // reached only if the product row disappears between the two reads.
                if (p.produto == -1) continue;

                // Tax rule lookup falls back three times: product + substituido, then NCM, then
                // the generic rule with product 0. An item with no rule at any level stops
                // emission with a message.
                tt.ler(e, il.get(ii).produto, p.substituido, sentido);
                if (tt.idpt == -1) {
                    tt.ler(e, p.ncm, sentido);
                    if (tt.idpt == -1) {
                        tt.ler(e, 0L, p.substituido, sentido);
                        if (tt.idpt == -1) {
                            pub.Aviso(e,"Item "+String.valueOf(ii + 1) + " Tributa\u00e7\u00e3o do produto n\u00e3o encontrada."); return false;
                        }
                    }
                }

                NFProdutos prod = new NFProdutos();
                prod.nitem = ii + 1;
                prod.cprod = String.valueOf(il.get(ii).produto);
                // Both GTIN fields carry the fixed text used for items without a barcode.
                prod.cean = "SEM GTIN";
                prod.xprod = il.get(ii).descricao;
                prod.ncm = p.ncm;
                prod.cfop = tt.cfop;
                prod.ucom = il.get(ii).unidade;
                prod.vuncom = il.get(ii).unitario;
                prod.qcom = il.get(ii).qtde;
                // vprod is the stored item total; it is not recomputed here from unitario times
                // qtde.
                prod.vprod = il.get(ii).total;
                prod.ceantrib = "SEM GTIN";
                prod.utrib = il.get(ii).unidade;
                prod.qtrib = il.get(ii).qtde;
                prod.vuntrib = il.get(ii).unitario;
                prod.vfrete = 0;
                prod.vseg = 0;
                prod.vdesc = 0;
                prod.voutro = 0;
                // indtot "1" marks the item value as part of the note total.
                prod.indtot = "1";
                // The tax XML fragments start empty and are filled by the Calcular methods; a CST
                // without a branch leaves its fragment empty.
                prod.icms = "";
                prod.ipi = "";
                prod.pis = "";
                prod.cofins = "";
                // Each base adds freight, insurance and other charges and subtracts the discount,
                // all zero here, so it equals vprod: an item total of 150.00 gives 150.00 for both
                // the IPI and the ICMS base.
                prod.vbaseipi = prod.vprod + prod.vfrete + prod.vseg - prod.vdesc + prod.voutro;
                prod.vipi = 0;
                prod.vbaseicms = prod.vprod + prod.vfrete + prod.vseg - prod.vdesc + prod.voutro;
                prod.vicms = 0;
                prod.vicmsdeson = 0;
                prod.vicmsrecup = 0;
                prod.vbasest = 0;
                prod.vst = 0;
                // The PIS/COFINS base is a separate copy, so ICMS branches that later zero
                // vbaseicms do not change it.
                prod.vbasepiscof = prod.vbaseicms;
                prod.vpis = 0;
                prod.vcofins = 0;

                // The ICMS parameters come straight from the matched tax rule; the internal and
                // external CFOP fields stay empty.
                prod.calcicms = new NFeCalcICMS();
                prod.calcicms.cst = tt.icmsCST;
                prod.calcicms.redbase = tt.reducaoBase;
                prod.calcicms.aliquota = tt.aliquota;
                prod.calcicms.mvast = tt.stMVA;
                prod.calcicms.redbasest = tt.stReducaoBase;
                prod.calcicms.aliquotast = tt.stAliquota;
                prod.calcicms.fcp = tt.fcp;
                prod.calcicms.fcpst = tt.fcpST;
                prod.calcicms.cfopi = "";
                prod.calcicms.cfope = "";
                prod.calcicms.beneficio = tt.beneficio;
                prod.calcicms.motivodes = tt.motDeson;
                prod.calcicms.msgpadrao = tt.mensagem;

                prod.calcipi = new NFeCalcIPI();
                prod.calcipi.cst = tt.ipiCST;
                prod.calcipi.aliquota = tt.ipiAliquota;

                prod.calcpis = new NFeCalcPIS();
                prod.calcpis.cst = tt.pisCST;
                prod.calcpis.aliquota = tt.pisAliquota;
                prod.calcpis.valor = tt.pisUnid;

                prod.calccofins = new NFeCalcCOFINS();
                prod.calccofins.cst = tt.cofinsCST;
                prod.calccofins.aliquota = tt.cofinsAliq;
                prod.calccofins.valor = tt.cofinsUnit;

                // IPI, PIS and COFINS are computed before ICMS; each method reads Calculos' static
                // results right after its own call, so another Calculos call must not come between
                // them.
                Faturar.CalcularIPI(prod);
                Faturar.CalcularPIS(prod);
                Faturar.CalcularCOFINS(prod);
                Faturar.CalcularICMS(prod);

                Faturar.nfe.det.add(prod);
            };

            //pagamentos
            PagamentoClasse pcl = new PagamentoClasse();
            // One CarteiraClasse is reused for every payment; a carteira of -1 after ler means the
            // wallet was not found.
            CarteiraClasse cl = new CarteiraClasse();
            NFDetPagto dt = new NFDetPagto();
            NFDuplicata du = new NFDuplicata();
            ArrayList<NFDuplicata> dl = new ArrayList<NFDuplicata>();
            NFCobranca co = new NFCobranca();
            ArrayList<PagamentoClasse> pl = pcl.listar(e,v.idvenda);
            // Only a null list stops here; with no payments the pag group simply has no entries.
            if (pl == null){ pub.Aviso(e,"Pagamento n\u00e3o encontrado"); return false; };

            Faturar.nfe.pag = new NFPagamento();
            Faturar.nfe.pag.detpagto = new ArrayList<NFDetPagto>();
            Faturar.nfe.pag.vtroco = 0;
            // vtotal sums installment values only and becomes both the original and the net value
            // of the billing group.
            double vtotal = 0;
            for (int ii = 0; ii < pl.size(); ii++) {
                cl.ler(e,pl.get(ii).carteira);
                // A payment whose wallet is missing aborts the whole emission.
                if (cl.carteira == -1){ pub.Aviso(e,"Carteira n\u00e3o encontrada"); return false; };
                dt = new NFDetPagto();
                // Every wallet starts with payment type 1; only the PRZ wallet switches to 5 and
                // contributes installments.
                dt.tpag = 1;
                if (cl.sigla.equals("VIS") ||
                        cl.sigla.equals("PIX") ||
                        cl.sigla.equals("CRD") ||
                        cl.sigla.equals("CDB"))
                    dt.tpag = 1;

                if (cl.sigla.equals("PRZ")) {
                    dt.tpag = 5;
                    String jpar;
                    JSONArray japar;
                    JSONObject japJ;
                    jpar = pl.get(ii).parcelas;
                    // parcelas is a JSON array of objects with a numeric valor and a vencto text
                    // in dd/MM/yyyy; a blank field adds no duplicates but still records the
                    // payment as type 5.
                    if (!jpar.trim().isEmpty()) {
                        // The billing group is created by the first non-empty PRZ payment and
                        // shared by later ones, so installments from several payments end up in
                        // one list.
                        if (Faturar.nfe.cobr == null) {
                            Faturar.nfe.cobr = new NFCobranca();
                            Faturar.nfe.cobr.dup = new ArrayList<NFDuplicata>();
                        }

                        japar = new JSONArray(jpar);
                        for (int y = 0; y < japar.length(); y++) {
                            japJ = japar.getJSONObject(y);

                            // Example: installments of 50.00 and 30.00 add 80.00 to vtotal and
                            // create two duplicates, numbered once the note number is known.
                            vtotal = vtotal + japJ.getDouble("valor");

                            du = new NFDuplicata();
                            du.vdup = japJ.getDouble("valor");
                            du.dvenc = Funcoes.TextoData(japJ.getString("vencto"), "dd/MM/yyyy");
                            // ndup stays empty here and is assigned by list position after the
                            // identification group is built.
                            du.ndup = "";
                            Faturar.nfe.cobr.dup.add(du);
                        }
                    }
                }
                // The payment entry carries the whole payment value, however it was split into
                // installments.
                dt.vpag = pl.get(ii).valor;
                dt.tpintegra = 2;
                Faturar.nfe.pag.detpagto.add(dt);
            }

            //identificao
            Faturar.nfe.ide = new NFIde();

            //buscar ultima nota
            VendaNotaClasse nf = new VendaNotaClasse();
            nf.ultimaNota(e);
            int ul = 0;

            //ultima no banco
            String filtro = "%"+f.cnpj.trim()+"55"+GerarBoleto.format(pub.config.vendedor,"000")+"%";
            String wsl = "SELECT Nota FROM nfeemitidas WHERE ID LIKE '"+filtro+"' ORDER BY Nota DESC LIMIT 1;";
            pub.tiposerv = "R";
            String jsbusca = Api.APILer(wsl);
            // An empty reply counts as no earlier note only when Api.merro is "VAZIO"; any other
            // error aborts. Example: a last Nota of "41" gives 42, and an empty result gives 1.
            if (jsbusca.isEmpty()){
                if (!Api.merro.equals("VAZIO")) {
                    pub.Aviso(e, Api.merro);
                    return false;
                }
                ul = 1;
            }
            else{
                JSONArray japar = new JSONArray(jsbusca);
                if (japar.length()>0)
                    ul = Integer.parseInt(japar.getJSONObject(0).getString("Nota")) + 1;
                else
                    ul = 1;
            }

            Faturar.nfe.ide.nnf = ul;
            // pub.ultnota keeps the computed next number even when a forced one is used; a
            // non-zero pub.forcarno overrides the number and is reset only after a successful
            // emission.
            pub.ultnota = ul;
            if (pub.forcarno != 0) Faturar.nfe.ide.nnf = pub.forcarno;

            // Integer division keeps the leading two digits of the seven-digit IBGE code, which
            // are the state code: 1234567 / 100000 = 12.
            Faturar.nfe.ide.cuf = (int)(f.codibge / 100000);
            // cnf is "25" followed by the note number formatted with the pattern "000000", so it
            // changes with every number and is reused in the batch id.
            Faturar.nfe.ide.cnf = "25"+GerarBoleto.format(Faturar.nfe.ide.nnf,"000000");
            Faturar.nfe.ide.indpag = "0";
            // indpag is "1" when any installment created a billing group and "0" otherwise.
            if (Faturar.nfe.cobr != null) Faturar.nfe.ide.indpag = "1";
            Faturar.nfe.ide.mod = 55;
            // The series is the configured seller number, the same value that filters the
            // last-note search.
            Faturar.nfe.ide.serie = pub.config.vendedor;
            Faturar.nfe.ide.dhemi = new Date();
            Faturar.nfe.ide.dhsaient = new Date();
            Faturar.nfe.ide.tpnf = "1";
            Faturar.nfe.ide.iddest = "1";
            if (sentido.equals("FO")) Faturar.nfe.ide.iddest = "2";
            Faturar.nfe.ide.cmunfg = (int) f.codibge;
            Faturar.nfe.ide.tpimp = "1";//DANFE NORMAL
            Faturar.nfe.ide.tpemis = "1";
            Faturar.nfe.ide.cdv = 0;
            Faturar.nfe.ide.tpamb = "1";
            // tpamb "2" is the homologation environment; the same value later picks the web
            // service address.
            if (pub.config.homologacao) Faturar.nfe.ide.tpamb = "2";
            Faturar.nfe.ide.finnfe = "1";
            Faturar.nfe.ide.indfinal = "0";
            if (Faturar.nfe.dest.indiedest.equals("9")) Faturar.nfe.ide.indfinal = "1";
            Faturar.nfe.ide.indpres = "0";
            Faturar.nfe.ide.procemi = "0";
            Faturar.nfe.ide.dhcont = "";
            // In homologation the recipient name is replaced by the fixed notice text.
            if (Faturar.nfe.ide.tpamb.equals("2")) Faturar.nfe.dest.xnome = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";


            // The access key is generated from the identification fields, so every ide value above
            // must be set first; the key then names the element that gets signed.
            Faturar.nfe.chave = Faturar.nfe.ide.GerarChave(f.cnpj);

            Faturar.nfe.total = new NFTotal();
            // Totals are summed from the finished item list, after every tax value is computed.
            Faturar.nfe.total.Somar(Faturar.nfe.det);

            // nfat repeats the note number, and duplicates are numbered 1, 2, ... by list position
            // with the pattern "000".
            if (Faturar.nfe.cobr != null){
                Faturar.nfe.cobr.nfat = GerarBoleto.format(Faturar.nfe.ide.nnf,"000000");
                Faturar.nfe.cobr.vorig = vtotal;
                Faturar.nfe.cobr.vliq = vtotal;
                for (int ii = 0; ii < Faturar.nfe.cobr.dup.size(); ii++) Faturar.nfe.cobr.dup.get(ii).ndup = GerarBoleto.format(ii + 1, "000");
            }

            Faturar.nfe.infresptec = new NFResponsavel();
            Faturar.nfe.infadic = new NFInformacoes();
            Faturar.nfe.infadic.infcpl = "Emitida por app";
            Faturar.nfe.transp = new NFTransporte();
            // Freight mode 9 is set with no other transport data.
            Faturar.nfe.transp.modfrete = 9;

            //assinar
            String ws = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+Faturar.nfe.xmlout();
            // XMLAssinar signs the infNFe element whose Id is "NFe" plus the key; an empty result
            // means failure, with the reason in Api.merro.
            ws = Api.XMLAssinar(e,ws,"infNFe","NFe"+Faturar.nfe.chave);
            if (ws.isEmpty()){pub.Aviso(e,"Assinar:"+Api.merro); return false; };

            // Drops everything before the NFe element, including the XML declaration, and removes
            // line breaks so the signed block can be embedded in the batch and later in nfeProc.
            ws = ws.substring(ws.indexOf("<NFe"));
            ws = ws.replaceAll("\n","");
            // The signed NFe is kept apart because the final nfeProc must contain it rather than
            // the batch envelope.
            String nfeassinada = ws;

            // The batch id is "0", the current date formatted as year followed by day of month,
            // and cnf.
            String idlote = "0"+Funcoes.FormataData(new Date(),"yyyydd") + Faturar.nfe.ide.cnf;
            // indSinc 1 asks for a synchronous reply, so the response is expected to already carry
            // the protocol that ProcessarRetorno looks for.
            ws = "<enviNFe  xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\"><idLote>"+idlote+"</idLote><indSinc>1</indSinc>"+ws+"</enviNFe>";
            // The batch is placed into the SOAP envelope template at its ##xml## marker.
            ws = Textos.envelopeenvio.replace("##xml##",ws);

            EnderecosWS ee = new EnderecosWS();
            // The authorization URL depends on model, issuer UF, service name and environment; an
            // empty reply shows pub.gerro.
            String wsc = ee.ler(e,55,Faturar.nfe.emit.enderemit.uf, "Autorizacao",Faturar.nfe.ide.tpamb);
            if (wsc.isEmpty()){ pub.Aviso(e,"WS: "+pub.gerro); return false; };

            //enviar
            ws = Api.XMLEnviar(e,wsc,ws,Textos.operacaosenvio);
            if (ws.isEmpty()){ pub.Aviso(e,"Envio:"+Api.merro); return false; };

            //processar retorno
            String wsr = ProcessarRetorno(ws);
            // An empty return means rejection or an unreadable reply, with the reason in
            // erroretorno; nothing is saved in that case.
            if (wsr.isEmpty()){ pub.Aviso(e,Faturar.erroretorno); return false; };

            // The stored document joins the signed NFe and the protocol element inside nfeProc.
            ws = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">"+nfeassinada+wsr+"</nfeProc>";
            Faturar.nfe.xmlcompleto = ws;

            //imprimir
            String url = Api.NFeImprimir(Faturar.nfe.xmlcompleto);

            //salvar
            VendaNotaClasse vnc = new VendaNotaClasse();
            // The saved record links the sale to the XML, the document address returned by
            // NFeImprimir, the key and the number actually used, including a forced one.
            vnc.idvenda = venda;
            vnc.modelo = 55;
            vnc.xml = Faturar.nfe.xmlcompleto;
            vnc.pdf = url;
            vnc.chave = Faturar.nfe.chave;
            vnc.numero = Faturar.nfe.ide.nnf;
            // A failed local save returns false after the authority has already accepted the note,
            // and the sale then has no note record.
            if (!vnc.incluir(e)){ pub.Aviso(e,"Nota n\u00e3o salva"); return false; };

            // The result of EnviarNotas is not checked; success depends only on the local save.
            Envios.EnviarNotas(e,venda);
            // Clears the forced number so the next emission uses the searched number again.
            pub.forcarno = 0;

            return true;
        }
        catch (Exception ex){ pub.Aviso(e,ex.getMessage()); return false; }
    }
    //emissao de NFe

    //emissao de nfce
    public static boolean EmitirNFCe (Context e, long venda){
        // Emits an NFC-e for sale venda through the same steps as Iniciar, with these differences:
        // an optional recipient without address, the fixed tax direction "CF", a separate number
        // register, and a QR code block inserted after signing. Returns true only after
        // authorization and local save; failures show a message and return false.
        try
        {
            VendaNotaClasse nota = new VendaNotaClasse();
            if (nota.ler(e, venda) && nota.idvenda != -1){ pub.Aviso(e,"Pedido j\u00e1 tem nota cadastrada..."); return false; };

            VendaClasse v = new VendaClasse();
            if (!v.ler(e,venda)){ pub.Aviso(e,"Pedido n\u00e3o encontrado"); return false; };

            if (v.uid.isEmpty()){
                if (!Envios.EnviarVendas(e)) return false;
            }

            //inicio nfe
            Faturar.nfe = new NF();

            //emisor
            EmpresaClasse f = new EmpresaClasse();
            f.ler(e,pub.config.filial);

            // The token id and token text from the company row are kept for the QR code hash
            // computed after signing.
            int ient = f.idtoken;
            String iuid = f.token;

            if (f.id == -1){ pub.Aviso(e,"Empresa n\u00e3o encontrada"); return false; };
            Faturar.nfe.emit = new NFEmitenteClasse();
            Faturar.nfe.emit.cnpj = f.cnpj;
            Faturar.nfe.emit.xnome = f.nome;
            Faturar.nfe.emit.xfant = f.fantasia;
            Faturar.nfe.emit.enderemit = new NFEnderecoClasse();
            Faturar.nfe.emit.enderemit.xlgr = f.logradouro;
            Faturar.nfe.emit.enderemit.nro = f.numero;
            Faturar.nfe.emit.enderemit.xcpl = "";
            if (!f.complemento.isEmpty())
                Faturar.nfe.emit.enderemit.xcpl = f.complemento;
            Faturar.nfe.emit.enderemit.xbairro = f.bairro;
            Faturar.nfe.emit.enderemit.cmun = (int) f.codibge;
            Faturar.nfe.emit.enderemit.xmun = f.cidade;
            Faturar.nfe.emit.enderemit.uf = f.uf;
            Faturar.nfe.emit.enderemit.cep = Integer.parseInt(f.cep);
            String[] t;
            t = f.fones.split("/");
            Faturar.nfe.emit.enderemit.fone = "";
            if (!t[0].isEmpty())
                Faturar.nfe.emit.enderemit.fone = t[0];
            Faturar.nfe.emit.enderemit.cpais = 1058;
            Faturar.nfe.emit.enderemit.xpais = "BRASIL";
            Faturar.nfe.emit.ie = f.ie;
            Faturar.nfe.emit.iest = "";
            Faturar.nfe.emit.crt = f.crt;

            //destinatario
            Faturar.validacoes = "";
            ClienteClasse c = new ClienteClasse();
            if (!c.ler(e, v.cliente)){ pub.Aviso(e,"Cliente n\u00e3o encontrado"); return false; };

            // The recipient is optional: with a valid CPF or CNPJ the note carries only the
            // document and the name, with no address; otherwise dest stays null and
            // ValidarCliente's messages are not shown.
            Faturar.nfe.dest = null;
            if (ValidarCliente(c,65)){

                Faturar.nfe.dest = new NFDestinatarioClasse();
                Faturar.nfe.dest.enderdest = null;
                Faturar.nfe.dest.cnpj = c.cnpj;
                Faturar.nfe.dest.ie = "";
                Faturar.nfe.dest.email = "";
                Faturar.nfe.dest.indiedest = "9";
                Faturar.nfe.dest.xnome = "";
                if (!c.nome.isEmpty()) Faturar.nfe.dest.xnome = c.nome;
            }

            //itens
            VendaItemClasse i = new VendaItemClasse();
            ArrayList<VendaItemClasse> il = i.listar(e,"WHERE idvenda = "+String.valueOf(v.idvenda));
            if (il == null){ pub.Aviso(e,"Itens n\u00e3o encontrados"); return false; };

            Faturar.validacoes = "";
            ProdutoClasse p = new ProdutoClasse();
            for (int ii = 0; ii < il.size(); ii++) {
                if (il.get(ii).descricao.isEmpty()) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Descri\u00e7\u00e3o do produto n\u00e3o informada.\n";
                if (il.get(ii).unidade.isEmpty()) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Unidade do produto n\u00e3o informado.\n";
                if (il.get(ii).unitario == 0) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Pre\u00e7o do produto n\u00e3o informado.\n";
                if (il.get(ii).qtde == 0) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Quantidade do produto n\u00e3o informada.\n";
                p.ler(e, il.get(ii).produto);
                if (p.produto == -1) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " Quantidade do produto n\u00e3o informada.\n";
                if (p.ncm.trim().length()<8) Faturar.validacoes += "Item "+String.valueOf(ii + 1) + " NCM do produto inv\u00e1lido.\n";
            }
            if (!Faturar.validacoes.isEmpty()){pub.Aviso(e,Faturar.validacoes); return false; };

            TributacoesClasse tt = new TributacoesClasse();
            Faturar.nfe.det = new ArrayList<NFProdutos>();

            for (int ii = 0; ii < il.size(); ii++) {
                p.ler(e,il.get(ii).produto);
                if (p.produto == -1) continue;

                // Same three-level rule lookup as for the NF-e, but every item uses the direction
                // "CF" whatever the customer's UF.
                tt.ler(e, il.get(ii).produto, p.substituido, "CF");
                if (tt.idpt == -1) {
                    tt.ler(e, p.ncm, "CF");
                    if (tt.idpt == -1) {
                        tt.ler(e, 0L, p.substituido, "CF");
                        if (tt.idpt == -1) {
                            pub.Aviso(e,"Item "+String.valueOf(ii + 1) + " Tributa\u00e7\u00e3o do produto n\u00e3o encontrada."); return false;
                        }
                    }
                }

                NFProdutos prod = new NFProdutos();
                prod.nitem = ii + 1;
                prod.cprod = String.valueOf(il.get(ii).produto);
                prod.cean = "SEM GTIN";
                prod.xprod = il.get(ii).descricao;
                prod.ncm = p.ncm;
                prod.cfop = tt.cfop;
                prod.ucom = il.get(ii).unidade;
                prod.vuncom = il.get(ii).unitario;
                prod.qcom = il.get(ii).qtde;
                prod.vprod = il.get(ii).total;
                prod.ceantrib = "SEM GTIN";
                prod.utrib = il.get(ii).unidade;
                prod.qtrib = il.get(ii).qtde;
                prod.vuntrib = il.get(ii).unitario;
                prod.vfrete = 0;
                prod.vseg = 0;
                prod.vdesc = 0;
                prod.voutro = 0;
                prod.indtot = "1";
                prod.icms = "";
                prod.ipi = "";
                prod.pis = "";
                prod.cofins = "";
                prod.vbaseipi = prod.vprod + prod.vfrete + prod.vseg - prod.vdesc + prod.voutro;
                prod.vipi = 0;
                prod.vbaseicms = prod.vprod + prod.vfrete + prod.vseg - prod.vdesc + prod.voutro;
                prod.vicms = 0;
                prod.vicmsdeson = 0;
                prod.vicmsrecup = 0;
                prod.vbasest = 0;
                prod.vst = 0;
                prod.vbasepiscof = prod.vbaseicms;
                prod.vpis = 0;
                prod.vcofins = 0;

                prod.calcicms = new NFeCalcICMS();
                prod.calcicms.cst = tt.icmsCST;
                prod.calcicms.redbase = tt.reducaoBase;
                prod.calcicms.aliquota = tt.aliquota;
                prod.calcicms.mvast = tt.stMVA;
                prod.calcicms.redbasest = tt.stReducaoBase;
                prod.calcicms.aliquotast = tt.stAliquota;
                prod.calcicms.fcp = tt.fcp;
                prod.calcicms.fcpst = tt.fcpST;
                prod.calcicms.cfopi = "";
                prod.calcicms.cfope = "";
                prod.calcicms.beneficio = tt.beneficio;
                prod.calcicms.motivodes = tt.motDeson;
                prod.calcicms.msgpadrao = tt.mensagem;

                prod.calcipi = new NFeCalcIPI();
                prod.calcipi.cst = tt.ipiCST;
                prod.calcipi.aliquota = tt.ipiAliquota;

                prod.calcpis = new NFeCalcPIS();
                prod.calcpis.cst = tt.pisCST;
                prod.calcpis.aliquota = tt.pisAliquota;
                prod.calcpis.valor = tt.pisUnid;

                prod.calccofins = new NFeCalcCOFINS();
                prod.calccofins.cst = tt.cofinsCST;
                prod.calccofins.aliquota = tt.cofinsAliq;
                prod.calccofins.valor = tt.cofinsUnit;

                Faturar.CalcularIPI(prod);
                Faturar.CalcularPIS(prod);
                Faturar.CalcularCOFINS(prod);
                Faturar.CalcularICMS(prod);

                // In homologation each item description is replaced by the notice text, after the
                // taxes are computed.
                if (pub.config.homologacao)
                    prod.xprod = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

                Faturar.nfe.det.add(prod);
            };

            //pagamentos
            PagamentoClasse pcl = new PagamentoClasse();
            CarteiraClasse cl = new CarteiraClasse();
            NFDetPagto dt = new NFDetPagto();
            NFDuplicata du;
            du = new NFDuplicata();
            ArrayList<NFDuplicata> dl = new ArrayList<NFDuplicata>();
            NFCobranca co = new NFCobranca();
            ArrayList<PagamentoClasse> pl = pcl.listar(e,v.idvenda);
            if (pl == null){ pub.Aviso(e,"Pagamento n\u00e3o encontrado"); return false; };

            Faturar.nfe.pag = new NFPagamento();
            Faturar.nfe.pag.detpagto = new ArrayList<NFDetPagto>();
            Faturar.nfe.pag.vtroco = 0;
            // Payments become entries as in Iniciar, installments included, but the billing group
            // is discarded further down.
            for (int ii = 0; ii < pl.size(); ii++) {
                cl.ler(e,pl.get(ii).carteira);
                if (cl.carteira == -1){ pub.Aviso(e,"Carteira n\u00e3o encontrada"); return false; };
                dt = new NFDetPagto();
                dt.tpag = 1;
                if (cl.sigla.equals("VIS") ||
                        cl.sigla.equals("PIX") ||
                        cl.sigla.equals("CRD") ||
                        cl.sigla.equals("CDB"))
                    dt.tpag = 1;

                if (cl.sigla.equals("PRZ")) {
                    dt.tpag = 5;
                    String jpar;
                    JSONArray japar;
                    JSONObject japJ;
                    jpar = pl.get(ii).parcelas;
                    if (!jpar.trim().isEmpty()) {
                        if (Faturar.nfe.cobr == null) {
                            Faturar.nfe.cobr = new NFCobranca();
                            Faturar.nfe.cobr.dup = new ArrayList<NFDuplicata>();
                        }

                        japar = new JSONArray(jpar);
                        for (int y = 0; y < japar.length(); y++) {
                            japJ = japar.getJSONObject(y);

                            double jparcv = japJ.getDouble("valor");

                            du = new NFDuplicata();
                            du.vdup = japJ.getDouble("valor");
                            du.dvenc = Funcoes.TextoData(japJ.getString("vencto"), "dd/MM/yyyy");
                            du.ndup = "";
                            Faturar.nfe.cobr.dup.add(du);
                        }
                    }
                }
                dt.vpag = pl.get(ii).valor;
                dt.tpintegra = 2;
                Faturar.nfe.pag.detpagto.add(dt);
            }

            //identificao
            Faturar.nfe.ide = new NFIde();

            //buscar ultima nota
            VendaNotaClasse nf = new VendaNotaClasse();
            nf.ultimaNota(e);
            int ul = 0;

            //ultima no banco
            String filtro = "%"+f.cnpj.trim()+"55"+GerarBoleto.format(pub.config.vendedor,"000")+"%";
            // NFC-e numbers come from their own table, filtered only by series, unlike the NF-e
            // search by ID pattern.
            String wsl = "SELECT Nota FROM nfceemitidas WHERE Serie = "+String.valueOf(pub.config.vendedor)+" ORDER BY Nota DESC LIMIT 1;";
            pub.tiposerv = "R";
            String jsbusca = Api.APILer(wsl);
            if (jsbusca.isEmpty()){
                if (!Api.merro.equals("VAZIO")) {
                    pub.Aviso(e, Api.merro);
                    return false;
                }
                ul = 1;
            }
            else{
                JSONArray japar = new JSONArray(jsbusca);
                if (japar.length()>0)
                    ul = Integer.parseInt(japar.getJSONObject(0).getString("Nota")) + 1;
                else
                    ul = 1;
            }

            Faturar.nfe.ide.nnf = ul;
            pub.ultnota = ul;
            if (pub.forcarno != 0) Faturar.nfe.ide.nnf = pub.forcarno;

            Faturar.nfe.ide.cuf = (int)(f.codibge / 100000);
            Faturar.nfe.ide.cnf = "25"+GerarBoleto.format(Faturar.nfe.ide.nnf,"000000");
            Faturar.nfe.ide.indpag = "0";
            if (Faturar.nfe.cobr != null) Faturar.nfe.ide.indpag = "1";
            // Model 65 is issued with print type 4, presence "1" and final consumer "1", all
            // fixed.
            Faturar.nfe.ide.mod = 65;
            Faturar.nfe.ide.serie = pub.config.vendedor;
            Faturar.nfe.ide.dhemi = new Date();
            Faturar.nfe.ide.dhsaient = new Date();
            Faturar.nfe.ide.tpnf = "1";
            Faturar.nfe.ide.iddest = "1";
            if ("CF".equals("FO")) Faturar.nfe.ide.iddest = "2";
            Faturar.nfe.ide.cmunfg = (int) f.codibge;
            Faturar.nfe.ide.tpimp = "4";
            Faturar.nfe.ide.tpemis = "1";
            Faturar.nfe.ide.cdv = 0;
            Faturar.nfe.ide.tpamb = "1";
            if (pub.config.homologacao) Faturar.nfe.ide.tpamb = "2";
            Faturar.nfe.ide.finnfe = "1";
            Faturar.nfe.ide.indfinal = "1";
            Faturar.nfe.ide.indpres = "1";
            Faturar.nfe.ide.procemi = "0";
            Faturar.nfe.ide.dhcont = "";

            // The name notice applies only when a recipient exists.
            if (Faturar.nfe.ide.tpamb.equals("2") && Faturar.nfe.dest != null)
                Faturar.nfe.dest.xnome = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";


            Faturar.nfe.chave = Faturar.nfe.ide.GerarChave(f.cnpj);

            Faturar.nfe.total = new NFTotal();
            Faturar.nfe.total.Somar(Faturar.nfe.det);

            // The billing group is dropped after indpag was set from it, so installments affect
            // only indpag and the payment entries of an NFC-e.
            Faturar.nfe.cobr = null;

            Faturar.nfe.infresptec = new NFResponsavel();
            Faturar.nfe.infadic = new NFInformacoes();
            Faturar.nfe.infadic.infcpl = "Emitida por app";
            Faturar.nfe.transp = new NFTransporte();
            Faturar.nfe.transp.modfrete = 9;

            //assinar
            String ws = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+Faturar.nfe.xmlout();
            ws = Api.XMLAssinar(e,ws,"infNFe","NFe"+Faturar.nfe.chave);
            if (ws.isEmpty()){pub.Aviso(e,"Assinar:"+Api.merro); return false; };

            ws = ws.substring(ws.indexOf("<NFe"));
            ws = ws.replaceAll("\n","");

            //gerar vqrcode
            EnderecosWS ee;
            ee = new EnderecosWS();
            // The QR parameters are the key, the fixed "2", the environment and the token id,
            // separated by pipes; the token text is appended only for hashing and never appears in
            // the parameter itself.
            String wsqr = Faturar.nfe.chave+"|"+"2"+"|"+Faturar.nfe.ide.tpamb+"|"+String.valueOf(ient);
            String hcsc = wsqr+iuid;

            // SHA-1 is taken over the parameter string plus the token text, using the platform
            // default charset of getBytes.
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] hash = sha.digest((hcsc).getBytes());
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits (-1 gives "ff", 10 gives "0a"), producing
            // a 40-character hash that is appended as the last parameter.
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }

            wsqr = wsqr + "|" + sb.toString();

            // The QR base URL for the UF is looked up with service "QRCode" and environment "1",
            // the consultation URL with "2"; the CDATA wrapper embeds the URL as raw text.
            wsqr = ee.ler(e,65,Faturar.nfe.emit.enderemit.uf,"QRCode","1")+"?p="+wsqr;
            wsqr = "<![CDATA[" + wsqr + "]]>";

            NFInfSuplementar npi = new NFInfSuplementar();
            npi.qrcode = wsqr;
            npi.urlchave = ee.ler(e,65,Faturar.nfe.emit.enderemit.uf,"QRCode","2");
            wsqr = npi.xmlout();

            // Adding 9, the length of "</infNFe>", splits right after the signed infNFe, so the
            // supplemental block lies outside the signed element and sits before whatever follows
            // it.
            int ipi = ws.indexOf("</infNFe>") + 9;
            String xb = ws.substring(0, ipi);
            String xe = ws.substring(ipi);
            ws = xb + wsqr + xe;
            // The signed NFe with the QR block is what nfeProc will contain.
            String nfeassinada = ws;

            String idlote = "0"+Funcoes.FormataData(new Date(),"yyyydd") + Faturar.nfe.ide.cnf;
            ws = "<enviNFe  xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\"><idLote>"+idlote+"</idLote><indSinc>1</indSinc>"+ws+"</enviNFe>";
            ws = Textos.envelopeenvio.replace("##xml##",ws);

            // The authorization URL is looked up for model 65 in the current environment.
            String wsc = ee.ler(e,65,Faturar.nfe.emit.enderemit.uf, "Autorizacao",Faturar.nfe.ide.tpamb);
            if (wsc.isEmpty()){ pub.Aviso(e,"WS: "+pub.gerro); return false; };

            //enviar
            ws = Api.XMLEnviar(e,wsc,ws,Textos.operacaosenvio);
            if (ws.isEmpty()){ pub.Aviso(e,"Envio:"+Api.merro); return false; };

            //processar retorno
            String wsr = ProcessarRetorno(ws);
            if (wsr.isEmpty()){ pub.Aviso(e,Faturar.erroretorno); return false; };

            ws = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">"+nfeassinada+wsr+"</nfeProc>";
            Faturar.nfe.xmlcompleto = ws;

            //imprimir
            String url = Api.NFCeImprimir(Faturar.nfe.xmlcompleto);

            //salvar
            VendaNotaClasse vnc = new VendaNotaClasse();
            vnc.idvenda = venda;
            // The saved record marks the note as model 65 with the address returned by
            // NFCeImprimir.
            vnc.modelo = 65;
            vnc.xml = Faturar.nfe.xmlcompleto;
            vnc.pdf = url;
            vnc.chave = Faturar.nfe.chave;
            vnc.numero = Faturar.nfe.ide.nnf;
            if (!vnc.incluir(e)){ pub.Aviso(e,"Nota n\u00e3o salva"); return false; };

            // As with the NF-e, the result of EnviarNotas is not checked and the forced number is
            // cleared only here.
            Envios.EnviarNotas(e,venda);
            pub.forcarno = 0;

            return true;
        }
        catch (Exception ex){ pub.Aviso(e,ex.getMessage()); return false; }
    }
    //emissao de nfce

    public static boolean ValidarCliente(ClienteClasse c, int m){
        // Checks a customer for model m and returns true when no message was collected; for 65
        // only the CPF/CNPJ checks count, for any other value name, address and IBGE code are
        // required too.
        Faturar.validacoes = "";

        try
        {
            // An 11-character trimmed value is checked as a CPF and any other length as a CNPJ, so
            // an empty value yields both the not-informed and the invalid-CNPJ messages.
            if (c.cnpj.trim().isEmpty()) Faturar.validacoes += "CNPJ/CPF n\u00e3o informado.\n";
            if (c.cnpj.trim().length() == 11){
                if (!Faturar.isCPF(c.cnpj)) Faturar.validacoes += "CPF inv\u00e1lido.\n";
            }
            else
                if (!Faturar.isCNPJ(c.cnpj)) Faturar.validacoes += "CNPJ inv\u00e1lido.\n";
            // The name is required only for model 55.
            if (c.nome.trim().isEmpty() && m == 55) Faturar.validacoes += "Nome do cliente vazio.\n";
            if (m == 65) return (Faturar.validacoes.isEmpty());

            // isIE limpa as validacoes, por isso os erros anteriores sao preservados
            String erros = Faturar.validacoes;
            // An IE that fails its state check is blanked rather than reported, which makes the
            // NF-e recipient one without IE; only an exception inside isIE adds a message.
            if (!Faturar.isIE(c.ie,c.uf)) c.ie = "";
            Faturar.validacoes = erros + Faturar.validacoes;
            if (c.logradouro.trim().isEmpty()) Faturar.validacoes += "Logradouro n\u00e3o informado.\n";
            if (c.numero.trim().isEmpty()) Faturar.validacoes += "N\u00famero n\u00e3o informado.\n";
            if (c.bairro.trim().isEmpty()) Faturar.validacoes += "Bairro n\u00e3o informado.\n";
            if (c.cidade.trim().isEmpty()) Faturar.validacoes += "Cidade n\u00e3o informada.\n";
            if (c.uf.trim().isEmpty()) Faturar.validacoes += "UF n\u00e3o informada.\n";
            // A zero IBGE code counts as missing.
            if (c.codibge == 0) Faturar.validacoes += "C\u00f3digo IBGE n\u00e3o informado.\n";

            if (Faturar.validacoes.isEmpty())
                return true;
            else
                return false;
        }
        catch (Exception ex){ Faturar.validacoes += ex.getMessage()+"\n"; return false; }
    }

    //validacoes
    public static boolean isCNPJ(String cnpj) {
        // Requires exactly 14 characters and rejects a single digit repeated 14 times; punctuation
        // makes the length check fail.
        if (cnpj == null || cnpj.length() != 14 || cnpj.matches("(\\d)\\1{13}")) return false;
        try {
            // Weights 5..2 then 9..2 over the first 12 digits give d1, and 6..2 then 9..2 over the
            // same digits plus d1 give d2; a remainder under 2 gives 0, otherwise 11 minus it.
            // Example 11222333000181: sum 102, 102 % 11 = 3, d1 = 8; sum 104 + 8*2 = 120, 120 % 11
            // = 10, d2 = 1.
            int[] p1={5,4,3,2,9,8,7,6,5,4,3,2}, p2={6,5,4,3,2,9,8,7,6,5,4,3,2};
            int s1=0,s2=0;
            for(int i=0;i<12;i++){ int n=Character.getNumericValue(cnpj.charAt(i)); s1+=p1[i]*n; s2+=p2[i]*n; }
            int d1=s1%11; d1=d1<2?0:11-d1; s2+=d1*p2[12]; int d2=s2%11; d2=d2<2?0:11-d2;
            // Both computed digits must equal the last two characters; any exception counts as
            // invalid.
            return (d1==Character.getNumericValue(cnpj.charAt(12)) && d2==Character.getNumericValue(cnpj.charAt(13)));
        } catch(Exception e){ return false; }
    }

    public static boolean isCPF(String cpf) {
        // Requires exactly 11 characters and rejects a single digit repeated 11 times.
        if (cpf == null || cpf.length() != 11 || cpf.matches("(\\d)\\1{10}")) return false;
        try {
            // Example 12345678909: weights 10..2 give 210, 210 % 11 = 1, so d1 = 0; weights 11..3
            // give 255, plus d1*2 = 0, 255 % 11 = 2, so d2 = 9.
            int s=0,t=0; for(int i=0;i<9;i++){ int n=Character.getNumericValue(cpf.charAt(i)); s+=(10-i)*n; t+=(11-i)*n; }
            int d1=s%11; d1=d1<2?0:11-d1; t+=d1*2; int d2=t%11; d2=d2<2?0:11-d2;
            return (d1==Character.getNumericValue(cpf.charAt(9)) && d2==Character.getNumericValue(cpf.charAt(10)));
        } catch(Exception e){ return false; }
    }

    public static boolean isIE(String ie, String uf){
        // Validates a state registration for the given UF and rejects any UF without a branch.
        // Most branches pad the trimmed input with zeros to a fixed length, recompute the check
        // digits and compare the rebuilt string with the argument, so short, punctuated or
        // space-surrounded values fail. Non-digits make parseInt throw, and the catch appends the
        // exception message to validacoes, which this method empties on entry.
        Faturar.validacoes = "";

        try{

            if ("AC".equals(uf)){
                int i,dg,nd;
                // Pads to 13; the first digit uses weights 4,3,2,9,8,7,6,5,4,3,2 over the first 11
                // digits, the second 5,4,3,2,9,8,7,6,5,4,3 over the same digits plus twice the
                // first. i - 11*floor(i/11) equals i % 11 because i / 11 is integer division, and
                // 11 minus it maps 10 and 11 to 0.
                String ins = (ie.trim() + "000000000").substring(0,13);
                int[] j = new int[8];
                j[0] = (Integer.parseInt(ins.substring(0,1)) * 4);
                j[1] = (Integer.parseInt(ins.substring(1,2)) * 3);
                j[2] = (Integer.parseInt(ins.substring(2,3)) * 2);
                j[3] = (Integer.parseInt(ins.substring(3,4)) * 9);
                j[4] = (Integer.parseInt(ins.substring(4,5)) * 8);
                j[5] = (Integer.parseInt(ins.substring(5,6)) * 7);
                j[6] = (Integer.parseInt(ins.substring(6,7)) * 6);
                j[7] = (Integer.parseInt(ins.substring(7,8)) * 5);
                i = 0;
                for (int k : j)
                    i = i + k;
                i = i + Integer.parseInt(ins.substring(8,9))*4;
                i = i + Integer.parseInt(ins.substring(9,10))*3;
                i = i + Integer.parseInt(ins.substring(10,11))*2;
                nd = 11 - (i - (11 * (int)(Math.floor((i / 11)))));
                if ((nd == 10) || (nd == 11)) nd = 0;
                i = Integer.parseInt(ins.substring(0,1)) * 5;
                i = i + Integer.parseInt(ins.substring(1,2)) * 4;
                i = i + Integer.parseInt(ins.substring(2,3)) * 3;
                i = i + Integer.parseInt(ins.substring(3,4)) * 2;
                i = i + Integer.parseInt(ins.substring(4,5)) * 9;
                i = i + Integer.parseInt(ins.substring(5,6)) * 8;
                i = i + Integer.parseInt(ins.substring(6,7)) * 7;
                i = i + Integer.parseInt(ins.substring(7,8)) * 6;
                i = i + Integer.parseInt(ins.substring(8,9)) * 5;
                i = i + Integer.parseInt(ins.substring(9,10)) * 4;
                i = i + Integer.parseInt(ins.substring(10,11)) * 3;
                i = i + nd * 2;
                dg = 11 - (i - (11 * (int)(Math.floor((i / 11)))));
                if ((dg == 10) || (dg == 11)) dg = 0;
                int d11 = Integer.parseInt(ins.substring(11,12));
                int d12 = Integer.parseInt(ins.substring(12,13));
                // a inscricao do AC deve comecar com 01
                if (!ins.startsWith("01")) return false;
                // Compares with digits 12 and 13 of the padded value, not with the raw argument.
                return (nd == d11) && (dg == d12);
            }
            else if ("AL".equals(uf)){
                int i,b,dg;
                // Requires prefix 24; weights 9..2 over eight digits, then (sum*10) % 11, with 10
                // mapped to 0.
                String ins = (ie.trim() + "000000000").substring(0,9);
                if (ins.startsWith("24")){
                    i = 0;
                    for( int ii=1;ii<=8;ii++){
                        b = 10 - ii;
                        i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                    }
                    i = (i * 10) % 11;
                    if (i == 10)
                        dg = 0;
                    else
                        dg = i;

                    return (ins.substring(0,8) + String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("AM".equals(uf)){
                int i,b,dg;
                int subtotal;
                // Weights 9..2 over eight digits; a sum below 11 gives 11 minus the sum directly,
                // e.g. sum 5 gives 6, otherwise remainder 0 or 1 gives 0 and any other 11 minus
                // it.
                String ins = (ie.trim() + "000000000").substring(0,9);
                i = 0;
                for( int ii=1;ii<=8;ii++){
                    b = 10 - ii;
                    i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                }
                if (i < 11)
                    dg = 11 - i;
                else{
                    subtotal = i % 11;
                    if (subtotal >= 2)
                        dg = 11 - subtotal;
                    else
                        dg = 0;
                }
                return (ins.substring(0,8) + String.valueOf(dg)).equals(ie);
            }
            else if ("AP".equals(uf)){
                int i,b,p,dg,s;
                String ins = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 03; the first eight digits as a number choose the starting sum p
                // and the digit kept when 11 - s % 11 is 11: up to 3017000 p 5 and digit 0, up to
                // 3019022 p 9 and digit 1, above that 0 and 0, and anything below 3000001 is
                // rejected.
                if (ins.startsWith("03")){
                    i = Integer.parseInt(ins.substring(0,8));
                    if ((i >= 3000001) && (i <= 3017000)){
                        p = 5;
                        dg = 0;
                    }
                    else if ((i >= 3017001) && (i <= 3019022)){
                        p = 9;
                        dg = 1;
                    }
                    else if (i >= 3019023){
                        p = 0;
                        dg = 0;
                    }
                    else
                        return false;

                    s = p;
                    for(int ii=1;ii<=8;ii++){
                        b = 10 - ii;
                        s = s + (Integer.parseInt(ins.substring(ii - 1,ii)) * b);
                    }
                    // A result of 10 becomes 0, 11 keeps the range default, and any other value is
                    // the digit.
                    i = 11 - (s % 11);
                    if (i == 10)
                        dg = 0;
                    else if (i != 11)
                        dg = i;

                    return (ins.substring(0,8) + String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("BA".equals(uf)){
                int i,b,d1,d2;
                String ins = (ie.trim() + "00000000").substring(0, 8);
                // A first digit among 0,1,2,3,4,5,8 selects modulo 10, any other modulo 11. The
                // digit computed first, from six digits with weights 7..2, is the last one of the
                // registration; the second, from those six plus it with weights 8..2, takes
                // position seven.
                if ("0123458".contains(ins.substring(0,1))){
                    i = 0;
                    for(int ii=1;ii<=6;ii++){
                        b = 8 - ii;
                        i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                    }
                    d1 = i % 10;
                    if (d1 == 0)
                        d1 = 0;
                    else
                        d1 = 10 - d1;
                    ins = ins.substring(0,6) + String.valueOf(d1);
                    i = 0;
                    for(int ii=1;ii<=7;ii++){
                        b = 9 - ii;
                        i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                    }
                    d2 = i % 10;
                    if (d2 == 0)
                        d2 = 0;
                    else
                        d2 = 10 - d2;
                }
                else{
                    i = 0;
                    for(int ii=1;ii<=6;ii++){
                        b = 8 - ii;
                        i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                    }
                    d1 = i % 11;
                    if (d1 >= 2)
                        d1 = 11 - d1;
                    else
                        d1 = 0;
                    ins = ins.substring(0,6) + String.valueOf(d1);
                    i = 0;
                    for(int ii=1;ii<=7;ii++){
                        b = 9 - ii;
                        i = i + Integer.parseInt(ins.substring(ii - 1,ii)) * b;
                    }
                    d2 = i % 11;
                    if (d2 >= 2)
                        d2 = 11 - d2;
                    else
                        d2 = 0;
                }
                // The rebuilt value is the six digits, then d2, then d1.
                return (ins.substring(0,6) + String.valueOf(d2) + String.valueOf(d1)).equals(ie);
            }
            else if ("CE".equals(uf)){
                int dg;
                // Weights 9..2 over eight digits; 11 minus the remainder, with 10 and 11 mapped to
                // 0.
                String insi = (ie.trim() + "000000000").substring(0,9);
                int s =0;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=11-s%11;
                if (dg>9)dg=0;
                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("DF".equals(uf)){
                int b,dg,s,si;
                String insi;
                insi = (ie.trim() + "0000000000000").substring(0,13);
                // Requires prefix 07 and 13 digits; both check digits use weights 2 to 9,
                // restarting at 2, applied from the right, first over 11 digits and then over 12
                // including the first check digit; a remainder under 2 gives 0.
                if (insi.startsWith("07")){
                    si = 0;
                    b = 2;
                    for(int ii=10;ii>=0;ii--){
                        s = Integer.parseInt(String.valueOf(insi.charAt(ii)))*b;
                        si = si+s;
                        if (b==9)
                            b=2;
                        else
                            b=b+1;
                    }
                    dg=si % 11;

                    if (dg<2)dg=0;
                    else dg=11-dg;
                    insi = insi.substring(0,11)+String.valueOf(dg);

                    si = 0;
                    b=2;
                    for(int ii=11;ii>=0;ii--){
                        s = Integer.parseInt(String.valueOf(insi.charAt(ii)))*b;
                        si = si+s;
                        if (b==9)
                            b=2;
                        else
                            b=b+1;
                    }
                    dg=si % 11;
                    if (dg<2)dg=0;
                    else dg=11-dg;
                    insi = insi.substring(0,12)+String.valueOf(dg);

                    return insi.equals(ie);
                }
                else
                    return false;
            }
            else if ("ES".equals(uf)){
                int dg;
                // Weights 9..2 over eight digits; a remainder under 2 gives 0, otherwise 11 minus
                // it.
                String insi = (ie.trim() + "000000000").substring(0,9);
                int s =0;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=s % 11;
                if (dg>=2)dg=11-dg;
                else dg=0;
                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("GO".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Accepts prefixes 10, 11 and 15; a remainder of 1 gives digit 1 only when the
                // first eight digits lie from 10103105 to 10119997, and 0 elsewhere.
                if (("10".equals(insi.substring(0,2))) || ("11".equals(insi.substring(0,2))) || ("15".equals(insi.substring(0,2)))){
                    int s = 0;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                    }
                    dg=s % 11;
                    if (dg==0)
                        dg=0;
                    else if (dg==1){
                        if ((Integer.parseInt(insi.substring(0,8))>=10103105) && (Integer.parseInt(insi.substring(0,8))<=10119997))
                            dg=1;
                        else
                            dg=0;
                    }
                    else
                        dg=11-dg;
                    return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("MA".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 12 and applies the same modulo 11 rule as ES.
                if ("12".equals(insi.substring(0,2))){
                    int s = 0;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                    }
                    dg=s % 11;
                    if (dg>=2)
                        dg=11-dg;
                    else
                        dg=0;
                    return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("MS".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 28 and applies the same modulo 11 rule.
                if ("28".equals(insi.substring(0,2))){
                    int s = 0;
                    for(int ii=1;ii<=8;ii++){
                        s = s + Integer.parseInt(insi.substring(ii - 1,ii)) * (10 - ii);
                    }
                    dg=s % 11;
                    if (dg>=2)
                        dg=11-dg;
                    else
                        dg=0;
                    if ((insi.substring(0,8)+String.valueOf(dg)).equals(ie))
                        return true;
                    else
                        return false;
                }
                else
                    return false;
            }
            else if ("MT".equals(uf)){
                int dg;
                // Left-pads to 11 characters with zeros through a space-padded format, e.g. "123"
                // becomes "00000000123", and keeps the first 11 if longer; only the last digit is
                // compared, with weights 3,2,9,8,7,6,5,4,3,2 on the first ten.
                ie = String.format("%11s",ie).replace(' ','0');
                ie = ie.substring(0,11);
                int[] p1={3,2,9,8,7,6,5,4,3,2};
                int s =0;
                for(int ii=0;ii<10;ii++){
                    s = s+Integer.parseInt(String.valueOf(ie.charAt(ii))) * p1[ii];
                }
                dg=s % 11;
                if (dg==0||dg==1)
                    dg=0;
                else
                    dg=11-dg;
                return Integer.parseInt(String.valueOf(ie.charAt(10)))==dg;
            }
            else if ("MG".equals(uf)){
                int dg,s,si,sip,sa,p;
                String ins = (ie.trim() + "0000000000000").substring(0,13);
                // A 0 inserted after the first three digits gives 12 digits for the first check
                // digit; weights alternate 1,2 from the left, and two-digit products count as the
                // sum of their digits, e.g. 7*2 = 14 counts as 5.
                String insi=ins.substring(0,3)+"0"+ins.substring(3,11);
                si = 0;
                p=2;
                for(int ii=0;ii<12;ii++){
                    s = Integer.parseInt(String.valueOf(insi.charAt(ii)));
                    if (p==2)p=1;else p=2;
                    s=s*p;
                    if (s>9){
                        sip = Integer.parseInt(String.valueOf(String.valueOf(s).charAt(0)));
                        sip = sip+Integer.parseInt(String.valueOf(String.valueOf(s).charAt(1)));
                        s = sip;
                    }
                    si = si+s;
                }
                // primeiro digito: diferenca ate a proxima dezena
                sa = si;
                while ((si % 10)!=0) si = si+1;
                // Example: a sum of 47 is raised to 50, giving 3.
                dg=si-sa;
                insi = ins.substring(0,11)+String.valueOf(dg);
                si = 0;
                p=2;
                // Second digit: weights 2 to 11, restarting at 2, applied from the right over the
                // 11 original digits plus the first check digit; a remainder under 2 gives 0.
                for(int ii=11;ii>=0;ii--){
                    s = Integer.parseInt(String.valueOf(insi.charAt(ii)))*p;
                    si = si+s;
                    if (p==11)p=2;else p=p+1;
                }
                dg=si % 11;
                if (dg<2)dg=0;
                else dg=11-dg;
                return (insi+String.valueOf(dg)).equals(ie);
            }
            else if ("PA".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 15 and applies the same modulo 11 rule as ES.
                if ("15".equals(insi.substring(0,2))){
                    int s = 0;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                    }
                    dg=s % 11;
                    if (dg>=2)
                        dg=11-dg;
                    else
                        dg=0;
                    return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("PB".equals(uf)){
                int dg;
                // Same rule as CE: 11 minus the remainder of weights 9..2, with 10 and 11 mapped
                // to 0.
                String insi = (ie.trim() + "000000000").substring(0,9);
                int s =0;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=11-s%11;
                if (dg>9) dg=0;
                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("PE".equals(uf)){
                int dg1,dg2,p1,p2,s;
                // Nine digits; the first check digit uses weights 2..8 from the right over seven
                // digits, the second weights 2..9 over the first eight input digits, with
                // remainder 0 or 1 giving 0; the rebuilt value is seven digits followed by both.
                String insi = (ie.trim() + "000000000").substring(0,9);
                s = 0; p1 = 2;
                for(int ii=6;ii>=0;ii--){
                    s = s + Integer.parseInt(String.valueOf(insi.charAt(ii))) * p1;
                    p1 =p1+1;
                }
                dg1=s % 11;
                if (dg1==0 || dg1==1) dg1=0;
                else dg1=11-dg1;
                s = 0; p2 = 2;
                for(int ii=7;ii>=0;ii--){
                    s = s + Integer.parseInt(String.valueOf(insi.charAt(ii))) * p2;
                    p2 =p2+1;
                }
                dg2=s % 11;
                if (dg2==0 || dg2==1) dg2=0;
                else dg2=11-dg2;
                return (insi.substring(0,7)+String.valueOf(dg1)+String.valueOf(dg2)).equals(ie);
            }
            else if ("PI".equals(uf)){
                int dg,s;
                // Same modulo 11 rule as ES, with no prefix requirement.
                String insi = (ie.trim() + "000000000").substring(0,9);
                s = 0;
                for(int ii=0;ii<8;ii++){
                    s = s + Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=s % 11;
                if (dg>=2)
                    dg=11-dg;
                else
                    dg=0;
                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("PR".equals(uf)){
                int dg1,dg2,p1,p2,s;
                // Ten digits; weights 2..7 repeat from the right, first over eight digits, then
                // over those eight plus the first check digit. Keeping the last character of each
                // digit leaves one digit, since 11 minus a remainder of at least 2 is at most 9.
                String insi = (ie.trim() + "0000000000").substring(0,10);
                s = 0; p1 = 2;
                for(int ii=8;ii>=1;ii--){
                    s = s + Integer.parseInt(insi.substring(ii - 1,ii)) * p1;
                    p1 =p1+1;
                    if (p1>7)
                        p1 = 2;
                }
                dg1=s % 11;
                if (dg1<2)
                    dg1=0;
                else
                    dg1=11-dg1;
                dg1=Integer.parseInt(String.valueOf(String.valueOf(dg1).charAt(String.valueOf(dg1).length() - 1)));

                insi = insi.substring(0,8)+String.valueOf(dg1);
                s = 0; p2 = 2;
                for(int ii=9;ii>=1;ii--){
                    s = s + (Integer.parseInt(insi.substring(ii - 1,ii)) * p2);
                    p2 =p2+1;
                    if (p2>7)
                        p2 = 2;
                }
                dg2=s % 11;
                if (dg2<2)
                    dg2=0;
                else
                    dg2=11-dg2;
                dg2=Integer.parseInt(String.valueOf(String.valueOf(dg2).charAt(String.valueOf(dg2).length() - 1)));

                return (insi+String.valueOf(dg2)).equals(ie);
            }
            else if ("RJ".equals(uf)){
                int dg,p,s;
                // Eight digits; weights 2..7 from the right over seven digits, with a remainder
                // under 2 giving 0.
                String insi = (ie.trim() + "00000000").substring(0,8);
                s = 0; p = 2;
                for(int ii=6;ii>=0;ii--){
                    s = s + Integer.parseInt(String.valueOf(insi.charAt(ii))) * p;
                    if (p==7) p=2;else p=p+1;
                }
                dg=s % 11;
                if (dg<2)
                    dg=0;
                else
                    dg=11-dg;
                return (insi.substring(0,7)+String.valueOf(dg)).equals(ie);
            }
            else if ("RN".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 20; the digit is (sum*10) % 11, with 10 mapped to 0.
                if ("20".equals(insi.substring(0,2))){
                    int s = 0;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                    }
                    dg=s*10 % 11;
                    if (dg>9)
                        dg=0;
                    return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("RO".equals(uf)){
                int dg;
                // Fourteen digits; weights 6,5,4,3,2,9,8,7,6,5,4,3,2 over thirteen, 11 minus the
                // remainder, with 10 and 11 becoming 0 and 1; only the last padded digit is
                // compared.
                String insi = (ie.trim() + "00000000000000").substring(0,14);
                int s = 0;
                int[] p1={6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
                for(int ii=0;ii<13;ii++){
                    s = s+(Integer.parseInt(String.valueOf(insi.charAt(ii))) * p1[ii]);
                }
                dg=s % 11;
                dg=11-dg;
                if (dg>9)
                    dg=dg-10;
                return (Integer.parseInt(String.valueOf(insi.charAt(13)))==dg);
            }
            else if ("RR".equals(uf)){
                int dg;
                String insi = (ie.trim() + "000000000").substring(0,9);
                // Requires prefix 24; weights 1..8 from the left, and the digit is the sum modulo
                // 9.
                if ("24".equals(insi.substring(0,2))){
                    int s = 0;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii)))*(ii+1);
                    }
                    dg=s % 9;
                    return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("RS".equals(uf)){
                int dg;
                String insi = (ie.trim() + "0000000000").substring(0,10);
                // Ten digits whose first three form a number from 1 to 467; weights 2..9 repeat
                // from the right over nine digits, 11 minus the remainder, with 10 and 11 giving
                // 0.
                if ((Integer.parseInt(insi.substring(0,3))>0) && (Integer.parseInt(insi.substring(0,3))<468)){
                    int s =0; int p =2;
                    for(int ii=8;ii>=0;ii--){
                        s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * p;
                        if (p==9)p=2;else p=p+1;
                    }
                    dg=11-s%11;
                    if (dg>9) dg=0;
                    return (insi.substring(0,9)+String.valueOf(dg)).equals(ie);
                }
                else
                    return false;
            }
            else if ("SC".equals(uf)){
                int dg;
                // Example 123456789: 1*9+2*8+3*7+4*6+5*5+6*4+7*3+8*2 = 156, 156 % 11 = 2, digit 11
                // - 2 = 9, so it matches.
                String insi = (ie.trim() + "000000000").substring(0,9);
                int s = 0;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=s % 11;
                if (dg>=2)
                    dg=11-dg;
                else
                    dg=0;

                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("SE".equals(uf)){
                int dg;
                // Same rule as CE: 11 minus the remainder of weights 9..2, with 10 and 11 mapped
                // to 0.
                String insi = (ie.trim() + "000000000").substring(0,9);
                int s = 0;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(insi.charAt(ii))) * (10-(ii+1));
                }
                dg=11-s%11;
                if (dg>9)dg=0;
                return (insi.substring(0,8)+String.valueOf(dg)).equals(ie);
            }
            else if ("SP".equals(uf)){
                int dg2,s,p;
                String ins1,has1,iep;
                // The trimmed value is what both forms are rebuilt and compared against.
                ie = ie.trim();
                if (ie.startsWith("P")){
                    iep = (ie + "0000000000000").substring(0,13);
                    //bloco s1
                    ins1 = iep.substring(1,9);
                    // The weights run 1,3,4,5,6,7,8,10 because the loop skips 2 and 9; the digit
                    // is the sum % 11 % 10, so a remainder of 10 gives 0.
                    s = 0;
                    p=1;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(ins1.charAt(ii)))*p;
                        p = p+1;
                        if (p==2) p =3;
                        if (p==9) p=10;
                    }
                    has1 = String.valueOf(s%11%10);
                    // The computed digit replaces the tenth character, index 9, of the
                    // 13-character P form.
                    ins1 = iep.substring(0,9)+has1+iep.substring(10,13);
                }
                else{
                    //bloco s2
                    iep = (ie + "000000000000").substring(0,12);
                    // Twelve digits: the first check digit, from the first eight with the same
                    // weights, goes at index 8; the second, from the first eleven with weights
                    // 2..10 from the right, goes last.
                    ins1 = iep.substring(0,8);
                    s = 0;
                    p = 1;
                    for(int ii=0;ii<8;ii++){
                        s = s+Integer.parseInt(String.valueOf(ins1.charAt(ii)))*p;
                        p = p + 1;
                        if (p==2) p =3;
                        if (p==9) p=10;
                    }
                    has1 = String.valueOf(s%11%10);
                    ins1 = iep.substring(0,8)+has1+iep.substring(9,11);
                    s = 0;p = 2;
                    for(int ii=10;ii>=0;ii--){
                        s = s+Integer.parseInt(String.valueOf(iep.charAt(ii)))*p;
                        if (p==10)p =2;else p=p+1;
                    }
                    dg2 = s % 11 % 10;
                    ins1 = ins1+String.valueOf(dg2);
                }
                return (ins1).equals(ie);
            }
            else if ("TO".equals(uf)){
                int dg,s,b;
                String ins,ins1,e2;
                ins = (ie.trim() + "00000000000").substring(0,11);
                // Eleven digits whose third and fourth must be 01, 02, 03 or 99; those two are
                // left out, and the first two plus digits five to ten take weights 9..2.
                e2 = ins.substring(2,4);
                if (!Arrays.asList(new String[]{"01", "02", "03", "99"}).contains(e2)) return false;
                ins1 = ins.substring(0,2)+ins.substring(4,10);
                s = 0; b = 10;
                for(int ii=0;ii<8;ii++){
                    s = s+Integer.parseInt(String.valueOf(ins1.charAt(ii))) * (b-(ii+1));
                }
                dg = s % 11;
                if (dg<2) dg = 0;else dg=11-dg;
                return (ins.substring(0,10)+String.valueOf(dg)).equals(ie);
            }

            // Any UF without a branch, including an empty one, is rejected.
            return false;
        }
        catch (Exception ex){ Faturar.validacoes += ex.getMessage()+"\n"; return false; }
    }
    //validacoes

    //calculos
    public static void CalcularIPI(NFProdutos p){
        // Only CST 0, 49, 50 and 99 are computed; other codes clear Calculos.vEIPI and leave the
        // item's fragment empty and vipi at 0. calcIPI returns the fragment and leaves the value
        // in vEIPI, read right after.
        if ((p.calcipi.cst != 0) && (p.calcipi.cst != 49) && (p.calcipi.cst != 50) && (p.calcipi.cst != 99)) { Calculos.vEIPI = 0d; return; }

        String zipi = Calculos.calcIPI(p.vbaseipi,p.calcipi.aliquota,0.0,p.calcipi.cst);
        p.vipi = Calculos.vEIPI;
        p.ipi = zipi;
    }

    public static void CalcularPIS(NFProdutos p){
        // CST 1 and 2 compute by rate on the PIS/COFINS base, 3 by quantity, 4 to 9 produce a
        // fragment with no value so vpis stays 0, and every other code goes to the generic
        // calculation; computed values are read from Calculos.vCPis right after the call.
        if ((p.calcpis.cst == 1) || (p.calcpis.cst == 2)){
            String zpis = Calculos.pisAliq(p.vbasepiscof,p.calcpis);
            p.vpis = Calculos.vCPis;
            p.pis = zpis;
            return;
        }
        else if (p.calcpis.cst == 3){
            String zpis = Calculos.pisQuant(p.qcom,p.calcpis);
            p.vpis = Calculos.vCPis;
            p.pis = zpis;
            return;
        }
        else if ((p.calcpis.cst == 4) || (p.calcpis.cst == 5) || (p.calcpis.cst == 6) || (p.calcpis.cst == 7) || (p.calcpis.cst == 8) || (p.calcpis.cst == 9)){
            p.pis = Calculos.pisNT(p.calcpis.cst);
            return;
        }
        else{
            String zpis = Calculos.pisOutros(p.vbasepiscof,p.calcpis);
            p.pis = zpis;
            p.vpis =Calculos.vCPis;
            return;
        }
    }

    public static void CalcularCOFINS(NFProdutos p){
        // Same dispatch as PIS: rate for 1 and 2, quantity for 3, no value for 4 to 9, generic
        // otherwise, with the value read from Calculos.vCCof right after the call.
        if ((p.calccofins.cst == 1) || (p.calccofins.cst == 2)){
            String zcofins = Calculos.cofinsAliq(p.vbasepiscof,p.calccofins);
            p.vcofins = Calculos.vCCof;
            p.cofins = zcofins;
            return;
        }
        else if (p.calccofins.cst == 3){
            String zcofins = Calculos.cofinsQuant(p.qcom,p.calccofins);
            p.vcofins = Calculos.vCCof;
            p.cofins = zcofins;
            return;
        }
        else if ((p.calccofins.cst == 4) || (p.calccofins.cst == 5) || (p.calccofins.cst == 6) || (p.calccofins.cst == 7) || (p.calccofins.cst == 8) || (p.calccofins.cst == 9)){
            p.cofins = Calculos.cofinsNT(p.calccofins.cst);
            return;
        }
        else{
            String zcofins = Calculos.cofinsOutros(p.vbasepiscof,p.calccofins);
            p.cofins = zcofins;
            p.vcofins =Calculos.vCCof;
            return;
        }
    }

    public static void CalcularICMS(NFProdutos p){
        // Dispatches on the ICMS code; each branch copies only the Calculos results it needs, such
        // as vCICMS, vCBCST, vCVST or vCDeson, and several zero vbaseicms. A code with no branch
        // leaves the fragment empty and the values as the caller set them.
        if (p.calcicms.cst == 0){
            String zicms = Calculos.ICMS00(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 10){
            String zicms = Calculos.ICMS10(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.vbasest = Calculos.vCBCST;
            p.vst = Calculos.vCVST;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 20){
            String zicms = Calculos.ICMS20(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.vicmsdeson = Calculos.vCDeson;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 30){
            String zicms = Calculos.ICMS30(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.vbasest = Calculos.vCBCST;
            p.vst = Calculos.vCVST;
            p.vicmsdeson = Calculos.vCDeson;
            p.icms = zicms;
            return;
        }
        else if ((p.calcicms.cst == 40) || (p.calcicms.cst == 41) || (p.calcicms.cst == 50)){
            // 40, 41 and 50 carry no ICMS value or base, only a possible exempted amount.
            String zicms = Calculos.ICMS40(p.vbaseicms,p.calcicms);
            p.vicms = 0;
            p.vbaseicms = 0;
            p.vicmsdeson = Calculos.vCDeson;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 51){
            String zicms = Calculos.ICMS51(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.vicmsrecup = Calculos.vCDif;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 60){
            // 60 zeroes the base and takes no value from Calculos.
            String zicms = Calculos.ICMS60(p.vbaseicms,p.calcicms);
            p.vbaseicms = 0;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 70){
            String zicms = Calculos.ICMS70(p.vbaseicms,p.calcicms);
            p.vicms = Calculos.vCICMS;
            p.vbasest = Calculos.vCBCST;
            p.vst = Calculos.vCVST;
            p.vicmsdeson = Calculos.vCDeson;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 90){
            // 90 is built from the parameters alone and leaves base and values as the caller set
            // them.
            String zicms = Calculos.ICMS90(p.calcicms);
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 101){
            // 101 stores its credit value in vicmsrecup, the same field that 51 uses for its
            // deferred value.
            String zicms = Calculos.ICMS101(p.vbaseicms,p.calcicms);
            p.vbaseicms = 0;
            p.vicmsrecup = Calculos.vCCre;
            p.icms = zicms;
            return;
        }
        else if ((p.calcicms.cst == 102) || (p.calcicms.cst == 103) || (p.calcicms.cst == 300) || (p.calcicms.cst == 400)){
            // 102, 103, 300 and 400 share one call that receives only the code and zero the base.
            String zicms = Calculos.ICMS102(p.calcicms.cst);
            p.vbaseicms = 0;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 201){
            String zicms = Calculos.ICMS201(p.vbaseicms,p.calcicms);
            p.vbaseicms = 0;
            p.vbasest = Calculos.vCBCST;
            p.vst = Calculos.vCVST;
            p.icms = zicms;
            return;
        }
        else if ((p.calcicms.cst == 202) || (p.calcicms.cst == 203)){
            String zicms = Calculos.ICMS202(p.vbaseicms,p.calcicms);
            p.vbaseicms = 0;
            p.vbasest = Calculos.vCBCST;
            p.vst = Calculos.vCVST;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 500){
            String zicms = Calculos.ICMS500(p.vbaseicms,p.calcicms);
            p.vbaseicms = 0;
            p.icms = zicms;
            return;
        }
        else if (p.calcicms.cst == 900){
            String zicms = Calculos.ICMS900(p.calcicms);
            p.vbaseicms = 0;
            p.icms = zicms;
            return;
        }
    }
    //calculos

    private static String ProcessarRetorno(String w){
        // Reads the authorization reply as text: returns the protNFe element when its cStat is 100
        // and an empty string otherwise, with the reason in erroretorno. Tags are found by indexOf
        // and stripped by replaceAll, with no XML parsing.
        String retorno,protN,stat,log,wws;
        int sp,wst;
        // A reply missing xMotivo or a closing tag makes substring throw, and the catch stores the
        // exception message as the reason.
        try
        {
            // Without protNFe the batch was refused as a whole; the first cStat and xMotivo of the
            // reply form a message of the form "Erro: code - reason".
            if (w.indexOf("<protNFe") == -1) {
                wst = w.indexOf("<cStat");
                if (wst == -1) {
                    erroretorno = "Retorno inv\u00e1lido...";
                    return "";
                }
                wws = w.substring(wst);
                // Example: from "<cStat>100</cStat>..." the slice up to and including the
                // 8-character "</cStat>" becomes "100" once both tags are removed.
                stat = wws.substring(0, wws.indexOf("</cStat>") + 8).replaceAll("<cStat>", "").replaceAll("</cStat>", "");
                log = wws.substring(wws.indexOf("<xMotivo>"));
                log = log.substring(0, log.indexOf("</xMotivo>") + 10).replaceAll("<xMotivo>", "").replaceAll("</xMotivo>", "");

                erroretorno = "Erro: " + stat + " - " + log;
                return "";
            }

            //processar retorno
            sp = w.indexOf("<protNFe");
            retorno = w.substring(sp);
            // 10 is the length of "</protNFe>", so protN is the whole element with its closing
            // tag, ready to follow the signed NFe inside nfeProc.
            protN = retorno.substring(0,retorno.indexOf("</protNFe>")+10);
            stat = protN.substring(protN.indexOf("<cStat>"));
            stat = stat.substring(0,stat.indexOf("</cStat>")+8).replaceAll("<cStat>","").replaceAll("</cStat>","");
            log = protN.substring(protN.indexOf("<xMotivo>"));
            log = log.substring(0,log.indexOf("</xMotivo>")+10).replaceAll("<xMotivo>","").replaceAll("</xMotivo>","");

            // Only status 100 counts as authorized; any other code returns empty with the code and
            // reason in erroretorno.
            if (!stat.equals("100")){
                Faturar.erroretorno = "Erro: "+stat+" - "+log;
                return "";
            }

            return protN;
        }
        catch (Exception ex){ Faturar.erroretorno = ex.getMessage(); return ""; }
    }

}
