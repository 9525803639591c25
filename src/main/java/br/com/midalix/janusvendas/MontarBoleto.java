/*
 * Renders a Brazilian bank payment slip (boleto) as an Android bitmap from data kept in public
 * static fields. Inicializar overwrites those fields with the caller's values, builds both
 * beneficiary lines from pub.emp and fills the list of late-payment messages. Desenho then draws
 * the form, the fields, the messages and an ITF barcode, and returns the picture rotated to
 * portrait. Call Inicializar before Desenho, because Desenho needs mensagens to be non-null.
 * Failures are not thrown: the exception message is stored in cerro.
 */
package br.com.midalix.janusvendas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

public final class MontarBoleto {
    /**
     * Sample values that Desenho prints if it runs without Inicializar having replaced them; valor
     * is drawn as the document amount, and mora and juros decide which penalty messages are added.
     */
    public static double valor=39.0, juros, mora=0.08;
    public static String agcta="001/283569", nossono="09/00000000008-9", nodocto="1234567890";
    public static String beneficiario1="Empresa Beneficiado - CNPJ: 99.999.999/9999-99";
    public static String beneficiario2="Rua do Sobe Desce, 145 - Centro - Dourados - MS - 79812200";
    public static String emissao="25/06/2025", vencimento="25/07/2025", processamento="26/06/2025";
    /**
     * Digit string encoded as an ITF barcode in Desenho. ITF accepts only an even count of digits,
     * so any other content makes the encode step throw and leaves the slip without a barcode.
     */
    public static String cobbarras="077090387029000000000108010960808780040000003900";
    public static String digitavel="07790.38702 90000.000001 08010.960808 7 80040000003900";
    public static String codigobco="077", nomebco="BANCO INTER";
    public static String localpgto="Pagavel em qqer banco até o vencimento";
    public static String pgnome="Fulano de Tal";
    public static String pgdocto="CPF 999.999.999-99";
    public static String pgendereco1="Rua do Sobe e Desce, 789 - Centro";
    public static String pgendereco2="Dourados - MS - CEP 79812200";
    /**
     * Instruction lines printed in the instructions area. The list is null until Inicializar
     * creates it.
     */
    public static ArrayList<String> mensagens;
    /**
     * Receives the message of the exception caught in Desenho, either from the barcode step or
     * from the whole drawing.
     */
    public  static String cerro = "";
    private static Paint tinta;

    /**
     * Copies every argument into the static fields, so each call replaces the previous slip
     * completely and the class holds only one slip at a time.
     */
    public static void Inicializar(String CodBanco, String NomeBanco, String CodBarras, String CodDigitavel, String AgCta, String NossoNumero, String NroDocumento,
                            String DataEmissao, String DataVenc, double Valor,  double Mora, double Juros, String PagNome, String PagDocumento, String PagEndereco1, String PagEndereco2){
        // Zera a estrutura e inicializa com dados da empresa emitente
        codigobco=CodBanco; nomebco=NomeBanco; cobbarras=CodBarras; digitavel=CodDigitavel; agcta=AgCta; nossono=NossoNumero; nodocto=NroDocumento;
        emissao=DataEmissao; vencimento=DataVenc; valor=Valor; mora=Mora; juros=Juros; pgnome=PagNome; pgdocto=PagDocumento;
        // The payment place text is rebuilt from the bank name, replacing the default text.
        pgendereco1=PagEndereco1; pgendereco2=PagEndereco2; localpgto="Pagavel preferencialmente nas agencias do " + nomebco;
        mensagens = new ArrayList<>();
        // Both beneficiary lines come from the issuing company in pub.emp, not from the arguments.
        // Each part is trimmed and joined with " - " separators.
        beneficiario1 = pub.emp.nome.trim() + " - CNPJ: " + Funcoes.FormataCNPJCPF(pub.emp.cnpj);
        beneficiario2 = pub.emp.logradouro.trim() + ", " + pub.emp.numero.trim() + " - " + pub.emp.bairro.trim() + " - " + pub.emp.cidade.trim() + " - " + pub.emp.uf.trim() + " - " + pub.emp.cep.trim();
        // A message is added only for positive values, so a zero or negative mora adds nothing.
        // For example, mora 0.08 yields a daily charge text formatted with the pattern ###,##0.00.
        if (MontarBoleto.mora > 0) {
            String auxi = "Cobrar R$ " + Funcoes.Formata(MontarBoleto.mora,"###,##0.00") +" por dia de atraso.";
            mensagens.add(auxi);
        }
        // juros is printed as a one-time fine, not as a daily rate.
        if (MontarBoleto.juros > 0) {
            String auxi = "Cobrar R$ " + Funcoes.Formata(MontarBoleto.juros,"###,##0.00") +" de multa por atraso.";
            mensagens.add(auxi);
        }
    }

    /**
     * Draws on a fixed 1800x600 canvas with hard-coded pixel coordinates. It returns the rotated
     * bitmap, or null if any step outside the barcode block throws.
     */
    public static Bitmap Desenho(){
        //  Cria o Bitmap com as dimensoes esperadas
        try {
            // ARGB_8888 uses 4 bytes per pixel, so this landscape canvas takes about 4.3 MB before
            // it is rotated.
            Bitmap bitmap = Bitmap.createBitmap(1800, 600, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Cor de fundo
            canvas.drawColor(Color.WHITE);
            // Configuração de linha
            Paint paintLinha = new Paint();
            paintLinha.setColor(Color.BLACK);
            paintLinha.setStyle(Paint.Style.STROKE);
            paintLinha.setStrokeWidth(2);
            // Set up the same way as paintLinha. It is used only for the long left-hand divider.
            Paint paintLinha2 = new Paint();
            paintLinha2.setColor(Color.BLACK);
            paintLinha2.setStyle(Paint.Style.STROKE);
            paintLinha2.setStrokeWidth(2);
            // Configuração de nomes
            Paint paintNom = new Paint();
            paintNom.setColor(Color.BLACK);
            paintNom.setStyle(Paint.Style.FILL);
            // paintNom is shared by every drawText call, so each setTextSize below applies to all
            // later text until the next change. The labels use 18.
            paintNom.setTextSize(18);
            paintNom.setTypeface(Typeface.DEFAULT_BOLD);

            // Linhas verticais principais
            canvas.drawLine(352,35,352,582,paintLinha2); // Vertical mais a esquerda

            // Tabela de Parcela/Vencimento
            canvas.drawLine(709,42,709,117,paintLinha); // Vertical
            canvas.drawLine(838,42,838,117,paintLinha); // Vertical
            canvas.drawLine(181,113,181,221,paintLinha); // Vertical
            canvas.drawText("Parcela",36,122,paintNom);
            canvas.drawText("Vencimento",202,122,paintNom);

            canvas.drawLine(358,153,1753,153,paintLinha); // Horizontal
            canvas.drawText("Local de Pagamento",361,130,paintNom);
            canvas.drawLine(36,169,348,169,paintLinha); // Horizontal
            canvas.drawLine(36,198,1753,198,paintLinha); // Horizontal
            canvas.drawText("Ag./Cod.Ben.",36,196,paintNom);

            canvas.drawText("Beneficiario",361,167,paintNom);
            canvas.drawLine(36,221,348,221,paintLinha); // Horizontal
            canvas.drawText("Esp. R$",36,219,paintNom);
            canvas.drawLine(36,256,1753,256,paintLinha); // Horizontal
            canvas.drawText("(=)Valor do Doc.",36,254,paintNom);
            canvas.drawLine(36,287,1753,287,paintLinha); // Horizontal
            canvas.drawText("(-)Desc./Abat.",36,285,paintNom);

            canvas.drawLine(606,198,606,287,paintLinha); // Vertical
            canvas.drawLine(729,256,729,287,paintLinha); // Vertical
            canvas.drawLine(852,198,852,287,paintLinha); // Vertical
            canvas.drawLine(997,198,997,256,paintLinha); // Vertical
            canvas.drawLine(1141,198,1141,287,paintLinha); // Vertical
            // This divider separates the main form from the right-hand value column, whose labels
            // start at x 1413.
            canvas.drawLine(1403,125,1403,504,paintLinha); // Vertical mais a direita

            // Tabela de Vencimento/Ag.Cod.Benef./Nosso Num./Valor Documento
            canvas.drawText("Vencimento",1413,138,paintNom);
            canvas.drawText("Ag./Cod.Benef.",1413,184,paintNom);
            canvas.drawText("Nosso Num.",1413,218,paintNom);
            canvas.drawText("(=)Vlr Documento",1413,275,paintNom);

            canvas.drawLine(36,317,348,317,paintLinha); // Horizontal
            canvas.drawText("(+)Mora/Multa",36,315,paintNom);
            canvas.drawLine(36,348,348,348,paintLinha); // Horizontal
            canvas.drawText("(=)Valor Cobrado)",36,346,paintNom);
            canvas.drawLine(36,382,348,382,paintLinha); // Horizontal
            canvas.drawText("Num.Doc;",36,380,paintNom);
            canvas.drawLine(352,409,1753,409,paintLinha); // Horizontal
            canvas.drawLine(36,436,352,436,paintLinha); // Horizontal
            canvas.drawText("Nosso Num.",36,407,paintNom);

            canvas.drawLine(1413,321,1753,321,paintLinha); // Horizontal
            canvas.drawText("(-)Desc./Abat.",1413,310,paintNom);
            canvas.drawLine(1413,352,1753,352,paintLinha); // Horizontal
            canvas.drawText("(-)Outras Deducoes",1413,344,paintNom);
            canvas.drawLine(1413,383,1753,383,paintLinha); // Horizontal
            canvas.drawText("(+)Mora/Multa/Juros",1413,373,paintNom);
            canvas.drawLine(1413,446,1753,446,paintLinha); // Horizontal
            canvas.drawText("(-)Outros Acresc.",1413,405,paintNom);
            canvas.drawText("(=)Valor Cobrado",1413,436,paintNom);

            canvas.drawLine(352,504,1753,504,paintLinha); // Horizontal
            canvas.drawText("Recibo Pagador / Autenticar no Verso",30,580,paintNom);
            canvas.drawText("Autenticacao: Ficha de Compensacao",1413,525,paintNom);

            canvas.drawText("Data Documento",361,216,paintNom);
            canvas.drawText("Numero Documento",613,216,paintNom);
            canvas.drawText("Especie Doc.",862,216,paintNom);
            canvas.drawText("Aceite",1006,216,paintNom);
            canvas.drawText("Data Processamento",1153,216,paintNom);
            canvas.drawText("Uso do Banco",361,276,paintNom);
            canvas.drawText("Carteira",613,276,paintNom);
            canvas.drawText("Moeda",738,276,paintNom);
            canvas.drawText("Quantidade",862,276,paintNom);
            canvas.drawText("Valor",1153,276,paintNom);
            canvas.drawText("Instrucoes (Texto de responsabilidade do beneficiario)",361,310,paintNom);
            canvas.drawText("Pagador",361,433,paintNom);
            canvas.drawText("Sacador",361,485,paintNom);

            // Informacoes principais
            paintNom.setTextSize(70);
            canvas.drawText(codigobco,711,115,paintNom);
            paintNom.setTextSize(30);
            canvas.drawText(digitavel,840,115,paintNom);
            paintNom.setTextSize(22);
            canvas.drawText(localpgto,530,145,paintNom);
            // The due date appears twice: here in the right-hand column and again at x 210 in the
            // left stub next to installment "01".
            canvas.drawText(vencimento,1625,145,paintNom); // Alinhar Direita no final
            canvas.drawText("01",80,160,paintNom);
            canvas.drawText(vencimento,210,160,paintNom);
            canvas.drawText(beneficiario1,490,172,paintNom);
            canvas.drawText(beneficiario2,370,194,paintNom);
            // Agency and account are printed in both the left stub and the right-hand column.
            canvas.drawText(agcta,200,194,paintNom);
            canvas.drawText(agcta,1541,192,paintNom); // Alinhar Direita no final
            // Formatted once and reused for both document-value boxes, on the left and on the
            // right.
            String aux1 = Funcoes.Formata(valor,"###,###,##0.00");

            // CDesenho calls take the canvas, the text and two coordinates followed by other
            // layout values. Their placement logic lives in CDesenho.
            CDesenho.Direita(canvas,aux1,175,225,22,"B",173);
            CDesenho.Centro(canvas,emissao,362,225,22,"B",237);
            CDesenho.Centro(canvas,nodocto,612,225,22,"B",224);
            CDesenho.Centro(canvas,"DM",857,225,22,"B",134);
            CDesenho.Centro(canvas,"S",1002,225,22,"B",134);
            CDesenho.Centro(canvas,processamento,1148,225,22,"B",252);

            CDesenho.Direita(canvas,nossono,1409,225,22,"B",340);
            CDesenho.Direita(canvas,"01",677,259,22,"B",49);
            CDesenho.Direita(canvas,"R$",788,259,22,"B",61);
            CDesenho.Direita(canvas,aux1,1409,259,22,"B",340);
            CDesenho.Direita(canvas,nodocto,151,353,22,"B",197);
            CDesenho.Direita(canvas,nossono,36,409,22,"B",314);
            // The payer's name and document share one line, followed by the two address lines at y
            // 413, 435 and 459.
            CDesenho.Esquerda(canvas,pgnome.trim() +" - "+ pgdocto.trim(), 459,413,22,"B",1013);
            CDesenho.Esquerda(canvas,pgendereco1.trim(), 459,435,22,"B",1013);
            CDesenho.Esquerda(canvas,pgendereco2.trim(), 459,459,22,"B",1013);

            // Messages start at y 310 and move down 23 pixels each. Blank entries are skipped
            // without using a row, so two non-empty messages land at 310 and 333. A null list
            // throws here, which the outer catch turns into a null result.
            if (!mensagens.isEmpty()) {
                float auy= 310;
                for (int ind=0;ind<mensagens.size();ind++){
                    String mens = mensagens.get(ind).trim();
                    if (!mens.isEmpty()) {
                        CDesenho.Esquerda(canvas,mens,361,auy,21,"B",1035);
                        auy+=23;
                    }
                }
            }

            // The barcode has its own try block, so an encoding error is recorded in cerro and the
            // rest of the slip is still returned.
            try {
                MultiFormatWriter barc = new MultiFormatWriter();
                // The data is encoded at 2112x200 and then scaled to 1000x84, so that it fits the
                // 1000-pixel area at x 370, below the horizontal line at y 504.
                BitMatrix bitmatrix = barc.encode(cobbarras, BarcodeFormat.ITF, 2112, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitcod = barcodeEncoder.createBitmap(bitmatrix);
                // Ajustar a largura para 1000px
                Bitmap aux = CDesenho.Redimensionar(bitcod,1000,84);
                canvas.drawBitmap(aux,370,507,null);
            } catch (Exception e) {
                cerro = e.getMessage();
            }

            // Rotaciona o Bitmap em 90 graus
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap bitfinal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return (bitfinal);


        } catch (Exception e) {
            cerro = e.getMessage();
            return(null);
        }
    }

}
