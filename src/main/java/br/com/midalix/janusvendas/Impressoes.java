/*
 * Builds a fixed-width plain-text receipt for a sale, then either turns it into a PDF shared
 * through an ACTION_SEND intent or hands it to ImpressoesEscPos for TCP and Bluetooth printing. It
 * can also fetch or build a bank slip image for the sale and print that image. Centro, Esquerda,
 * Direita and Traco lay the text out: they word-wrap through Cortar and wrap each line in prefix
 * and sufix. Output reaches the printer class through the static fields gerado and boleto. An
 * empty gerado makes the printer print the boleto image instead of text, so each entry point sets
 * gerado before printing.
 */
package br.com.midalix.janusvendas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.FileProvider;

import br.com.midalix.janusvendas.classes.BoletoClasse;
import br.com.midalix.janusvendas.classes.CarteiraClasse;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.DadosBoletoClasse;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.VendaClasse;
import br.com.midalix.janusvendas.classes.VendaItemClasse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public final class Impressoes {
    public static String gerado = "";
    public static Bitmap boleto;
    private static byte[] condensado = {0x1B, 0x21, 0x01};
    /**
     * Added before and after every line by the layout helpers; Imprimir clears both before
     * building the receipt, so its lines carry nothing extra.
     */
    private static String prefix="";
    private static String sufix="";
    /**
     * When true, the next Imprimir call takes the PDF share path even without a USB printer, and
     * that call sets it back to false.
     */
    public static Boolean compartilhar =false;

    /**
     * tamanhoImpressora is the column width every line is laid out to. Returns false when the sale
     * cannot be read or when any step throws; in the second case, and on the PDF and share
     * failures below, the reason goes to pub.gerro.
     */
    public static boolean Imprimir(Context context, long idVenda, int tamanhoImpressora) {

        try {
            VendaClasse vendaClasse = new VendaClasse();

            if (!vendaClasse.ler(context, idVenda)) return false;

            prefix = "";
            sufix = "";

            String strPedido = "";

            strPedido += Centro("Pedido: " + GerarBoleto.format(idVenda, "0000") + "   Data: " + vendaClasse.data,tamanhoImpressora);

            strPedido += Traco(tamanhoImpressora);

            EmpresaClasse empresaClasse = new EmpresaClasse();
            empresaClasse.ler(context, pub.config.filial);

            strPedido += Centro(empresaClasse.nome, tamanhoImpressora);
            strPedido += Centro("CNPJ: " + Funcoes.FormataCNPJCPF(empresaClasse.cnpj), tamanhoImpressora);
            strPedido += Centro("IE: " + empresaClasse.ie, tamanhoImpressora);
            strPedido += Centro(empresaClasse.logradouro.trim() + ", " + empresaClasse.numero.trim() + " " + empresaClasse.complemento.trim(), tamanhoImpressora);
            strPedido += Centro(empresaClasse.bairro.trim(), tamanhoImpressora);
            strPedido += Centro(empresaClasse.cidade.trim() + " - " + empresaClasse.uf.trim(), tamanhoImpressora);
            strPedido += Centro("Fones: " + empresaClasse.fones, tamanhoImpressora);

            strPedido += Traco(tamanhoImpressora);

            ClienteClasse clienteClasse = new ClienteClasse();
            clienteClasse.ler(context, vendaClasse.cliente);

            strPedido += "Cliente:\n";
            strPedido += Esquerda(clienteClasse.nome, tamanhoImpressora);

            // A document shorter than 12 characters after trimming is labelled CPF; a longer one
            // is labelled CNPJ and also gets an IE line.
            if (clienteClasse.cnpj.trim().length()<12) {
                strPedido += Esquerda("CPF: " + Funcoes.FormataCNPJCPF(clienteClasse.cnpj), tamanhoImpressora);
            }else {
                strPedido += Esquerda("CNPJ: " + Funcoes.FormataCNPJCPF(clienteClasse.cnpj), tamanhoImpressora);
                strPedido += Esquerda("IE: " + clienteClasse.ie, tamanhoImpressora);
            }

            strPedido += Esquerda(clienteClasse.logradouro.trim() + ", " + clienteClasse.numero.trim() + " " + clienteClasse.complemento.trim(), tamanhoImpressora);
            strPedido += Esquerda(clienteClasse.bairro.trim(), tamanhoImpressora);
            strPedido += Esquerda(clienteClasse.cidade.trim() + " - " + clienteClasse.uf.trim(), tamanhoImpressora);
            strPedido += Esquerda("Fone: " + clienteClasse.fone1, tamanhoImpressora);

            strPedido += Traco(tamanhoImpressora);

            strPedido += "Codigo Descricao\n";
            strPedido += Direita("Qtde x Unit. = Total", tamanhoImpressora);

            strPedido += Traco(tamanhoImpressora);

            VendaItemClasse vendaItemClasse = new VendaItemClasse();

            // Items are fetched with a filter clause built from the numeric sale id.
            ArrayList<VendaItemClasse> listarVendaItemClasse = vendaItemClasse.listar(context, "WHERE idvenda = " + idVenda);

            for (int e = 0; e < listarVendaItemClasse.size(); e++) {
                strPedido += Esquerda(GerarBoleto.format(listarVendaItemClasse.get(e).produto, "000000") + " " +listarVendaItemClasse.get(e).descricao, tamanhoImpressora);
                // Each item takes its description line(s), then quantity with three decimals times
                // unit price equals total, right-aligned, then a blank line.
                strPedido += Direita(Funcoes.Formata(listarVendaItemClasse.get(e).qtde, "0.000") + " x " + Funcoes.Formata(listarVendaItemClasse.get(e).unitario, "0.00") + " = " + Funcoes.Formata(listarVendaItemClasse.get(e).total, "0.00"), tamanhoImpressora);

                strPedido += "\n";
            }

            strPedido += Traco(tamanhoImpressora);

            strPedido += Direita("Mercadoria R$ " + Funcoes.Formata(vendaClasse.vlrmerc, "0.00"), tamanhoImpressora);
            // Freight and discount lines appear only when their value is above zero; goods value
            // and total are always printed.
            if (vendaClasse.vlrfrete>0){
                strPedido += Direita("Frete R$ "+Funcoes.Formata(vendaClasse.vlrfrete, "0.00"), tamanhoImpressora);
            }
            if (vendaClasse.vlrdesconto>0){
                strPedido += Direita("Desconto R$ " + Funcoes.Formata(vendaClasse.vlrdesconto, "0.00"), tamanhoImpressora);
            }

            strPedido += Direita("Total R$ " + Funcoes.Formata(vendaClasse.vlrtotal, "0.00"), tamanhoImpressora);

            strPedido += Traco(tamanhoImpressora);

            // Non-empty observations are centred and word-wrapped like the header, followed by
            // their own dash line.
            if (!vendaClasse.obs.isEmpty()) {
                strPedido += "Observacoes:\n";
                strPedido += Centro(vendaClasse.obs, tamanhoImpressora);

                strPedido += Traco(tamanhoImpressora);

            }

            PagamentoClasse pagamentoClasse = new PagamentoClasse();
            ArrayList<PagamentoClasse> listarPagamentoClasse = new ArrayList<>();
            Double valorTotal =0.0;

            listarPagamentoClasse = pagamentoClasse.listar(context,idVenda);

            CarteiraClasse carteiraClasse = new CarteiraClasse();

            // The payment block is added only when the sale has payments and opens with a further
            // dash line.
            if (listarPagamentoClasse.size()>0) {
                strPedido += Traco(tamanhoImpressora);
                strPedido += "Formas de Pagamento:\n";
                for (int p=0;p<listarPagamentoClasse.size();p++){
                    PagamentoClasse pag = listarPagamentoClasse.get(p);
                    // The same CarteiraClasse is re-read for every payment; a carteira of -1 after
                    // reading counts as not found and gives the label "Sem Carteira - ".
                    carteiraClasse.ler(context,pag.carteira);
                    String nomeCarteira ="Sem Carteira - ";
                    if (carteiraClasse.carteira != -1){
                        nomeCarteira = carteiraClasse.descricao + " - ";
                    }

                    // parcelas holds a JSON array whose objects carry vencto and valor; each
                    // installment gets one line of wallet name, due date and value, while a
                    // payment with empty parcelas gets a single line with its own valor.
                    if (!pag.parcelas.isEmpty()) {

                        JSONArray jsonArray = new JSONArray(pag.parcelas);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String strLinha = nomeCarteira;

                            strLinha += jsonArray.getJSONObject(i).getString("vencto");

                            // valor is read as text and parsed, so a non-numeric value throws and
                            // ends the whole call in the outer catch.
                            strPedido += Direita(strLinha + " - R$ " + Funcoes.Formata(Double.parseDouble(jsonArray.getJSONObject(i).getString("valor")), "###,##0.00"), tamanhoImpressora);


                        }
                    }else{
                        strPedido += Direita(nomeCarteira+"R$" + Funcoes.Formata(pag.valor, "###,##0.00"), tamanhoImpressora);
                    }

                  }

                strPedido += Traco(tamanhoImpressora);

            }

            strPedido += "\n\n\n";

            // Set before the branch because ImpressoesEscPos reads gerado to decide what to print.
            gerado = strPedido;
            // compartilhar is cleared as soon as it routes a call here, so a share request affects
            // one call only.
            if (pub.config.impressorausb || compartilhar ) {
                compartilhar = false;
                if (!gerarPdf(strPedido, context)) {
                    pub.gerro = "Erro ao gerar PDF";
                    return false;
                }else{
                    // gerarPdf writes to pdfs/pedido.pdf under the cache directory; these checks
                    // confirm the file exists before it is shared.
                    File cacheDir = new File(context.getCacheDir(), "pdfs");
                    if (!cacheDir.exists()) {
                        pub.gerro = "Pasta de PDF não encontrada";
                        return false;
                    }
                    File pdfFile = new File(cacheDir, "pedido.pdf");
                    if (!pdfFile.exists()) {
                        pub.gerro = "Arquivo de PDF não encontrado";
                        return false;
                    }

                    // getUriForFile throws IllegalArgumentException when no provider with this
                    // authority covers the file, which ends in the outer catch.
                    Uri pdfUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", pdfFile);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/pdf");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    // Lets the receiving app read the content URI without holding storage
                    // permission itself.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Fixing the package skips the app chooser; if that package is not installed,
                    // startActivity throws ActivityNotFoundException, handled below.
                    sendIntent.setPackage("com.whatsapp");

                    try {
                        context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        pub.gerro = "WhatsApp não instalado";
                        return false;
                    }
                }

            }else {


                ImpressoesEscPos imp = new ImpressoesEscPos();

                // Both printers are used when both flags are set; when neither is set nothing is
                // printed, yet the method still returns true.
                if (pub.config.impressoratcp) {
                    imp.imprimirTcp(context);
                }
                if (pub.config.impressorablue) {
                    imp.printBluetooth(context);
                }
            }
            // True means the output was built and handed off; ESC/POS printing runs asynchronously
            // and later writes its own result to pub.gerro, replacing any earlier message.
            return true;
        }catch (Exception erro){
            pub.gerro = erro.getMessage();
            return false;
        }

    }

    /**
     * Prints a bank slip image: the one GerarBoleto.ler returns when it is not null, otherwise a
     * new one built from the first installment of the first payment. Returns false when the sale,
     * client, payment, installment, slip data or next slip number is missing, or when anything
     * throws.
     */
    public static boolean GerarBoleto(Context context, long idVenda){

        try {
            boleto = GerarBoleto.ler(context, idVenda);

            if (boleto != null) {

                    // Emptying gerado makes ImpressoesEscPos print the boleto image instead of
                    // receipt text.
                    gerado = "";
                    ImpressoesEscPos imp = new ImpressoesEscPos();
                    if (pub.config.impressoratcp) {
                        imp.imprimirTcp(context);
                    }
                    if (pub.config.impressorablue) {
                        imp.printBluetooth(context);
                    }
            } else {

                Date dataVencimento;
                Double valorParcela;

                VendaClasse vendaClasse = new VendaClasse();

                if (!vendaClasse.ler(context, idVenda)) {
                    return false;
                }

                // When troca is set, pending sales are sent first and a failed send aborts; the
                // sale is then re-read, so the values used below come from the record as stored
                // after the send.
                if (vendaClasse.troca) {
                    if (!Envios.EnviarVendas(context)) {
                        return false;
                    }
                    if (!vendaClasse.ler(context, idVenda)) {
                        return false;
                    }
                }

                ClienteClasse clienteClasse = new ClienteClasse();
                clienteClasse.ler(context, vendaClasse.cliente);

                // A cliente of -1 after reading means the client was not found.
                if (clienteClasse.cliente == -1) {
                    return false;
                }

                ArrayList<PagamentoClasse> pagamentoClasse = new PagamentoClasse().listar(context, idVenda);

                if (pagamentoClasse.size() == 0) {
                    return false;
                }

                // Only installment 0 of payment 0 is used: its vencto gives the due date and its
                // valor the amount.
                if (pagamentoClasse.get(0).parcelas.isEmpty()) {
                    return false;
                } else {
                    JSONArray jsonArray = new JSONArray(pagamentoClasse.get(0).parcelas);

                    // vencto must be in dd/MM/yyyy form.
                    dataVencimento = Funcoes.TextoData(jsonArray.getJSONObject(0).getString("vencto"), "dd/MM/yyyy");
                    valorParcela = jsonArray.getJSONObject(0).getDouble("valor");
                }

                DadosBoletoClasse dadosBoletoClasse = new DadosBoletoClasse();
                dadosBoletoClasse.ler(context);


                // A conta of -1 means no slip data was found.
                if (dadosBoletoClasse.conta ==-1 ){
                    pub.gerro = "Não achou dados para gerar boleto...";
                    return false;
                }

                BoletoClasse boletoClasse = new BoletoClasse();
                // Next slip number; -1 signals failure.
                int proximo = boletoClasse.proximoBoleto(context);

                if (proximo == -1) {
                    return false;
                }

                // Bank, client and title data are passed through these static calls, while the
                // generating call below receives only the context and uid.
                GerarBoleto.MontarDadosBanco(pub.config.bancoboleto, dadosBoletoClasse.agencia, dadosBoletoClasse.dvagencia, dadosBoletoClasse.noconta, dadosBoletoClasse.dvconta, dadosBoletoClasse.carteira, dadosBoletoClasse.contrato);

                GerarBoleto.MontarDadosCliente(clienteClasse.cliente, clienteClasse.cnpj, clienteClasse.nome, (int) clienteClasse.cep, clienteClasse.logradouro, clienteClasse.numero, clienteClasse.bairro, clienteClasse.cidade, clienteClasse.uf);

                // The sale date is stored as yyyy-MM-dd HH:mm:ss text and parsed here, unlike the
                // due date above.
                GerarBoleto.MontasDadosTitulo(vendaClasse.idvenda, proximo, valorParcela, dataVencimento, Funcoes.TextoData(vendaClasse.data, "yyyy-MM-dd HH:mm:ss"), dadosBoletoClasse.jurosmora, dadosBoletoClasse.multa, vendaClasse.uid);

                boleto = GerarBoleto.GerarBoleto(context, vendaClasse.uid);

                gerado = "";
                if (boleto == null) {

                    return false;
                } else {

                        ImpressoesEscPos imp = new ImpressoesEscPos();

                        if (pub.config.impressoratcp) {
                            imp.imprimirTcp(context);
                        }
                        if (pub.config.impressorablue) {
                            imp.printBluetooth(context);
                        }
                }

            }
            return true;

        }catch (Exception erro){
            pub.gerro = erro.getMessage();
            return false;
        }


    }

    /**
     * Splits frase on single spaces into lines of about colunas characters. A text that fits after
     * trimming is returned as one trimmed line. Otherwise a word starts a new line once the
     * current line's trimmed length plus the word plus one exceeds colunas. With "ab cd ef" and 5
     * columns: " ab" (0+2+1=3), then " ab cd" (2+2+1=5, not over), then "ef" gives 5+2+1=8, so the
     * lines are " ab cd" and " ef". Lines keep a leading space, which the callers trim, and a word
     * longer than colunas stays whole.
     */
    public static ArrayList<String> Cortar(String frase,int colunas){

        ArrayList<String> retornar = new ArrayList<>();
            try {

                if (frase.trim().length() > colunas) {
                    String[] palavras = frase.split(" ");
                    String linha = "";

                    for (int i = 0; i < palavras.length; i++) {
                        if (linha.trim().length() + palavras[i].length() + 1 > colunas) {
                            retornar.add(linha);
                            linha = "";
                        }
                        linha += " " + palavras[i];
                    }
                    if (!linha.isEmpty()) {
                        retornar.add(linha);
                    }
                } else {
                    retornar.add(frase.trim());
                }
            }catch (Exception err){
                retornar.add(frase.trim());
            }

        return retornar;
    }

    /**
     * Pads each wrapped line on the left by half the free width, rounding down. With 32 columns, a
     * 10-character line gets 11 spaces and an 11-character line gets 10. Lines as wide as colunas
     * or wider get no padding. If anything throws, the raw text is returned without a newline.
     */
    public static String Centro(String texto, int colunas) {
        String strCentro = "";
        try {
            ArrayList<String> palavras = Cortar(texto, colunas);
            for (int i = 0; i < palavras.size(); i++) {
                int margem = palavras.get(i).trim().length();
                String limpo = "";
                if (margem < colunas) {
                    int larMargem = (colunas - margem) / 2;
                    limpo = " ".repeat(larMargem);
                }

                strCentro += prefix + limpo + palavras.get(i).trim() + sufix + "\n";
            }

        }catch (Exception err){
            strCentro = texto;
        }

        return strCentro;
    }

    /**
     * Each wrapped line is trimmed and ends with a newline, with no padding.
     */
    public static String Esquerda(String texto, int colunas) {
        String strCentro = "";
        try {
            ArrayList<String> palavras = Cortar(texto, colunas);

            for (int i = 0; i < palavras.size(); i++) {

                strCentro += prefix + palavras.get(i).trim() + sufix + "\n";
            }

        }catch (Exception err){
            strCentro = texto;
        }

        return strCentro;
    }

    /**
     * Pads each wrapped line on the left by the whole free width, so text ends at the last column.
     * With 32 columns, a 20-character line gets 12 spaces.
     */
    public static String Direita(String texto, int colunas) {
        String strCentro = "";
        try {
            ArrayList<String> palavras = Cortar(texto, colunas);
            for (int i = 0; i < palavras.size(); i++) {
                int margem = palavras.get(i).trim().length();
                String limpo = "";
                if (margem < colunas) {
                    int larMargem = (colunas - margem);
                    limpo = " ".repeat(larMargem);
                }

                strCentro += prefix + limpo + palavras.get(i).trim() + sufix + "\n";
            }

        }catch (Exception err){
            strCentro = texto;
        }

        return strCentro;
    }

    /**
     * A rule of exactly colunas dashes, e.g. 32 dashes for a 32-column printer.
     */
    public static String Traco(int colunas) {
        String strTraco = prefix + "-".repeat(colunas) + sufix + "\n";
        return strTraco;
    }

    /**
     * Draws the text line by line in a monospace font onto A4 PDF pages and writes it to
     * pdfs/pedido.pdf in the cache directory, replacing any earlier file. Returns false on any
     * exception, without setting a message.
     */
    public static Boolean gerarPdf(String texto, Context context) {
        try {
            File cacheDir = new File(context.getCacheDir(), "pdfs");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File pdfFile = new File(cacheDir, "pedido.pdf");

            // String.split drops trailing empty strings, so the blank lines at the end of the
            // receipt are not drawn.
            String[] linhas = texto.split("\n");

            PdfDocument document = new PdfDocument();

            int pageNumber = 1;
            int pageHeight = 842;
            int yOffset = 20;
            // 595 by 842 points is A4 size in PDF units.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, pageHeight, pageNumber).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            // The Courier font from the assets keeps the space-padded columns aligned; if the
            // asset is missing, this throws and the method returns false.
            Typeface courierTypeface = Typeface.createFromAsset(context.getAssets(), "courier.ttf");

            Paint paint = new Paint();
            paint.setTypeface(courierTypeface);
            paint.setTextSize(14);
            paint.setARGB(255, 0, 0, 0);


            for (int i = 0; i < linhas.length; i++) {
                // Baselines run 20, 45, …, 820, which gives 33 lines per page; the next offset,
                // 845, is above 822 and starts a new page.
                if (yOffset > pageHeight - 20) {
                    document.finishPage(page);
                    pageNumber++;
                    pageInfo = new PdfDocument.PageInfo.Builder(595, pageHeight, pageNumber).create();
                    page = document.startPage(pageInfo);
                    canvas = page.getCanvas();
                    yOffset = 20;
                }
                canvas.drawText(linhas[i], 20, yOffset, paint);
                yOffset += 25;
            }

            document.finishPage(page);

            try {
                FileOutputStream fos = new FileOutputStream(pdfFile);
                document.writeTo(fos);
                fos.close();
                document.close();
            } catch (IOException e) {
                return false;
            } finally {
                document.close();
            }

            return true;
        } catch (Exception e) {
            // Imprimir reports the failure with its own message, since none is set here.
            return false;
        }
    }

}
