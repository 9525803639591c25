/*
 * STAND-IN for the two SEFAZ (state tax authority) web services that the app calls through
 * Api.XMLEnviar, which can't be had here:
 *
 *   POST /sefaz/NFeAutorizacao4        NF-e / NFC-e authorisation (models 55 and 65), synchronous
 *                                      enviNFe -> retEnviNFe with protNFe
 *   POST /sefaz/CadConsultaCadastro4   taxpayer registry lookup, ConsCad -> retConsCad
 *
 * Both take and answer SOAP 1.2 envelopes and run as routes on the back-end stand-in's HTTP server
 * (Backend.routes() installs them; the enderecosws rows point at these addresses). Plain http.
 *
 * The authorisation service checks what it receives as the real one does, at small scale: the
 * access key's check digit (mod 11, cStat 253), the key against the fields it is made of and the
 * infNFe Id (502), the enveloped XML-DSig of infNFe against the certificate in its KeyInfo (298
 * when missing or not of the infNFe, 297 when it does not verify), and the number already
 * authorised (204 same key, 539 other key). An accepted note gets protNFe with cStat 100, a protocol
 * number and the digest of the signature (digVal). The registry answers from table sefaz_cadastro
 * of the stand-in's database (stubs/backend.sql), 259 for a document not registered in the UF.
 */
package sefaz;

import backend.Backend;

import java.io.StringReader;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One Sefaz instance, made in rotas, keeps the authorised keys and numbers in two concurrent maps
 * shared by every authorisation call, while the registry route is static and reads the database on
 * each call. autorizar parses the envelope, copies the first enviNFe/NFe into a new document and
 * hands it to protocolar. protocolar runs the key, signature and duplicate checks in that order
 * and builds one protNFe. Any exception on the way becomes a batch-level 225 with no protNFe.
 */
public final class Sefaz {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final String VERAPLIC = "STANDIN-4.00";
    private static final String PESOS = "4329876543298765432987654329876543298765432";

    /** Authorised keys -> protocol, and "CNPJ|mod|serie|nNF" -> key (for this server's life). */
    private final Map<String, String> autorizadas = new ConcurrentHashMap<>();
    private final Map<String, String> numeros = new ConcurrentHashMap<>();
    private final AtomicLong protocolo = new AtomicLong();

    /** Installs both services on the back-end stand-in. */
    public static void rotas(Backend b) {
        Sefaz s = new Sefaz();
        b.route("/sefaz/NFeAutorizacao4", (r, bk) -> s.autorizar(r.text()));
        b.route("/sefaz/CadConsultaCadastro4", (r, bk) -> consultar(r.text(), bk));
    }

    private static Backend.Reply soap(String wsdl, String corpo) {
        return new Backend.Reply(200, "application/soap+xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?><env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">"
                        + "<env:Body><nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/" + wsdl + "\">"
                        + corpo + "</nfeResultMsg></env:Body></env:Envelope>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Document ler(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static Element el(Element pai, String nome) {
        NodeList nl = pai == null ? null : pai.getElementsByTagNameNS("*", nome);
        return nl == null || nl.getLength() == 0 ? null : (Element) nl.item(0);
    }

    private static String txt(Element pai, String nome) {
        Element e = el(pai, nome);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String agora() {
        return OffsetDateTime.now(ZoneOffset.ofHours(-3)).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Mod 11 check digit of the first 43 digits of an access key (weights 2..9 from the right). */
    static int dv(String chave43) {
        int soma = 0;
        for (int i = 0; i < 43; i++) soma += (chave43.charAt(i) - '0') * (PESOS.charAt(i) - '0');
        int d = 11 - soma % 11;
        return d > 9 ? 0 : d;
    }

    // ---- NFeAutorizacao4 -------------------------------------------------------------------

    private Backend.Reply autorizar(String envelope) {
        String tpAmb = "", cUF = "", ret;
        try {
            Document doc = ler(envelope);
            Element lote = el(doc.getDocumentElement(), "enviNFe");
            Element nfe = el(lote, "NFe");
            if (nfe == null) throw new IllegalArgumentException("sem enviNFe/NFe");
            // The note is checked as a document of its own, out of the SOAP envelope's namespaces
            Document so = doc.getImplementation().createDocument(null, null, null);
            nfe = (Element) so.appendChild(so.importNode(nfe, true));
            Element inf = el(nfe, "infNFe");
            Element ide = el(inf, "ide");
            tpAmb = txt(ide, "tpAmb");
            cUF = txt(ide, "cUF");
            ret = "<cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>" + cUF + "</cUF><dhRecbto>" + agora()
                    + "</dhRecbto>" + protocolar(nfe, inf, ide, tpAmb);
        } catch (Exception e) {
            ret = "<cStat>225</cStat><xMotivo>Rejei\u00e7\u00e3o: Falha no Schema XML do lote de NFe</xMotivo><cUF>"
                    + cUF + "</cUF><dhRecbto>" + agora() + "</dhRecbto>";
        }
        return soap("NFeAutorizacao4", "<retEnviNFe xmlns=\"" + NFE + "\" versao=\"4.00\"><tpAmb>" + tpAmb
                + "</tpAmb><verAplic>" + VERAPLIC + "</verAplic>" + ret + "</retEnviNFe>");
    }

    /** The protNFe of one note: authorised (100) or its rejection. */
    private String protocolar(Element nfe, Element inf, Element ide, String tpAmb) throws Exception {
        String id = inf == null ? "" : inf.getAttribute("Id");
        String chave = id.startsWith("NFe") ? id.substring(3) : id;
        String digVal = "", cStat, xMotivo, nProt = "";

        Element emit = el(inf, "emit");
        String doc = txt(emit, "CNPJ").isEmpty() ? txt(emit, "CPF") : txt(emit, "CNPJ");
        String dhEmi = txt(ide, "dhEmi");
        String montada = txt(ide, "cUF") + (dhEmi.length() >= 7 ? dhEmi.substring(2, 4) + dhEmi.substring(5, 7) : "")
                + String.format("%14s", doc).replace(' ', '0') + txt(ide, "mod")
                + String.format("%3s", txt(ide, "serie")).replace(' ', '0')
                + String.format("%9s", txt(ide, "nNF")).replace(' ', '0') + txt(ide, "tpEmis")
                + txt(ide, "cNF") + txt(ide, "cDV");

        if (!chave.matches("\\d{44}") || dv(chave) != chave.charAt(43) - '0') {
            cStat = "253";
            xMotivo = "Rejei\u00e7\u00e3o: Digito Verificador da chave de acesso composta inv\u00e1lida";
        } else if (!montada.equals(chave)) {
            cStat = "502";
            xMotivo = "Rejei\u00e7\u00e3o: Erro na Chave de Acesso - Campo Id n\u00e3o corresponde \u00e0 concatena\u00e7\u00e3o dos campos correspondentes";
        } else {
            Element sig = null;
            NodeList sl = nfe.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
            if (sl.getLength() > 0) sig = (Element) sl.item(0);
            inf.setIdAttribute("Id", true);
            XMLSignature assinatura = null;
            DOMValidateContext ctx = null;
            if (sig != null) {
                // PeloCertificado only takes the public key of the certificate in KeyInfo, without
                // checking its chain, validity or owner. The public service also rejects a
                // certificate that is not trusted, has expired or does not belong to the emitter.
                ctx = new DOMValidateContext(new PeloCertificado(), sig);
                ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);  // NF-e signs with RSA-SHA1
                assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            }
            List<?> refs = assinatura == null ? new ArrayList<>() : assinatura.getSignedInfo().getReferences();
            if (refs.size() != 1 || !("#" + id).equals(((Reference) refs.get(0)).getURI())) {
                cStat = "298";
                xMotivo = "Rejei\u00e7\u00e3o: Assinatura difere do padr\u00e3o do Sistema";
            } else if (!assinatura.validate(ctx)) {
                cStat = "297";
                xMotivo = "Rejei\u00e7\u00e3o: Assinatura difere do calculado";
            } else {
                digVal = Base64.getEncoder().encodeToString(((Reference) refs.get(0)).getDigestValue());
                String numero = doc + "|" + txt(ide, "mod") + "|" + txt(ide, "serie") + "|" + txt(ide, "nNF");
                // Keys and numbers are held only in memory, so a restart forgets them and the same
                // note is authorised again. The public service keeps authorised notes for good.
                String anterior = numeros.putIfAbsent(numero, chave);
                if (anterior != null && anterior.equals(chave)) {
                    cStat = "204";
                    xMotivo = "Rejei\u00e7\u00e3o: Duplicidade de NF-e [nProt:" + autorizadas.get(chave) + "]";
                } else if (anterior != null) {
                    cStat = "539";
                    xMotivo = "Rejei\u00e7\u00e3o: Duplicidade de NF-e com diferen\u00e7a na Chave de Acesso [chNFe: " + anterior + "]";
                } else {
                    nProt = "1" + txt(ide, "cUF") + chave.substring(2, 4) + String.format("%010d", protocolo.incrementAndGet());
                    autorizadas.put(chave, nProt);
                    cStat = "100";
                    xMotivo = "Autorizado o uso da NF-e";
                }
            }
        }
        return "<protNFe versao=\"4.00\"><infProt><tpAmb>" + tpAmb + "</tpAmb><verAplic>" + VERAPLIC + "</verAplic><chNFe>"
                + chave + "</chNFe><dhRecbto>" + agora() + "</dhRecbto>" + (nProt.isEmpty() ? "" : "<nProt>" + nProt + "</nProt>")
                + (digVal.isEmpty() ? "" : "<digVal>" + digVal + "</digVal>") + "<cStat>" + cStat + "</cStat><xMotivo>"
                + xMotivo + "</xMotivo></infProt></protNFe>";
    }

    /** The key that checks the signature: the one of the certificate in KeyInfo/X509Data. */
    private static final class PeloCertificado extends KeySelector {
        @Override
        public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) throws KeySelectorException {
            if (ki != null) {
                for (Object o : ki.getContent()) {
                    if (!(o instanceof X509Data)) continue;
                    for (Object x : ((X509Data) o).getContent()) {
                        if (x instanceof X509Certificate) {
                            Key k = ((X509Certificate) x).getPublicKey();
                            return () -> k;
                        }
                    }
                }
            }
            throw new KeySelectorException("sem certificado X509 na assinatura");
        }
    }

    // ---- CadConsultaCadastro4 ----------------------------------------------------------------

    private static Backend.Reply consultar(String envelope, Backend b) throws Exception {
        Element inf = el(ler(envelope).getDocumentElement(), "infCons");
        String uf = txt(inf, "UF"), cpf = txt(inf, "CPF");
        String num = cpf.isEmpty() ? txt(inf, "CNPJ") : cpf;
        String tag = cpf.isEmpty() ? "CNPJ" : "CPF";
        StringBuilder cads = new StringBuilder();
        int n = 0;
        try (Connection c = b.connect(); PreparedStatement ps = c.prepareStatement(
                "SELECT * FROM sefaz_cadastro WHERE UF = ? AND CNPJ = ? ORDER BY IE")) {
            ps.setString(1, uf);
            ps.setString(2, num);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    n++;
                    // indCredNFe and indCredCTe are fixed values here. The public service reports
                    // each taxpayer's own indicators.
                    cads.append("<infCad><IE>").append(esc(rs.getString("IE"))).append("</IE><").append(tag).append('>')
                            .append(num).append("</").append(tag).append("><UF>").append(uf).append("</UF><cSit>")
                            .append(rs.getInt("cSit")).append("</cSit><indCredNFe>1</indCredNFe><indCredCTe>4</indCredCTe><xNome>")
                            .append(esc(rs.getString("xNome"))).append("</xNome><ender>");
                    for (String campo : new String[]{"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "CEP"})
                        cads.append('<').append(campo).append('>').append(esc(rs.getString(campo))).append("</").append(campo).append('>');
                    cads.append("</ender></infCad>");
                }
            }
        }
        String stat = n == 0 ? "<cStat>259</cStat><xMotivo>Rejei\u00e7\u00e3o: CNPJ da consulta n\u00e3o cadastrado como contribuinte na UF</xMotivo>"
                : n == 1 ? "<cStat>111</cStat><xMotivo>Consulta cadastro com uma ocorr\u00eancia</xMotivo>"
                : "<cStat>112</cStat><xMotivo>Consulta cadastro com mais de uma ocorr\u00eancia</xMotivo>";
        return soap("CadConsultaCadastro4", "<retConsCad xmlns=\"" + NFE + "\" versao=\"2.00\"><infCons><verAplic>" + VERAPLIC
                + "</verAplic>" + stat + "<UF>" + esc(uf) + "</UF><" + tag + ">" + esc(num) + "</" + tag + "><dhCons>" + agora()
                + "</dhCons>" + cads + "</infCons></retConsCad>");
    }
}
