/*
 * Groups the app's remote calls: SQL reads, writes and transactions, PDF rendering, links and CEP
 * lookups against the back end chosen by pub.tiposerv, plus signing and sending SEFAZ SOAP
 * messages with the company's A1 certificate. Back-end calls go through Servidor, which clears
 * merro, builds the URL from Base and hands the connection to Chamar. XMLEnviar calls Chamar
 * directly on a TLS connection that presents the certificate. Certificado feeds both XMLAssinar
 * and XMLEnviar, and ConsultarCNPJ chains EnderecosWS, XMLEnviar, Funcoes.XMLparaJSON and Filho.
 * merro is one static field for all calls, so a caller must read it before making another call.
 */
package br.com.midalix.janusvendas;

import android.content.Context;
import android.util.Base64;

import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.EnderecosWS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The only way to the company's back-end server and to the SEFAZ web services. Every call is
 * static and blocking; the last error is left in merro ("" after a successful call).
 */
public final class Api {

    /**
     * Besides errors, APILer stores "VAZIO" here when a query returns no rows, so callers must
     * tell that case apart from a real failure.
     */
    public static String merro = "";

    /**
     * Connect timeout in milliseconds (5 s); read timeout below is 60 s.
     */
    private static final int TEMPOCONEXAO = 5000;
    private static final int TEMPOLEITURA = 60000;
    /**
     * Namespace of the signature elements, used to find SignatureValue, X509Certificate and
     * DigestValue after signing.
     */
    private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    // Endereço do servidor em uso: L - local, R - remoto
    private static String Base() {
        // Only "R" picks the remote address; any other value, null included, picks the local one.
        String s = "R".equals(pub.tiposerv) ? pub.config.servremoto : pub.config.servlocal;
        s = s == null ? "" : s.trim();
        if (!s.contains("://")) s = "http://" + s;
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    // Chamada HTTP: devolve o corpo da resposta ou null com merro
    private static String Chamar(HttpURLConnection con, String metodo, String corpo, String tipo) throws Exception {
        // The finally block disconnects even when writing or reading throws; the exception still
        // reaches the caller.
        try {
            con.setConnectTimeout(TEMPOCONEXAO);
            con.setReadTimeout(TEMPOLEITURA);
            con.setRequestMethod(metodo);
            // With no body (GET) nothing is written and the tipo argument is never used.
            if (corpo != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", tipo);
                byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
                // The length is counted in UTF-8 bytes, not characters, so "ã" counts as 2 and the
                // Content-Length matches what is written.
                con.setFixedLengthStreamingMode(b.length);
                try (OutputStream os = con.getOutputStream()) { os.write(b); }
            }
            int cod = con.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream. That stream can be null, which
            // leaves resp as "".
            InputStream is = cod < 400 ? con.getInputStream() : con.getErrorStream();
            String resp = "";
            if (is != null) {
                try (InputStream i = is) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = i.read(buf)) > 0) bo.write(buf, 0, n);
                    resp = bo.toString("UTF-8");
                }
            }
            // Only 2xx counts as success; any other status returns null with merro set.
            if (cod >= 200 && cod < 300) return resp;
            // Worked cases: 500 with body "falha x" gives "falha x"; 404 with an empty body gives
            // "HTTP 404"; 400 with body "ruim" gives "HTTP 400: ruim". ConsultarCEP depends on the
            // "HTTP 404" prefix.
            merro = resp.trim().isEmpty() ? "HTTP " + cod : (cod == 500 ? resp.trim() : "HTTP " + cod + ": " + resp.trim());
            return null;
        } finally {
            con.disconnect();
        }
    }

    private static String Servidor(String metodo, String caminho, String corpo, String tipo) {
        merro = "";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(Base() + caminho).openConnection();
            // For a GET, tipo is null, so the header becomes "null; charset=utf-8", but Chamar
            // ignores it because the body is null.
            return Chamar(con, metodo, corpo, tipo + "; charset=utf-8");
        } catch (Exception e) {
            // Some exceptions carry no message, so the class name from toString is used instead.
            merro = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        }
    }

    // SELECT: texto de um array JSON; "" com merro = "VAZIO" se não há linhas
    public static String APILer(String sql) {
        String r = Servidor("POST", "/ler", sql, "text/plain");
        // A failed request also returns "", so only merro separates an error from an empty result.
        if (r == null) return "";
        r = r.trim();
        // A blank body or "[]" both count as no rows.
        if (r.isEmpty() || r.equals("[]")) { merro = "VAZIO"; return ""; }
        return r;
    }

    public static boolean APIExec(String sql) {
        // The response body is ignored; only the 2xx status matters.
        return Servidor("POST", "/exec", sql, "text/plain") != null;
    }

    // Todos os comandos numa transação
    public static boolean APITrans(ArrayList<String> sqls) {
        // An empty or null list succeeds without contacting the server.
        if (sqls == null || sqls.isEmpty()) { merro = ""; return true; }
        // Each element goes as a JSON string. An element built by Comando is itself JSON array
        // text and is nested as a string inside this array.
        return Servidor("POST", "/trans", new JSONArray(sqls).toString(), "application/json") != null;
    }

    // Comando com parâmetros para APIExec/APITrans: o servidor liga os valores, na ordem, aos ? do sql
    public static String Comando(String sql, String... valores) {
        // Example: Comando("UPDATE t SET a=? WHERE b=?", "1", "D'AVILA") gives ["UPDATE t SET a=?
        // WHERE b=?","1","D'AVILA"]. The values travel as text, so apostrophes need no SQL
        // escaping.
        JSONArray c = new JSONArray().put(sql);
        for (String v : valores) c.put(v);
        return c.toString();
    }

    // DANFE (modelo 55) em PDF Base64
    public static String NFeImprimir(String xml) {
        // The XML is posted as is; a failure gives "" and leaves the reason in merro.
        String r = Servidor("POST", "/danfe", xml, "application/xml");
        return r == null ? "" : r.trim();
    }

    // DANFCE (modelo 65) em PDF Base64
    public static String NFCeImprimir(String xml) {
        // Posts to the same /danfe endpoint, so the XML content is the only thing that differs
        // between the two models.
        return NFeImprimir(xml);
    }

    // Link para baixar o PDF
    public static String LinkPDF(String id, String pdf) {
        try {
            // The id is URL-encoded so spaces or slashes stay inside one path segment; the PDF
            // text is the request body.
            String r = Servidor("POST", "/pdf/" + URLEncoder.encode(id, "UTF-8"), pdf, "text/plain");
            return r == null ? "" : r.trim();
        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

    // Endereço pelo CEP: {Logr, Bairro, Cidade, UF, CodMun}
    public static JSONObject ConsultarCEP(String cep) {
        try {
            // Non-digits are dropped, so "01310-100" is looked up as "01310100".
            String c = cep == null ? "" : cep.replaceAll("\\D", "");
            if (c.isEmpty()) { merro = "CEP n\u00e3o informado"; return null; }
            String r = Servidor("GET", "/cep/" + c, null, null);
            if (r == null) {
                // Only a 404 is turned into a user message; other failures keep Chamar's HTTP
                // text.
                if (merro.startsWith("HTTP 404")) merro = "CEP n\u00e3o encontrado";
                return null;
            }
            // A body that is not a JSON object throws and ends in the catch with null.
            return new JSONObject(r);
        } catch (Exception e) {
            merro = e.getMessage();
            return null;
        }
    }

    // Certificado A1 da empresa em uso (Base64 PKCS#12) e sua senha
    private static KeyStore Certificado(Context ctx, char[][] senha) throws Exception {
        // senha is a one-slot output array: the password read here comes back in senha[0] for
        // getKey or KeyManagerFactory.init.
        EmpresaClasse emp = new EmpresaClasse();
        // Reads the company row of the branch in pub.config.filial; id stays -1 when there is no
        // row.
        emp.ler(ctx, pub.config.filial);
        if (emp.id == -1) throw new Exception("Empresa n\u00e3o encontrada");
        if (emp.certificado == null || emp.certificado.isEmpty()) throw new Exception("Certificado n\u00e3o cadastrado");
        // A null password is tried as an empty one; a wrong password makes load throw.
        senha[0] = emp.senhacert == null ? new char[0] : emp.senhacert.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Base64.decode(emp.certificado, Base64.DEFAULT)), senha[0]);
        return ks;
    }

    // Assina (XML-DSig envelopada) o elemento tag de Id = id; a assinatura fica logo após ele
    public static String XMLAssinar(Context ctx, String xml, String tag, String id) {
        merro = "";
        try {
            char[][] senha = new char[1][];
            KeyStore ks = Certificado(ctx, senha);
            String alias = null;
            for (Enumeration<String> en = ks.aliases(); en.hasMoreElements(); ) {
                String a = en.nextElement();
                // The first alias holding a key entry is used; certificate-only aliases are
                // skipped.
                if (ks.isKeyEntry(a)) { alias = a; break; }
            }
            if (alias == null) throw new Exception("Certificado sem chave privada");
            PrivateKey chave = (PrivateKey) ks.getKey(alias, senha[0]);
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS("*", tag) to match the
            // local name whatever the prefix.
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            Element el = null;
            NodeList nl = doc.getElementsByTagNameNS("*", tag);
            // Stops at the first element of that name whose Id equals id.
            for (int i = 0; i < nl.getLength() && el == null; i++)
                if (id.equals(((Element) nl.item(i)).getAttribute("Id"))) el = (Element) nl.item(i);
            if (el == null) throw new Exception("Elemento " + tag + " Id=" + id + " n\u00e3o encontrado");
            // Declares Id as an ID attribute so the "#id" reference can be resolved during
            // signing; without it the reference cannot be found.
            el.setIdAttributeNS(null, "Id", true);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            // The reference digests the element with SHA-1, after the enveloped transform and
            // inclusive canonicalization, in that order.
            Reference ref = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA1, null),
                    Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                            fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)),
                    null, null);
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null),
                    Collections.singletonList(ref));
            KeyInfoFactory kif = fac.getKeyInfoFactory();
            // KeyInfo carries the certificate itself, so the receiver can check the signature
            // without any other data.
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));

            // The Signature is inserted just before el's next sibling, or appended to the parent
            // when el is last. For example, <NFe><infNFe Id="x"/></NFe> becomes <NFe><infNFe
            // Id="x"/><Signature/></NFe>.
            DOMSignContext dsc = el.getNextSibling() == null ? new DOMSignContext(chave, el.getParentNode())
                    : new DOMSignContext(chave, el.getParentNode(), el.getNextSibling());
            fac.newXMLSignature(si, ki).sign(dsc);

            // Sem quebras de linha nos valores Base64
            for (String t : new String[]{"SignatureValue", "X509Certificate", "DigestValue"}) {
                // Runs after sign because the values only exist then. All whitespace is removed,
                // so a wrapped value such as "AB\nCD" becomes "ABCD".
                NodeList vs = doc.getElementsByTagNameNS(DSIG, t);
                for (int i = 0; i < vs.getLength(); i++)
                    vs.item(i).setTextContent(vs.item(i).getTextContent().replaceAll("\\s", ""));
            }

            Transformer tr = TransformerFactory.newInstance().newTransformer();
            // The serializer writes no declaration; the input's own declaration is added back
            // below.
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tr.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter sw = new StringWriter();
            tr.transform(new DOMSource(doc), new StreamResult(sw));

            String dec = "";
            String ini = xml.trim();
            // The declaration is copied exactly as it appears in the input, up to the first "?>".
            // Input without one gets none.
            if (ini.startsWith("<?xml")) dec = ini.substring(0, ini.indexOf("?>") + 2);
            return dec + sw.toString();
        } catch (Exception e) {
            merro = e.getMessage() == null ? e.toString() : e.getMessage();
            return "";
        }
    }

    // Envia um envelope SOAP 1.2; https com autenticação pelo certificado da empresa
    public static String XMLEnviar(Context ctx, String url, String envelope, String action) {
        merro = "";
        try {
            // A non-HTTP scheme would fail this cast and end in the catch.
            HttpURLConnection con = (HttpURLConnection) new URL(url.trim()).openConnection();
            // The company certificate is loaded only for https; a plain http URL skips it
            // entirely.
            if (con instanceof HttpsURLConnection) {
                char[][] senha = new char[1][];
                KeyStore ks = Certificado(ctx, senha);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, senha[0]);
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null trust managers mean the platform's default trust store checks the server,
                // while the key managers present the company certificate.
                sc.init(kmf.getKeyManagers(), null, null);
                ((HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
            }
            // In SOAP 1.2 the action travels as a parameter of Content-Type rather than in a
            // separate header.
            String r = Chamar(con, "POST", envelope,
                    "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
            return r == null ? "" : r;
        } catch (Exception e) {
            merro = e.getMessage() == null ? e.toString() : e.getMessage();
            return "";
        }
    }

    // Filho de um objeto JSON pelo nome local (ignora o prefixo, ex. env:Body ou soap:Body)
    private static JSONObject Filho(JSONObject o, String nome) {
        // Null in gives null out, so the chained calls in ConsultarCNPJ collapse to null at the
        // first missing level.
        if (o == null) return null;
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            // The first key that equals nome or ends with ":" + nome wins: "soap:Body" matches
            // "Body", "xBody" does not. A match whose value is not an object gives null.
            if (k.equals(nome) || k.endsWith(":" + nome)) return o.optJSONObject(k);
        }
        return null;
    }

    // Consulta o cadastro de contribuintes da SEFAZ (consultaCadastro)
    public static JSONObject ConsultarCNPJ(Context ctx, String cnpj, String uf) {
        merro = "";
        try {
            String doc = cnpj.replaceAll("\\D", "");
            uf = uf.trim().toUpperCase();
            // Looks up the model 55 ConsultaCadastro address for the UF, with environment "2" for
            // homologation and "1" otherwise.
            String url = new EnderecosWS().ler(ctx, 55, uf, "ConsultaCadastro", pub.config.homologacao ? "2" : "1");
            if (url == null || url.isEmpty()) { merro = "Endere\u00e7o da consulta de cadastro n\u00e3o encontrado para " + uf; return null; }

            // The envelope is built by concatenation: 11 digits go as CPF and any other length as
            // CNPJ, so "123.456.789-09" becomes <CPF>12345678909</CPF>.
            String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap12:Body><nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4\">"
                    + "<ConsCad versao=\"2.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infCons><xServ>CONS-CAD</xServ>"
                    + "<UF>" + uf + "</UF>" + (doc.length() == 11 ? "<CPF>" + doc + "</CPF>" : "<CNPJ>" + doc + "</CNPJ>")
                    + "</infCons></ConsCad></nfeDadosMsg></soap12:Body></soap12:Envelope>";

            String resp = XMLEnviar(ctx, url, env, "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro");
            // merro can still be empty here when SEFAZ answered 2xx with an empty body.
            if (resp.isEmpty()) { if (merro.isEmpty()) merro = "Sem resposta da SEFAZ"; return null; }

            String js = Funcoes.XMLparaJSON(resp);
            if (js == null || js.isEmpty()) { merro = "Resposta da SEFAZ inv\u00e1lida"; return null; }
            JSONObject dados = new JSONObject(js);
            // Walks Envelope, Body, nfeResultMsg, retConsCad, infCons, ignoring prefixes at each
            // level.
            JSONObject infcons = Filho(Filho(Filho(Filho(Filho(dados, "Envelope"), "Body"), "nfeResultMsg"), "retConsCad"), "infCons");
            if (infcons == null) { merro = "Resposta da SEFAZ sem infCons"; return null; }

            Object cad = infcons.opt("infCad");
            if (cad == null) {
                // Without infCad, the status and reason from SEFAZ become the message, for example
                // "cStat - xMotivo".
                merro = infcons.optString("cStat") + " - " + infcons.optString("xMotivo");
                return null;
            }
            // A single infCad object is wrapped in an array, so callers always iterate an array.
            // The whole dados tree is returned, changed in place, not only infCons.
            if (!(cad instanceof JSONArray)) infcons.put("infCad", new JSONArray().put(cad));
            return dados;
        } catch (Exception e) {
            merro = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        }
    }
}
