/*
 * Holds the app's process-wide state as static fields, together with helpers that use it: loading
 * and saving the JSON configuration file, logging errors, showing warning dialogs, parsing XML
 * text, fetching one seller's settings row, and the lists and values of the order being built.
 * Most helpers catch their own exceptions and turn a failure into a false or null result, a log
 * entry or a dialog, and several also store the message in gerro. Every field is static, so all
 * screens read and change the same values.
 */
package br.com.midalix.janusvendas;

import android.app.AlertDialog;
import android.content.Context;

import br.com.midalix.janusvendas.classes.ConfigClasse;
import br.com.midalix.janusvendas.classes.ELogClasse;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.Filtro;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.ParcelaClasse;
import br.com.midalix.janusvendas.classes.UAltRow;
import br.com.midalix.janusvendas.classes.VendaItemClasse;
import br.com.midalix.janusvendas.classes.visIntento;
import br.com.midalix.janusvendas.escpos.connection.bluetooth.BluetoothConnection;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class pub {

    // Configurações Gerais
    public static ConfigClasse config = new ConfigClasse();

    // Erro
    public static String gerro = "";
    public static String tiposerv = "L";
    public static BluetoothConnection selectedDevice;

    // LOG
    public static void LogarErro(Context contexto, String rotina, String erro, String detalhes) {

        // Builds an ELogClasse with id 0 and the current time formatted as "yyyy-MM-dd HH:mm:ss",
        // then saves it through incluir. If anything here throws, the message only lands in gerro,
        // so logging never throws to its caller.
        try {

            ELogClasse elog = new ELogClasse();

            elog.id = 0;
            elog.hora = Funcoes.FormataData(new Date(), "yyyy-MM-dd HH:mm:ss");
            elog.modulo = rotina;
            elog.mensagem = erro;
            elog.detalhes = detalhes;

            elog.incluir(contexto);

        } catch (Exception excp) {
            gerro = excp.getMessage();
        }

    }

    // Lê o arquivo de configuração
    public static boolean LerConfigs(Context contexto) {

        try {

            File arquivo = new File(contexto.getFilesDir(), "config.json");

            // Se o arquivo n existe, cria um novo com as configurações Default
            if (!arquivo.exists()) {

                // A missing file is replaced at once by defaults written to disk; the method
                // returns true even if GravarConfigs fails, because that failure is only logged.
                config = new ConfigClasse();
                GravarConfigs(contexto);

                return true;

            } else {

                FileInputStream fis = contexto.openFileInput("config.json");
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String linha = "";
                String tudo = "";

                // Lines are joined without separators, which is enough for JSON, where line breaks
                // between tokens are only whitespace.
                while ((linha = br.readLine()) != null) {
                    tudo += linha;
                }
                fis.close();

                Gson gson = new Gson();

                config = gson.fromJson(tudo, ConfigClasse.class);

                return true;

            }

        } catch (Exception e) {
            // The assignment to config is the last step of the read, so on any read or parse error
            // config keeps its previous value while the error is stored and logged.
            gerro = e.getMessage();
            LogarErro(contexto, "PUB-CONFIGS", gerro, e.toString());
            return false;
        }

    }

    // Grava no arquivo de onfiguração
    public static boolean GravarConfigs(Context contexto) {

        try {

            Gson gson = new Gson();
            String tudo = gson.toJson(config);
            // MODE_PRIVATE overwrites the whole file with the fresh JSON each time.
            OutputStreamWriter arquivo = new OutputStreamWriter(contexto.openFileOutput("config.json", Context.MODE_PRIVATE));

            arquivo.write(tudo);
            arquivo.flush();
            arquivo.close();

            return true;

        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(contexto, "PUB-GRV-CONFIGS", gerro, e.toString());
            return false;
        }

    }

    // Testa o servidor escolhido por tiposerv
    public static void ChecarConexao(Context cont) {
        // An empty reply to the trivial query counts as no connection; nothing is returned, and
        // the user only sees a dialog with Api.merro.
        if (Api.APILer("SELECT 1;").isEmpty()) Aviso(cont, "Servidor não responde: " + Api.merro);
    }

    // Exibe um aviso
    public static void Aviso(Context contexto, String m) {

        try {

            AlertDialog.Builder alerta = new AlertDialog.Builder(contexto);

            alerta.setTitle("A V I S O ! !");
            alerta.setMessage(m);
            alerta.setPositiveButton("O K", (dialog, which) -> dialog.dismiss());
            alerta.show();

        } catch (Exception ex) {
            // If the dialog cannot be built or shown, for example from a non-activity context, the
            // failure is logged instead.
            LogarErro(contexto, "PUB-AVISO", (gerro = ex.getMessage()), ex.toString());
        }

    }

    // Monta um XML
    public static Document MontarXML(Context contexto, String aXML) {

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(aXML)));

            // normalize merges adjacent text nodes, so callers read each element's text as a
            // single node.
            doc.getDocumentElement().normalize();

            return doc;

        } catch (Exception e) {
            LogarErro(contexto, "MONTARXML", e.getMessage(), e.toString());
            Aviso(contexto, "Montar XML: " + e.getMessage());
            // Callers must handle null here: a parse failure is logged and shown, and no exception
            // is thrown.
            return null;
        }

    }

    // CONFIGS
    public static JSONObject cfsvend;

    // Ler Configurações do Vendedor
    public static Boolean LerCfgVendedor(Context contexto, int aVendedor) {

        try {

            // Cleared first so that any failed call, including one for seller 0, leaves no
            // settings from an earlier seller.
            cfsvend = null;

            // Seller 0 returns false at once, with no query, log or dialog.
            if (aVendedor == 0)
                return false;

            String resp = Api.APILer("SELECT * FROM appvendas WHERE Vendedor = " + String.valueOf(aVendedor) + ";");

            // An empty reply is treated as a failure and reported with Api.merro.
            if (resp.isEmpty()) {

                LogarErro(contexto, "CONFIG-LEVEND", Api.merro, "Vendedor: " + String.valueOf(aVendedor));
                Aviso(contexto, "CONFIG-LEVEND: " + Api.merro + " (" + String.valueOf(aVendedor) + ")");
                return false;

            } else {

                // A non-empty reply is parsed as a JSON array of rows. An empty array means no row
                // for this seller, and when there are several rows only the first is kept.
                JSONArray lista = new JSONArray(resp);

                if (lista.length() < 1) {

                    LogarErro(contexto, "CONFIG-LEVEND", "Vendedor não localizado", "Vendedor: " + String.valueOf(aVendedor));
                    Aviso(contexto, "CONFIG-LEVEND: Vendedor não localizado (" + String.valueOf(aVendedor) + ")");
                    return false;

                }

                cfsvend = lista.getJSONObject(0);

                return true;
            }

        } catch (Exception e) {

            LogarErro(contexto, "CONFIG-LEVEND", e.getMessage(), e.toString());
            Aviso(contexto, "Config-LeVend: " + e.getMessage());
            return false;

        }

    }

    // EMPRESA
    public static EmpresaClasse emp;

    // LISTAS
    public static ArrayList<VendaItemClasse> litems;
    /**
     * These lists are only declared here and start null until some other code assigns them.
     */
    public static ArrayList<UAltRow> lualt;
    public static ArrayList<PagamentoClasse> lpgtos;
    public static ArrayList<ParcelaClasse> lparcs;

    public static String spagto = "";

    // PEDIDO
    public static String acesso = "";
    /**
     * The order fields below start at zero or empty text, except prodfator, which starts at 1; all
     * screens share them, and they keep their values until reassigned.
     */
    public static long cliente = 0;
    public static long produto = 0;
    public static double disponivel = 0;
    public static double precosel = 0;
    public static double precoatac = 0;
    public static double precovare = 0;
    public static double prodfator = 1;
    public static String produnid = "";
    public static long carteira = 0;
    public static String scarteira = "";
    public static String cartsigla = "";
    public static long pedido = 0;
    public static double vlrpedido = 0;
    public static double vlrparcelar = 0;
    public static String txtparcelas = "";
    public static int parcalt = 0;
    public static int forcarno = 0;
    public static int ultnota = 0;
    public static double vlrreceber = 0;
    public static double vlrrecebido = 0;
    public static long carteirarecebida = 0;
    public static String pdfbase64 = "";

    // INTENT
    public static String intTitulo = "";
    public static ArrayList<visIntento> intLista;
    public static long visSelecao = 0;

    public static Filtro filtrosel;


}
