/*
 * Part of the STAND-IN for the company's back-end server: POST /danfe (Api.NFeImprimir and
 * Api.NFCeImprimir). The body is the authorised note (nfeProc: NFe + protNFe); the answer is the
 * Base64 PDF of its DANFE (model 55, A4) or DANFCE (model 65, 80 mm roll, with the QR code of
 * infNFeSupl/qrCode), model read from ide/mod. The PDF is made by Apache PDFBox, the QR code and
 * the Code 128 bars of the access key by ZXing; both are drawn as vector boxes.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the posted nfeProc with a namespace-aware DOM, rejecting any method other than POST and
 * any body that lacks infNFe or infProt. Folha then draws either the roll layout (mod 65) or the
 * A4 layout (any other mod, empty included) into a PDFBox document, which is returned as Base64.
 * Element lookups go through el and txt, which match by local name in any namespace and take the
 * first match in document order; txt turns a missing element into an empty string. Folha keeps one
 * open content stream and a y cursor that each drawing call moves down. pagina closes the previous
 * stream before it starts a page, and each layout closes the last stream itself.
 */
final class Danfe {

    private static final PDType1Font FONTE = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final PDType1Font NEGRITO = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private static final Map<String, String> PAGTOS = Map.of("01", "Dinheiro", "02", "Cheque", "03", "Cart\u00e3o de Cr\u00e9dito",
            "04", "Cart\u00e3o de D\u00e9bito", "05", "Cr\u00e9dito Loja", "15", "Boleto Banc\u00e1rio", "17", "PIX", "99", "Outros");

    private Danfe() {
    }

    static Backend.Reply danfe(Backend.Request r, Backend b) throws Exception {
        if (!"POST".equalsIgnoreCase(r.method)) throw new IllegalArgumentException("method " + r.method + " not allowed on /danfe");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document x = f.newDocumentBuilder().parse(new InputSource(new StringReader(r.text())));
        Element raiz = x.getDocumentElement();
        if (el(raiz, "infNFe") == null || el(raiz, "infProt") == null)
            throw new IllegalArgumentException("DANFE: o XML n\u00e3o \u00e9 uma nota autorizada (nfeProc)");
        try (PDDocument pdf = new PDDocument()) {
            if ("65".equals(txt(el(raiz, "ide"), "mod"))) new Folha(pdf, raiz).danfce();
            else new Folha(pdf, raiz).danfe();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            pdf.save(bo);
            return Backend.Reply.ok(Base64.getEncoder().encodeToString(bo.toByteArray()));
        }
    }

    static Element el(Element pai, String nome) {
        NodeList nl = pai == null ? null : pai.getElementsByTagNameNS("*", nome);
        return nl == null || nl.getLength() == 0 ? null : (Element) nl.item(0);
    }

    static String txt(Element pai, String nome) {
        Element e = el(pai, nome);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The 44 digits in groups of four. */
    static String grupos(String chave) {
        return chave.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    /** Pages of one note being drawn, top to bottom. */
    private static final class Folha {
        final PDDocument pdf;
        final Element nota, ide, emit, dest, tot, prot;
        PDPageContentStream cs;
        float larg, y, m;

        Folha(PDDocument pdf, Element raiz) {
            this.pdf = pdf;
            nota = raiz;
            ide = el(raiz, "ide");
            emit = el(raiz, "emit");
            dest = el(raiz, "dest");
            tot = el(raiz, "ICMSTot");
            prot = el(raiz, "infProt");
        }

        void pagina(PDRectangle tam, float margem) throws IOException {
            if (cs != null) cs.close();
            PDPage p = new PDPage(tam);
            pdf.addPage(p);
            cs = new PDPageContentStream(pdf, p);
            larg = tam.getWidth();
            m = margem;
            y = tam.getHeight() - margem;
        }

        void texto(String s, float x, float yy, PDType1Font fonte, float tam) throws IOException {
            cs.beginText();
            cs.setFont(fonte, tam);
            cs.newLineAtOffset(x, yy);
            cs.showText(s.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));   // WinAnsi (Latin-1) only
            cs.endText();
        }

        float largura(String s, PDType1Font fonte, float tam) throws IOException {
            return fonte.getStringWidth(s.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?")) / 1000 * tam;
        }

        /** Lines at the left margin (or centred), moving down, the text broken to the page width. */
        void linha(String s, PDType1Font fonte, float tam, boolean centro) throws IOException {
            String resto = s;
            do {
                int n = resto.length();
                while (n > 1 && largura(resto.substring(0, n), fonte, tam) > larg - 2 * m)
                    n = resto.lastIndexOf(' ', n - 1) > 0 ? resto.lastIndexOf(' ', n - 1) : n - 1;
                y -= tam + 2;
                String s1 = resto.substring(0, n);
                texto(s1, centro ? Math.max(m, (larg - largura(s1, fonte, tam)) / 2) : m, y, fonte, tam);
                resto = resto.substring(n).trim();
            } while (!resto.isEmpty());
        }

        /** A titled box of label/value cells, each w wide. */
        void quadro(String titulo, float h, String[][] celulas, float[] w) throws IOException {
            y -= 12;
            texto(titulo, m, y + 2, NEGRITO, 7);
            float x = m;
            y -= h;
            for (int i = 0; i < celulas.length; i++) {
                cs.addRect(x, y, w[i], h);
                texto(celulas[i][0], x + 2, y + h - 7, FONTE, 5.5f);
                texto(celulas[i][1], x + 2, y + 3, FONTE, 8);
                x += w[i];
            }
            cs.stroke();
        }

        void matriz(BitMatrix b, float x, float yTopo, float modulo, float altura) throws IOException {
            for (int i = 0; i < b.getWidth(); i++)
                for (int j = 0; j < b.getHeight(); j++)
                    if (b.get(i, j)) cs.addRect(x + i * modulo, yTopo - (j + 1) * (altura > 0 ? altura : modulo), modulo, altura > 0 ? altura : modulo);
            cs.fill();
        }

        String endereco(Element e) {
            String s = txt(e, "xLgr") + ", " + txt(e, "nro");
            return txt(e, "xCpl").isEmpty() ? s : s + " - " + txt(e, "xCpl");
        }

        String doc(Element e) {
            return txt(e, "CNPJ").isEmpty() ? txt(e, "CPF") : txt(e, "CNPJ");
        }

        // ---- model 55: A4 ---------------------------------------------------------------------
        void danfe() throws IOException {
            pagina(PDRectangle.A4, 20);
            float w = larg - 2 * m;
            String chave = txt(prot, "chNFe");
            String numero = String.format("%09d", Long.parseLong(txt(ide, "nNF"))).replaceAll("(\\d{3})(?=\\d)", "$1.");

            // header: issuer | DANFE | key
            float h = 110, yb = y - h;
            cs.addRect(m, yb, w * 0.4f, h);
            cs.addRect(m + w * 0.4f, yb, w * 0.18f, h);
            cs.addRect(m + w * 0.58f, yb, w * 0.42f, h);
            cs.stroke();
            Element ender = el(emit, "enderEmit");
            texto(txt(emit, "xNome"), m + 4, y - 20, NEGRITO, 9);
            texto(endereco(ender), m + 4, y - 36, FONTE, 7);
            texto(txt(ender, "xBairro") + " - " + txt(ender, "CEP"), m + 4, y - 46, FONTE, 7);
            texto(txt(ender, "xMun") + " - " + txt(ender, "UF") + "  Fone: " + txt(ender, "fone"), m + 4, y - 56, FONTE, 7);
            float xd = m + w * 0.4f + 4;
            texto("DANFE", xd, y - 18, NEGRITO, 12);
            texto("Documento Auxiliar da", xd, y - 30, FONTE, 6);
            texto("Nota Fiscal Eletr\u00f4nica", xd, y - 38, FONTE, 6);
            texto("0 - Entrada  1 - Sa\u00edda:  " + txt(ide, "tpNF"), xd, y - 52, FONTE, 6.5f);
            texto("N\u00ba " + numero, xd, y - 70, NEGRITO, 8);
            texto("S\u00e9rie " + txt(ide, "serie") + "   Folha 1", xd, y - 82, FONTE, 7);
            float xc = m + w * 0.58f + 6;
            BitMatrix barras = new Code128Writer().encode(chave, BarcodeFormat.CODE_128, 0, 0);
            matriz(barras, xc, y - 6, (w * 0.42f - 12) / barras.getWidth(), 30);
            texto("CHAVE DE ACESSO", xc, y - 48, FONTE, 5.5f);
            texto(grupos(chave), xc, y - 58, NEGRITO, 7.5f);
            texto("Consulta de autenticidade no portal nacional da NF-e", xc, y - 72, FONTE, 6);
            texto("www.nfe.fazenda.gov.br/portal ou no site da Sefaz Autorizadora", xc, y - 80, FONTE, 6);
            y = yb;

            quadro("", 20, new String[][]{{"NATUREZA DA OPERA\u00c7\u00c3O", txt(ide, "natOp")},
                    {"PROTOCOLO DE AUTORIZA\u00c7\u00c3O DE USO", txt(prot, "nProt") + " - " + txt(prot, "dhRecbto")}}, new float[]{w * 0.55f, w * 0.45f});
            quadro("", 20, new String[][]{{"INSCRI\u00c7\u00c3O ESTADUAL", txt(emit, "IE")}, {"INSC. ESTADUAL DO SUBST. TRIB.", txt(emit, "IEST")},
                    {"CNPJ / CPF", doc(emit)}}, new float[]{w / 3, w / 3, w / 3});

            Element ed = el(dest, "enderDest");
            quadro("DESTINAT\u00c1RIO / REMETENTE", 20, new String[][]{{"NOME / RAZ\u00c3O SOCIAL", txt(dest, "xNome")},
                    {"CNPJ / CPF", doc(dest)}, {"DATA DA EMISS\u00c3O", txt(ide, "dhEmi").replaceAll("T.*", "")}}, new float[]{w * 0.6f, w * 0.25f, w * 0.15f});
            y += 12;
            quadro("", 20, new String[][]{{"ENDERE\u00c7O", ed == null ? "" : endereco(ed)}, {"BAIRRO / DISTRITO", txt(ed, "xBairro")},
                    {"CEP", txt(ed, "CEP")}}, new float[]{w * 0.5f, w * 0.3f, w * 0.2f});
            y += 12;
            quadro("", 20, new String[][]{{"MUNIC\u00cdPIO", txt(ed, "xMun")}, {"UF", txt(ed, "UF")}, {"INSCRI\u00c7\u00c3O ESTADUAL", txt(dest, "IE")}},
                    new float[]{w * 0.5f, w * 0.1f, w * 0.4f});

            String[] campos = {"vBC", "vICMS", "vBCST", "vST", "vProd", "vFrete", "vSeg", "vDesc", "vOutro", "vIPI", "vPIS", "vCOFINS", "vNF"};
            String[] nomes = {"BASE DE C\u00c1LC. DO ICMS", "VALOR DO ICMS", "BASE C\u00c1LC. ICMS S.T.", "VALOR DO ICMS SUBST.", "V. TOTAL PRODUTOS",
                    "VALOR DO FRETE", "VALOR DO SEGURO", "DESCONTO", "OUTRAS DESPESAS", "VALOR DO IPI", "VALOR DO PIS", "VALOR DA COFINS", "V. TOTAL DA NOTA"};
            String[][] c1 = new String[7][], c2 = new String[6][];
            for (int i = 0; i < campos.length; i++) (i < 7 ? c1 : c2)[i < 7 ? i : i - 7] = new String[]{nomes[i], txt(tot, campos[i])};
            quadro("C\u00c1LCULO DO IMPOSTO", 20, c1, fatias(w, 7));
            y += 12;
            quadro("", 20, c2, fatias(w, 6));

            NodeList dups = nota.getElementsByTagNameNS("*", "dup");
            if (dups.getLength() > 0) {
                y -= 4;
                linha("FATURA / DUPLICATAS", NEGRITO, 7, false);
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < dups.getLength(); k++) {
                    Element d = (Element) dups.item(k);
                    sb.append(txt(d, "nDup")).append("  ").append(txt(d, "dVenc")).append("  ").append(txt(d, "vDup")).append("      ");
                }
                linha(sb.toString().trim(), FONTE, 7, false);
            }

            // items
            float[] cols = {45, 170, 42, 28, 22, 40, 45, 45, 43, 35, 40};
            String[] cab = {"C\u00d3DIGO", "DESCRI\u00c7\u00c3O DO PRODUTO / SERVI\u00c7O", "NCM/SH", "CFOP", "UN", "QUANT.", "VALOR UNIT.", "VALOR TOTAL",
                    "B.C\u00c1LC.ICMS", "VALOR ICMS", "AL\u00cdQ. ICMS"};
            y -= 12;
            texto("DADOS DO PRODUTO / SERVI\u00c7O", m, y + 2, NEGRITO, 7);
            y -= 12;
            cs.addRect(m, y, w, 12);
            cs.stroke();
            float x = m + 2;
            for (int i = 0; i < cab.length; i++) {
                texto(cab[i], x, y + 4, NEGRITO, 5);
                x += cols[i];
            }
            NodeList dets = nota.getElementsByTagNameNS("*", "det");
            for (int k = 0; k < dets.getLength(); k++) {
                Element d = (Element) dets.item(k);
                Element icms = el(d, "ICMS");
                String[] v = {txt(d, "cProd"), txt(d, "xProd"), txt(d, "NCM"), txt(d, "CFOP"), txt(d, "uCom"), txt(d, "qCom"),
                        txt(d, "vUnCom"), txt(d, "vProd"), txt(icms, "vBC"), txt(icms, "vICMS"), txt(icms, "pICMS")};
                if (y < m + 80) {
                    pagina(PDRectangle.A4, 20);
                    linha("DANFE - NF-e n\u00ba " + numero + " - continua\u00e7\u00e3o", NEGRITO, 8, false);
                }
                y -= 11;
                x = m + 2;
                for (int i = 0; i < v.length; i++) {
                    String s = v[i];
                    while (s.length() > 1 && FONTE.getStringWidth(s) / 1000 * 6.5f > cols[i] - 3) s = s.substring(0, s.length() - 1);
                    texto(s, x, y + 3, FONTE, 6.5f);
                    x += cols[i];
                }
            }
            y -= 12;
            linha("DADOS ADICIONAIS", NEGRITO, 7, false);
            linha(txt(nota, "infCpl"), FONTE, 7, false);
            if ("2".equals(txt(ide, "tpAmb"))) linha("EMITIDA EM AMBIENTE DE HOMOLOGA\u00c7\u00c3O - SEM VALOR FISCAL", NEGRITO, 9, false);
            cs.close();
        }

        static float[] fatias(float w, int n) {
            float[] f = new float[n];
            java.util.Arrays.fill(f, w / n);
            return f;
        }

        // ---- model 65: 80 mm roll -----------------------------------------------------------------
        void danfce() throws IOException {
            NodeList dets = nota.getElementsByTagNameNS("*", "det");
            NodeList pags = nota.getElementsByTagNameNS("*", "detPag");
            float alto = 500 + 30 * dets.getLength() + 10 * pags.getLength();
            pagina(new PDRectangle(226, alto), 8);
            Element ender = el(emit, "enderEmit");
            linha(txt(emit, "xNome"), NEGRITO, 8, true);
            linha("CNPJ: " + doc(emit) + "  IE: " + txt(emit, "IE"), FONTE, 6.5f, true);
            linha(endereco(ender) + " - " + txt(ender, "xBairro"), FONTE, 6.5f, true);
            linha(txt(ender, "xMun") + " - " + txt(ender, "UF"), FONTE, 6.5f, true);
            linha("DANFE NFC-e - Documento Auxiliar da Nota Fiscal", NEGRITO, 6.5f, true);
            linha("de Consumidor Eletr\u00f4nica", NEGRITO, 6.5f, true);
            y -= 4;
            linha("C\u00d3DIGO  DESCRI\u00c7\u00c3O  QTDE  UN  VL.UNIT  VL.TOTAL", NEGRITO, 6, false);
            for (int k = 0; k < dets.getLength(); k++) {
                Element d = (Element) dets.item(k);
                linha(txt(d, "cProd") + " " + txt(d, "xProd"), FONTE, 6.5f, false);
                linha("      " + txt(d, "qCom") + " " + txt(d, "uCom") + " x " + txt(d, "vUnCom") + " = " + txt(d, "vProd"), FONTE, 6.5f, false);
            }
            y -= 4;
            linha("Qtde. total de itens: " + dets.getLength(), FONTE, 7, false);
            linha("Valor total R$ " + txt(tot, "vProd"), FONTE, 7, false);
            linha("Descontos R$ " + txt(tot, "vDesc"), FONTE, 7, false);
            linha("Valor a Pagar R$ " + txt(tot, "vNF"), NEGRITO, 8, false);
            linha("FORMA PAGAMENTO / VALOR PAGO R$", NEGRITO, 6.5f, false);
            for (int k = 0; k < pags.getLength(); k++) {
                Element p = (Element) pags.item(k);
                linha(PAGTOS.getOrDefault(txt(p, "tPag"), txt(p, "tPag")) + "  " + txt(p, "vPag"), FONTE, 6.5f, false);
            }
            y -= 4;
            linha("Consulte pela Chave de Acesso em", NEGRITO, 6.5f, true);
            linha(txt(nota, "urlChave"), FONTE, 6, true);
            linha(grupos(txt(prot, "chNFe")), FONTE, 6.5f, true);
            linha(dest == null ? "CONSUMIDOR N\u00c3O IDENTIFICADO" : "CONSUMIDOR - CPF/CNPJ: " + doc(dest) + " " + txt(dest, "xNome"), FONTE, 6, true);
            linha("NFC-e n\u00ba " + txt(ide, "nNF") + "  S\u00e9rie " + txt(ide, "serie") + "  " + txt(ide, "dhEmi"), NEGRITO, 6.5f, true);
            linha("Protocolo de autoriza\u00e7\u00e3o: " + txt(prot, "nProt"), FONTE, 6.5f, true);
            linha("Data de autoriza\u00e7\u00e3o: " + txt(prot, "dhRecbto"), FONTE, 6.5f, true);
            try {
                BitMatrix qr = new QRCodeWriter().encode(txt(nota, "qrCode"), BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 4));
                float mod = 140f / qr.getWidth();
                matriz(qr, (larg - 140) / 2, y - 4, mod, 0);
                y -= 148;
            } catch (com.google.zxing.WriterException e) {
                throw new IOException("QR Code: " + e.getMessage(), e);
            }
            if ("2".equals(txt(ide, "tpAmb"))) {
                linha("EMITIDA EM AMBIENTE DE HOMOLOGA\u00c7\u00c3O", NEGRITO, 7, true);
                linha("SEM VALOR FISCAL", NEGRITO, 7, true);
            }
            cs.close();
            pdf.getPage(0).setMediaBox(new PDRectangle(0, y - m, larg, alto - y + m));   // the roll ends below the text
        }
    }
}
