/*
 * Screen that refreshes a sales device's local SQLite tables from a remote server and sends
 * locally recorded data back. Each import button asks for confirmation and sets processando. It
 * then runs an Importar method on a CompletableFuture, which empties the local tables, pages
 * through JSON from Api.APILer, inserts each row through its class's incluir, and posts progress
 * text to the UI thread. The send buttons confirm and then call Envios, or, for visits, build
 * INSERT commands for Api.APITrans. Every click handler ignores taps while processando is set, and
 * all action buttons first pass checarVendedor's remote check.
 */
package br.com.midalix.janusvendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.midalix.janusvendas.classes.CBarraClasse;
import br.com.midalix.janusvendas.classes.CarteiraClasse;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.ContaClasse;
import br.com.midalix.janusvendas.classes.DadosBoletoClasse;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.EnderecosWS;
import br.com.midalix.janusvendas.classes.GradeClasse;
import br.com.midalix.janusvendas.classes.ObraClasse;
import br.com.midalix.janusvendas.classes.ProdutoClasse;
import br.com.midalix.janusvendas.classes.TributacoesClasse;
import br.com.midalix.janusvendas.classes.UAltClasse;
import br.com.midalix.janusvendas.classes.Visita;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AComunicacao extends AppCompatActivity {
    /**
     * tmsg shows progress and status text written by the import steps and by checarVendedor;
     * tvoltar acts as a close link.
     */
    private TextView tmsg, tvoltar;
    private Button btrocaserv, biempresa, biprodutos, biclientes, bicontas, berecebidos, bevendas, beclientes, bsql, beempenhos, bbackup;
    /**
     * Set to true just before a background import starts and cleared on the UI thread when it
     * ends; every click handler returns early while it is true. The send actions and Backup run on
     * the UI thread and never set it.
     */
    private Boolean processando = false;
    /**
     * Paging offset shared by ImportarClientes and ImportarProdutos; each resets it to 0 before
     * its first page. ImportarContas pages with its own local counter instead.
     */
    private int posicao = 0;

    /**
     * Builds the screen and wires every button; no data is loaded here, so all work starts from a
     * click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcomunicacao);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The system back action finishes the screen without checking processando, unlike the
        // tvoltar link below.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish(); // Encerra a activity
            }
        });

        tmsg = findViewById(R.id.tErro3);

        tvoltar = findViewById(R.id.tVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while an import is running, so this link cannot close the screen
                // mid-import.
                if (processando) return;
                finish();
            }
        });

        btrocaserv = findViewById(R.id.bAltServidor);
        btrocaserv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (processando) return;
                // Toggles pub.tiposerv between "L" and "R"; any value other than "L" is switched
                // to "L". The button label is updated to match.
                if (pub.tiposerv.equals("L")) {
                    pub.tiposerv = "R";
                    btrocaserv.setText("SERVIDOR REMOTO");
                }
                else {
                    pub.tiposerv = "L";
                    btrocaserv.setText("SERVIDOR LOCAL");
                }
                // Re-checks the connection right after the mode change, so later Api calls run
                // against the newly chosen server type.
                pub.ChecarConexao(getApplicationContext());
            }
        });

        biempresa = findViewById(R.id.bIEmpresa);
        biempresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checarVendedor runs before the processando test, so it queries the server on the
                // UI thread even for a tap that will then be ignored.
                if (!checarVendedor()) return;
                if (processando) return;

                AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
                auxAlerta.setTitle("A T E N Ç Ã O ! !");
                auxAlerta.setMessage("Isto vai apagar os dados atuais da EMPRESA e \nimportar os novos dados.\nEsta operação pode demorar!!\nDESEJA CONTINUAR?");
                //Evento caso a opção seja sim
                auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                    // Raised before the future starts, so a second tap on any button is rejected
                    // while the company import runs.
                    processando = true;
                    // supplyAsync runs ImportarEmpresa on the common ForkJoinPool; its Boolean
                    // result reaches thenAccept, and an exception escaping it reaches
                    // exceptionally.
                    CompletableFuture.supplyAsync(() -> ImportarEmpresa())
                            .thenAccept(success -> {
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    // On true, sucesso clears the flag and shows the success
                                    // notice. On false, only the flag is cleared here, because
                                    // ImportarEmpresa has already shown its own error notice. The
                                    // progress text is blanked in both cases.
                                    if (success) sucesso(); else processando = false;
                                    tmsg.setText("");
                                });
                            })
                            .exceptionally(ex -> {
                                // Reached only when an exception escapes the import or the
                                // thenAccept stage; the flag is cleared so the screen accepts taps
                                // again.
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    processando = false;
                                    tmsg.setText("");
                                });
                                // exceptionally must return a value of the stage's type, which is
                                // Void after thenAccept, so null is returned.
                                return null;
                            });
                });
                //Evento caso a opção seja não
                auxAlerta.setNegativeButton("NÃO", (dialog, id) -> {
                    processando = false;
                    dialog.dismiss();
                });
                //Exibe o Alerta
                auxAlerta.show();
            }
        });

        biprodutos = findViewById(R.id.bIProdutos);
        biprodutos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
                auxAlerta.setTitle("A T E N Ç Ã O ! !");
                auxAlerta.setMessage("Isto vai apagar os dados atuais dos PRODUTOS e \nimportar os novos dados.\nEsta operação pode demorar, dependendo\ndo número de produtos cadastrados!\nDESEJA CONTINUAR?");
                //Evento caso a opção seja sim
                auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                    // Same start, success and failure handling as the company import, running
                    // ImportarProdutos.
                    processando = true;
                    CompletableFuture.supplyAsync(() -> ImportarProdutos())
                            .thenAccept(success -> {
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    // A false result means ImportarProdutos already showed why;
                                    // only the flag is reset.
                                    if (success) sucesso(); else processando = false;
                                    tmsg.setText("");
                                });
                            })
                            .exceptionally(ex -> {
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    processando = false;
                                    tmsg.setText("");
                                });
                                return null;
                            });
                });
                //Evento caso a opção seja não
                auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
                //Exibe o Alerta
                auxAlerta.show();
            }
        });

        biclientes = findViewById(R.id.bIClientes);
        biclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
                auxAlerta.setTitle("A T E N Ç Ã O ! !");
                auxAlerta.setMessage("Isto vai apagar os dados atuais dos CLIENTES e \nimportar os novos dados.\nEsta operação pode demorar, dependendo\ndo número de clientes cadastrados!\nDESEJA CONTINUAR?");
                //Evento caso a opção seja sim
                auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                    // Same flow as the other imports, running ImportarClientes. That method
                    // returns true only after its obras step completes.
                    processando = true;
                    CompletableFuture.supplyAsync(() -> ImportarClientes())
                            .thenAccept(success -> {
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    if (success) sucesso(); else processando = false;
                                    tmsg.setText("");
                                });
                            })
                            .exceptionally(ex -> {
                                dialog.dismiss();
                                runOnUiThread(() -> {
                                    processando = false;
                                    tmsg.setText("");
                                });
                                return null;
                            });
                });
                //Evento caso a opção seja não
                auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
                //Exibe o Alerta
                auxAlerta.show();
            }
        });

        bicontas = findViewById(R.id.bIContas);
        bicontas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
                auxAlerta.setTitle("A T E N Ç Ã O ! !");
                auxAlerta.setMessage("Isto vai apagar os dados atuais das CONTAS e \nimportar os novos dados.\nEsta operação pode demorar, dependendo\ndo número de contas cadastradas!\nDESEJA CONTINUAR?");
                //Evento caso a opção seja sim
                auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                    // ImportarContas returns nothing, so runAsync is used and whenComplete clears
                    // the flag whether it finished normally or threw. sucesso is not called; the
                    // method posts its own completion or error notice.
                    processando = true;
                    CompletableFuture.runAsync(() -> ImportarContas())
                            .whenComplete((r, ex) -> runOnUiThread(() -> processando = false));
                    // The dialog closes right away instead of waiting for the import, unlike the
                    // other three import buttons.
                    dialog.dismiss();
                });
                //Evento caso a opção seja não
                auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
                //Exibe o Alerta
                auxAlerta.show();
            }
        });

        beempenhos = findViewById(R.id.bEEmpenhos);
        beempenhos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // EnviarVisitas shows its own confirmation and does the sending on the UI thread;
                // processando is never raised for it.
                EnviarVisitas();
            }
        });

        beclientes = findViewById(R.id.bEClientes);
        beclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // Confirmation and sending are handled in EnviarClientes.
                EnviarClientes();
            }
        });

        bevendas = findViewById(R.id.bEVendas);
        bevendas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // EnviarVendas decides between sales and quotes from pub.config.vendamontada.
                EnviarVendas();
            }
        });

        berecebidos = findViewById(R.id.bERecebidos);
        berecebidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // EnviarRecebimentos confirms and delegates to Envios.
                EnviarRecebimentos();
            }
        });

        bbackup = findViewById(R.id.bBackup);
        bbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // Backup copies the database file and opens a share chooser; it runs on the UI
                // thread.
                Backup();
            }
        });

        bsql = findViewById(R.id.bSQL);
        bsql.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checarVendedor()) return;
                if (processando) return;

                // Opens the ASQL screen; the same vendor check and processando guard apply as for
                // the data operations.
                Intent intent = new Intent(getApplicationContext(), ASQL.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the UI thread from a thenAccept callback; it clears the flag before showing the
     * notice.
     */
    private void sucesso() {
        processando = false;
        pub.Aviso(this, "Importação Realizada...");
    }

    /**
     * Touches a view, so background callers wrap it in runOnUiThread.
     */
    private void mostraMsg(String texto) {
        tmsg.setText(texto);
    }

    /**
     * Runs on a background thread. It empties five local tables, then reads the branch record,
     * wallets, boleto settings (optional), tax rules from two tables and web-service addresses,
     * inserting each row as it goes. It returns true only if every step is reached. A missing
     * company or wallet result, a boleto error, or any parse exception returns false, leaving the
     * local tables partly filled or empty.
     */
    private Boolean ImportarEmpresa() {
        String sql, res;
        Boolean result = false;
        JSONArray jaDados;
        MeuBD db;
        SQLiteDatabase bd;
        EmpresaClasse empresa = null;
        CarteiraClasse carteira = null;
        DadosBoletoClasse dadosboleto = null;
        TributacoesClasse trib = null;
        EnderecosWS webserv = null;

        try {
            // The writable handle is used only for the deletes and closed afterwards; every later
            // insert goes through an incluir call with the application context.
            db = new MeuBD(getApplicationContext());
            bd = db.getWritableDatabase();

            runOnUiThread(() -> mostraMsg("Limpando local..."));
            try {
                // The deletes run before any remote read, so if the server is unreachable these
                // five tables stay empty until a later successful import.
                bd.execSQL("DELETE FROM empresa;");
                bd.execSQL("DELETE FROM carteira;");
                bd.execSQL("DELETE FROM dadosboleto;");
                bd.execSQL("DELETE FROM tributacoes;");
                bd.execSQL("DELETE FROM enderecosws;");
                bd.close();
            }
            catch (Exception e_erro) {
                runOnUiThread(() -> {
                    // Logging and the notice are both posted to the UI thread here; the outer
                    // handler at the end does the same.
                    pub.LogarErro(getApplicationContext(), "COMUNICAR-EMPRESA", e_erro.getMessage(), e_erro.toString());
                    pub.Aviso(getApplicationContext(), "Empresa - " + e_erro.getMessage());
                });
                bd.close();
                return result;
            }

            runOnUiThread(() -> mostraMsg("Lendo remoto..."));
            // The inner join with controlenfe means a branch with no matching controlenfe row
            // yields no result and is reported as not found.
            sql = "SELECT * FROM filiais f INNER JOIN controlenfe c ON f.Filial = c.Filial WHERE f.Filial = " + String.valueOf(pub.config.filial) + ";";
            res = Api.APILer(sql);
            // An empty response is split by Api.merro: the code treats "VAZIO" as no rows and any
            // other value as an error text to show.
            if (res.isEmpty()) {
                if (Api.merro.equals("VAZIO"))
                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Empresa não localizada..."));
                else
                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Empresa:" + Api.merro));
                return result;
            }

            // Only the first row is read; any extra rows from the join are ignored.
            jaDados = new JSONArray(res);
            empresa = new EmpresaClasse();
            empresa.id = Long.parseLong(jaDados.getJSONObject(0).getString("Filial"));
            empresa.nome = jaDados.getJSONObject(0).getString("RazaoSocial");
            empresa.fantasia = jaDados.getJSONObject(0).getString("NomeFantasia");
            // CEP is parsed as an int, so non-digit text throws and aborts the whole import. The
            // number is then re-formatted with an eight-zero pattern.
            empresa.cep = GerarBoleto.format(Integer.parseInt(jaDados.getJSONObject(0).getString("CEP")), "00000000");
            empresa.logradouro = jaDados.getJSONObject(0).getString("Endereco");
            empresa.numero = jaDados.getJSONObject(0).getString("Numero");
            empresa.complemento = jaDados.getJSONObject(0).getString("Complemento");
            empresa.bairro = jaDados.getJSONObject(0).getString("Bairro");
            empresa.cidade = jaDados.getJSONObject(0).getString("Cidade");
            empresa.uf = jaDados.getJSONObject(0).getString("UF");
            empresa.fones = jaDados.getJSONObject(0).getString("Telefones");
            empresa.cnpj = jaDados.getJSONObject(0).getString("CNPJ");
            empresa.ie = jaDados.getJSONObject(0).getString("IE");
            empresa.logo = jaDados.getJSONObject(0).getString("LogoSalvo");
            // CodCidade, CRT and IdToken go through Integer.parseInt, so an empty value in any of
            // them throws and ends the import at this point.
            empresa.codibge = Integer.parseInt(jaDados.getJSONObject(0).getString("CodCidade"));
            // Interest is not read from the server; it is fixed at zero.
            empresa.juros = 0.00;
            empresa.certificado = jaDados.getJSONObject(0).getString("CertSalvo");
            empresa.senhacert = jaDados.getJSONObject(0).getString("CertSenha");
            empresa.crt = Integer.parseInt(jaDados.getJSONObject(0).getString("CRT"));
            empresa.idtoken = Integer.parseInt(jaDados.getJSONObject(0).getString("IdToken"));
            empresa.token = jaDados.getJSONObject(0).getString("CSC");
            empresa.incluir(getApplicationContext());

            runOnUiThread(() -> mostraMsg("Lendo carteiras..."));
            // Wallets are read without a branch filter, so every wallet on the server is copied.
            sql = "SELECT * FROM carteiras;";
            res = Api.APILer(sql);
            // No wallets is fatal even though the company row was already inserted above.
            if (res.isEmpty()) {
                if (Api.merro.equals("VAZIO"))
                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Carteiras não localizadas..."));
                else
                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Carteiras:" + Api.merro));
                return result;
            }

            jaDados = new JSONArray(res);
            for (int i = 0; i < jaDados.length(); i++) {
                carteira = new CarteiraClasse();
                carteira.carteira = Long.parseLong(jaDados.getJSONObject(i).getString("Carteira"));
                carteira.descricao = jaDados.getJSONObject(i).getString("Descricao");
                carteira.sigla = jaDados.getJSONObject(i).getString("Sigla");
                carteira.incluir(getApplicationContext());
            }

            // A bancoboleto of 0 skips boleto settings entirely.
            if (pub.config.bancoboleto != 0) {
                runOnUiThread(() -> mostraMsg("Lendo dados boleto..."));
                sql = "SELECT * FROM dadosboletos WHERE ((Filial = " + String.valueOf(pub.config.filial) + ") AND (CodigoBanco = " + String.valueOf(pub.config.bancoboleto) + "));";
                res = Api.APILer(sql);
                if (res.isEmpty()) {
                    if (Api.merro.equals("VAZIO"))
                        res = "[]"; // sem dados de boleto no servidor: segue com tributações e webservices
                    else {
                        runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Dados Boleto:" + Api.merro));
                        return result;
                    }
                }

                // When the server had no rows, res was replaced with "[]" above, so this loop runs
                // zero times and the import goes on.
                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    dadosboleto = new DadosBoletoClasse();
                    dadosboleto.conta = Integer.parseInt(jaDados.getJSONObject(i).getString("Conta"));
                    dadosboleto.agencia = Integer.parseInt(jaDados.getJSONObject(i).getString("Agencia"));
                    dadosboleto.dvagencia = jaDados.getJSONObject(i).getString("DVAgencia");
                    dadosboleto.noconta = Long.parseLong(jaDados.getJSONObject(i).getString("NoConta"));
                    dadosboleto.dvconta = jaDados.getJSONObject(i).getString("DVConta");
                    dadosboleto.contrato = jaDados.getJSONObject(i).getString("Contrato");
                    dadosboleto.lote = Integer.parseInt(jaDados.getJSONObject(i).getString("Lote"));
                    dadosboleto.codigobanco = Integer.parseInt(jaDados.getJSONObject(i).getString("CodigoBanco"));
                    dadosboleto.nomebanco = jaDados.getJSONObject(i).getString("NomeBanco");
                    dadosboleto.formato = Integer.parseInt(jaDados.getJSONObject(i).getString("Formato"));
                    dadosboleto.jurosmora = Double.parseDouble(jaDados.getJSONObject(i).getString("JurosMora"));
                    dadosboleto.protesto = Integer.parseInt(jaDados.getJSONObject(i).getString("Protesto"));
                    dadosboleto.multa = Double.parseDouble(jaDados.getJSONObject(i).getString("Multa"));
                    dadosboleto.clientid = jaDados.getJSONObject(i).getString("ClientId");
                    dadosboleto.clientsecret = jaDados.getJSONObject(i).getString("ClientSecret");
                    dadosboleto.carteira = Integer.parseInt(jaDados.getJSONObject(i).getString("Carteira"));
                    dadosboleto.incluir(getApplicationContext());
                }
            }

            runOnUiThread(() -> mostraMsg("Lendo tributações..."));
            // Only rules with Operacao 0 are read, ordered by IdPT. An empty response, whether no
            // rows or an error, is skipped silently, unlike the earlier steps.
            sql = "SELECT * FROM prod_trib WHERE Operacao = 0 ORDER BY IdPT;";
            res = Api.APILer(sql);
            // Holds the last IdPT read, which is the largest because of the ORDER BY; the NCM
            // rules below use it as their starting offset.
            int newId = 0;
            if (!res.isEmpty()) {
                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    trib = new TributacoesClasse();
                    newId = Integer.parseInt(jaDados.getJSONObject(i).getString("IdPT"))  ;
                    trib.idpt = Integer.parseInt(jaDados.getJSONObject(i).getString("IdPT")) ;
                    trib.produto = Integer.parseInt(jaDados.getJSONObject(i).getString("Produto"));
                    trib.operacao = Integer.parseInt(jaDados.getJSONObject(i).getString("Operacao"));
                    trib.icmsCST = Integer.parseInt(jaDados.getJSONObject(i).getString("ICMSCST"));
                    trib.reducaoBase = Double.parseDouble(jaDados.getJSONObject(i).getString("ReducaoBase"));
                    trib.aliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("Aliquota"));
                    trib.stReducaoBase = Double.parseDouble(jaDados.getJSONObject(i).getString("STReducaoBase"));
                    trib.stMVA = Double.parseDouble(jaDados.getJSONObject(i).getString("STMVA"));
                    trib.stAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("STAliquota"));
                    trib.fcp = Double.parseDouble(jaDados.getJSONObject(i).getString("FCP"));
                    trib.fcpST = Double.parseDouble(jaDados.getJSONObject(i).getString("FCPST"));
                    trib.pisCST = Integer.parseInt(jaDados.getJSONObject(i).getString("PISCST"));
                    trib.pisAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("PISALIQUOTA"));
                    trib.pisUnid = Double.parseDouble(jaDados.getJSONObject(i).getString("PISUNID"));
                    trib.cofinsCST = Integer.parseInt(jaDados.getJSONObject(i).getString("COFINSCST"));
                    trib.cofinsAliq = Double.parseDouble(jaDados.getJSONObject(i).getString("COFINSALIQ"));
                    trib.cofinsUnit = Double.parseDouble(jaDados.getJSONObject(i).getString("COFINSUNIT"));
                    trib.ipiCST = Integer.parseInt(jaDados.getJSONObject(i).getString("IPICST"));
                    trib.ipiAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("IPIALIQUOTA"));
                    trib.mensagem = jaDados.getJSONObject(i).getString("Mensagem");
                    trib.destino = jaDados.getJSONObject(i).getString("Destino");
                    trib.cfop = jaDados.getJSONObject(i).getString("CFOP");
                    trib.filial = Integer.parseInt(jaDados.getJSONObject(i).getString("Filial"));
                    trib.beneficio = jaDados.getJSONObject(i).getString("Beneficio");
                    trib.motDeson = jaDados.getJSONObject(i).getString("MotDeson");
                    trib.modoST = Integer.parseInt(jaDados.getJSONObject(i).getString("ModoST"));
                    trib.valorPauta = Double.parseDouble(jaDados.getJSONObject(i).getString("ValorPauta"));
                    // Product-level rules carry no NCM range.
                    trib.ncmIni = "";
                    trib.ncmFim = "";
                    trib.incluir(getApplicationContext());
                }
            }
            // NCM-range rules are stored in the same local table after the product rules; their
            // ids are built from newId.
            sql = "SELECT * FROM ncm_trib WHERE Operacao = 0 ORDER BY Id;";
            res = Api.APILer(sql);
            if (!res.isEmpty()) {
                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    trib = new TributacoesClasse();
                    // Each id is the previous id plus this row's Id, and newId is then set to it,
                    // so ids form a running sum. With a last IdPT of 10 and NCM Ids 1, 2, 3, the
                    // local ids become 11, 13 and 16.
                    trib.idpt = newId + Integer.parseInt(jaDados.getJSONObject(i).getString("Id"));
                    newId = trib.idpt;
                    // These rules are matched by NCM range instead of by product, so the product
                    // code is 0.
                    trib.produto = 0;
                    trib.operacao = Integer.parseInt(jaDados.getJSONObject(i).getString("Operacao"));
                    trib.icmsCST = Integer.parseInt(jaDados.getJSONObject(i).getString("ICMSCST"));
                    trib.reducaoBase = Double.parseDouble(jaDados.getJSONObject(i).getString("ReducaoBase"));
                    trib.aliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("Aliquota"));
                    trib.stReducaoBase = Double.parseDouble(jaDados.getJSONObject(i).getString("STReducaoBase"));
                    trib.stMVA = Double.parseDouble(jaDados.getJSONObject(i).getString("STMVA"));
                    trib.stAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("STAliquota"));
                    trib.fcp = Double.parseDouble(jaDados.getJSONObject(i).getString("FCP"));
                    trib.fcpST = Double.parseDouble(jaDados.getJSONObject(i).getString("FCPST"));
                    trib.pisCST = Integer.parseInt(jaDados.getJSONObject(i).getString("PISCST"));
                    trib.pisAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("PISALIQUOTA"));
                    trib.pisUnid = Double.parseDouble(jaDados.getJSONObject(i).getString("PISUNID"));
                    trib.cofinsCST = Integer.parseInt(jaDados.getJSONObject(i).getString("COFINSCST"));
                    trib.cofinsAliq = Double.parseDouble(jaDados.getJSONObject(i).getString("COFINSALIQ"));
                    trib.cofinsUnit = Double.parseDouble(jaDados.getJSONObject(i).getString("COFINSUNIT"));
                    trib.ipiCST = Integer.parseInt(jaDados.getJSONObject(i).getString("IPICST"));
                    trib.ipiAliquota = Double.parseDouble(jaDados.getJSONObject(i).getString("IPIALIQUOTA"));
                    trib.mensagem = jaDados.getJSONObject(i).getString("Mensagem");
                    trib.destino = jaDados.getJSONObject(i).getString("Destino");
                    trib.cfop = jaDados.getJSONObject(i).getString("CFOP");
                    trib.filial = Integer.parseInt(jaDados.getJSONObject(i).getString("Filial"));
                    trib.beneficio = jaDados.getJSONObject(i).getString("Beneficio");
                    trib.motDeson = jaDados.getJSONObject(i).getString("MotDeson");
                    trib.modoST = Integer.parseInt(jaDados.getJSONObject(i).getString("ModoST"));
                    trib.valorPauta = Double.parseDouble(jaDados.getJSONObject(i).getString("ValorPauta"));
                    trib.ncmIni = jaDados.getJSONObject(i).getString("NCMIni");
                    trib.ncmFim = jaDados.getJSONObject(i).getString("NCMFin");
                    trib.incluir(getApplicationContext());
                }
            }

            // Web-service addresses are copied as sent. An empty response skips this step without
            // failing.
            runOnUiThread(() -> mostraMsg("Lendo webservices..."));
            sql = "SELECT * FROM enderecosws ORDER BY Id;";
            res = Api.APILer(sql);
            if (!res.isEmpty()) {
                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    webserv = new EnderecosWS();
                    webserv.id = Integer.parseInt(jaDados.getJSONObject(i).getString("Id"));
                    webserv.modelo = Integer.parseInt(jaDados.getJSONObject(i).getString("Modelo"));
                    webserv.uf = jaDados.getJSONObject(i).getString("UF");
                    webserv.operacao = jaDados.getJSONObject(i).getString("Operacao");
                    webserv.producao = jaDados.getJSONObject(i).getString("Producao");
                    webserv.homologacao = jaDados.getJSONObject(i).getString("Homologacao");
                    webserv.incluir(getApplicationContext());
                }
            }

            // Reached only after every step above has completed without returning early.
            result = true;
        }
        catch (Exception ex) {
            runOnUiThread(() -> {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-EMPRESA", ex.getMessage(), ex.toString());
                pub.Aviso(getApplicationContext(), "Empresa - " + ex.getMessage());
            });
        }

        return result;
    }

    /**
     * Runs on a background thread. It empties the local client and obra tables, then fetches
     * clients 200 at a time until a page comes back empty. After that it fetches every matching
     * obra in one request and parses each obra's XML notes. It returns true only from the obra
     * step; a missing first page, an API error or an exception returns false, leaving the clients
     * inserted so far.
     */
    private Boolean ImportarClientes() {
        String sql, res, obs;
        Boolean result = false;
        JSONArray jaDados;
        JSONObject jDados;
        ClienteClasse cli = null;
        ObraClasse obra = null;
        NodeList nList;
        Node ncChildNode;
        Element ncElement;
        Document doc;
        MeuBD db;
        SQLiteDatabase bd;

        try {
            db = new MeuBD(getApplicationContext());
            bd = db.getWritableDatabase();

            try {
                bd.execSQL("DELETE FROM cliente;");
                bd.execSQL("DELETE FROM obra;");
                bd.close();
            }
            catch (Exception e_erro) {
                // Unlike ImportarEmpresa, the error is logged directly on this background thread;
                // only the notice is posted to the UI thread.
                pub.LogarErro(getApplicationContext(), "COMUNICAR-CLIENTE", e_erro.getMessage(), e_erro.toString());
                runOnUiThread(() -> pub.Aviso(getApplicationContext(),"Cliente - " + e_erro.getMessage()));
                bd.close();
                return result;
            }

            // The offset is reset because the field persists between runs.
            posicao = 0;
            while(true) {
                // The LEFT JOIN with fp supplies Venctos when SemImp matches an fp row; with no
                // match the column comes back empty or null.
                sql = "SELECT c.Cliente, c.Nome, c.Fantasia, c.CPFCNPJ, c.RGIEST, c.CEP, c.Endereco, c.Numero, c.Complemento, c.Bairro, c.Cidade, c.UF, c.Telefone1, c.Telefone2, c.EMail, c.TipoPreco, c.CodCidade, f.Venctos FROM clientes c LEFT JOIN fp f ON c.SemImp = f.Id ";

                // With clientesvendedor set, clients are limited to those linked to this vendor
                // and, if a route is configured, to that route as well. Without it, a route alone
                // filters by route. Every fragment ends in a space so ORDER BY can be appended.
                if (pub.config.clientesvendedor) {
                    sql = "SELECT c.Cliente, c.Nome, c.Fantasia, c.CPFCNPJ, c.RGIEST, c.CEP, c.Endereco, c.Numero, c.Complemento, c.Bairro, c.Cidade, c.UF, c.Telefone1, c.Telefone2, c.EMail, c.TipoPreco, c.CodCidade, f.Venctos FROM clientes c LEFT JOIN fp f ON c.SemImp = f.Id INNER JOIN clientesporvendedor v ON c.Cliente = v.Cliente WHERE (v.Vendedor = " + String.valueOf(pub.config.vendedor) + ") ";
                    if (pub.config.rota != 0) {
                        sql = sql + "AND (c.Rota = " + String.valueOf(pub.config.rota) + ") ";
                    }
                }
                else
                if (pub.config.rota != 0) {
                    sql = "SELECT c.Cliente, c.Nome, c.Fantasia, c.CPFCNPJ, c.RGIEST, c.CEP, c.Endereco, c.Numero, c.Complemento, c.Bairro, c.Cidade, c.UF, c.Telefone1, c.Telefone2, c.EMail, c.TipoPreco, c.CodCidade, f.Venctos FROM clientes c LEFT JOIN fp f ON c.SemImp = f.Id WHERE (c.Rota = " + String.valueOf(pub.config.rota) + ") ";
                }

                // LIMIT offset,count paging: posicao 400 asks for rows 401 to 600 in client-code
                // order.
                sql = sql + "ORDER BY c.Cliente LIMIT " + String.valueOf(posicao) + ",200;";

                res = Api.APILer(sql);
                // The loop ends only when a page comes back empty, so a final page shorter than
                // 200 rows is followed by one more request that returns VAZIO.
                if (res.isEmpty()) {
                    if (Api.merro.equals("VAZIO")) {
                        // An empty first page means no client matched at all; that returns false
                        // without reading obras.
                        if (posicao == 0) {
                            runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Clientes não localizados..."));
                            return result;
                        }
                        else {
                            // Obras are filtered by the same vendor and route rules as the
                            // clients, through a join back to clientes.
                            sql = "SELECT o.* FROM clientescc o INNER JOIN clientes c ON o.Cliente = c.Cliente ";
                            if (pub.config.clientesvendedor) {
                                sql = "SELECT o.* FROM clientescc o INNER JOIN clientes c ON o.Cliente = c.Cliente INNER JOIN clientesporvendedor v ON c.Cliente = v.Cliente WHERE (v.Vendedor = " + String.valueOf(pub.config.vendedor) + ") ";
                                if (pub.config.rota != 0) {
                                    sql = sql + "AND (c.Rota = " + String.valueOf(pub.config.rota) + ") ";
                                }
                            }
                            else
                            if (pub.config.rota != 0) {
                                sql = "SELECT o.* FROM clientescc o INNER JOIN clientes c ON o.Cliente = c.Cliente WHERE (c.Rota = " + String.valueOf(pub.config.rota) + ") ";
                            }

                            sql = sql + "ORDER BY o.Cliente;";
                            res = Api.APILer(sql);
                            if (res.isEmpty()) {
                                // No obras is still a successful import.
                                if (Api.merro.equals("VAZIO")) {
                                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Importação Concluída..."));
                                    return true;
                                }
                                else {
                                    runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Obras:" + Api.merro));
                                    return result;
                                }
                            }

                            runOnUiThread(() -> mostraMsg("Lendo Obras..."));
                            jaDados = new JSONArray(res);
                            for (int i = 0; i < jaDados.length(); i++) {
                                jDados = jaDados.getJSONObject(i);
                                obra = new ObraClasse();
                                obra.id = Long.parseLong(jDados.getString("Id"));
                                obra.cliente = Long.parseLong(jDados.getString("Cliente"));
                                obra.descricao = jDados.getString("Descricao");
                                // Address fields start empty, so tags that are missing from the
                                // notes leave blanks instead of nulls.
                                obra.endereco = "";
                                obra.numero = "";
                                obra.complemento = "";
                                obra.bairro = "";
                                obra.cidade = "";
                                obra.uf = "";
                                obra.contrato = "";
                                obra.pedido = "";
                                obra.nova = false;

                                // Obs carries XML. When it is non-empty and pub.MontarXML returns
                                // a document, the children of the first local element are matched
                                // by tag name; unknown tags are ignored.
                                obs = jDados.getString("Obs").trim();
                                if (!obs.isEmpty()) {
                                    doc = pub.MontarXML(getApplicationContext(), obs);
                                    if (doc != null) {
                                        nList = ((Element) doc.getElementsByTagName("local").item(0)).getChildNodes();
                                        for (int j = 0; j < nList.getLength(); j++) {
                                            ncChildNode = nList.item(j);
                                            ncElement = (Element) ncChildNode;

                                            if (ncElement.getTagName().equals("endereco")) {
                                                obra.endereco = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("numero")) {
                                                obra.numero = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("complemento")) {
                                                obra.complemento = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("bairro")) {
                                                obra.bairro = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("cidade")) {
                                                obra.cidade = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("uf")) {
                                                obra.uf = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("contrato")) {
                                                obra.contrato = ncElement.getTextContent();
                                            }
                                            if (ncElement.getTagName().equals("pedido")) {
                                                obra.pedido = ncElement.getTextContent();
                                            }
                                        }
                                    }
                                }

                                obra.incluir(getApplicationContext());
                            }

                            runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Importação Concluída..."));
                            return true;
                        }
                    }
                    else {
                        runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Clientes:" + Api.merro));
                        return result;
                    }
                }

                // Progress text shows the offset of the page being inserted.
                runOnUiThread(() -> mostraMsg("Lendo clientes (" + String.valueOf(posicao) + ")..."));
                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    jDados = jaDados.getJSONObject(i);
                    cli = new ClienteClasse();
                    cli.cliente = Long.parseLong(jDados.getString("Cliente"));
                    cli.nome = jDados.getString("Nome");
                    cli.fantasia = jDados.getString("Fantasia");
                    cli.cnpj = jDados.getString("CPFCNPJ");
                    cli.ie = jDados.getString("RGIEST");
                    // CEP and CodCidade are parsed as long, so an empty value throws and stops the
                    // import at this client.
                    cli.cep = Long.parseLong(jDados.getString("CEP"));
                    cli.logradouro = jDados.getString("Endereco");
                    cli.numero = jDados.getString("Numero");
                    cli.complemento = jDados.getString("Complemento");
                    cli.bairro = jDados.getString("Bairro");
                    cli.cidade = jDados.getString("Cidade");
                    cli.uf = jDados.getString("UF");
                    cli.codibge = Long.parseLong(jDados.getString("CodCidade"));
                    cli.fone1 = jDados.getString("Telefone1");
                    cli.fone2 = jDados.getString("Telefone2");
                    cli.email = jDados.getString("EMail");
                    cli.novo = false;
                    cli.preco = jDados.getString("TipoPreco");
                    cli.atual = false;
                    // If reading Venctos throws, for example when the key is absent, the client is
                    // stored with an empty payment terms text instead of aborting.
                    try {
                        cli.pagtos = jDados.getString("Venctos");
                    }
                    catch(Exception ex) {
                        cli.pagtos = "";
                    }
                    cli.incluir(getApplicationContext());
                }

                // Moves the offset past the page just stored.
                posicao = posicao + 200;
            }
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "COMUNICAR-CLIENTE", ex.getMessage(), ex.toString());
            runOnUiThread(() -> pub.Aviso(getApplicationContext(),"CLIENTE - " + ex.getMessage()));
        }

        // Reached only after an exception; every successful exit returns from inside the loop.
        return false;
    }

    /**
     * Runs on a background thread and reports only through notices, since it returns nothing. It
     * empties the local account table and pages through open receivables (Condicao 'A') for the
     * configured branch, 200 at a time, until a page comes back empty. An API error or exception
     * leaves the pages already stored in place.
     */
    private void ImportarContas() {
        String sql, res;
        JSONArray jaDados;
        JSONObject jDados;
        ContaClasse conta;
        MeuBD db;
        SQLiteDatabase bd;

        try {
            db = new MeuBD(getApplicationContext());
            bd = db.getWritableDatabase();

            try {
                bd.execSQL("DELETE FROM conta;");
                bd.close();
            }
            catch (Exception e_erro) {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-CONTA", e_erro.getMessage(), e_erro.toString());
                runOnUiThread(() -> pub.Aviso(getApplicationContext(),"Conta - " + e_erro.getMessage()));
                bd.close();
                return;
            }

            // A local offset is used here, so this import does not touch the shared posicao field.
            int pos = 0;
            while (true) {
                // Results are ordered by Controle so the LIMIT pages do not overlap or skip rows
                // between requests.
                sql = "SELECT Controle, Cliente, Emissao, Vencto, Valor, Pago, Carteira FROM areceber WHERE ((Condicao = 'A') AND (Filial = " + String.valueOf(pub.config.filial) + ")) ORDER BY Controle LIMIT " + String.valueOf(pos) + ",200;";

                res = Api.APILer(sql);
                if (res.isEmpty()) {
                    // An empty first page reports that nothing was found; an empty later page
                    // means all pages were read.
                    if (Api.merro.equals("VAZIO")) {
                        if (pos == 0) {
                            runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Contas não localizados..."));
                            return;
                        } else {
                            runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Importação Concluída..."));
                            return;
                        }
                    }
                    else {
                        runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Contas:" + Api.merro));
                        return;
                    }
                }

                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    jDados = jaDados.getJSONObject(i);
                    conta = new ContaClasse();
                    conta.id = Long.parseLong(jDados.getString("Controle"));
                    conta.cliente = Long.parseLong(jDados.getString("Cliente"));
                    // Server date text is turned into a date by TextoData and written back as
                    // dd/MM/yyyy text.
                    conta.emissao = Funcoes.FormataData(Funcoes.TextoData(jDados.getString("Emissao")), "dd/MM/yyyy");
                    conta.vencto = Funcoes.FormataData(Funcoes.TextoData(jDados.getString("Vencto")),"dd/MM/yyyy");
                    conta.vlroriginal = Double.parseDouble(jDados.getString("Valor"));
                    conta.vlrpago = Double.parseDouble(jDados.getString("Pago"));
                    conta.carteira = Integer.parseInt(jDados.getString("Carteira"));
                    // Every imported account starts open, with no payment wallet and not marked
                    // for receipt.
                    conta.status = "A";
                    conta.cartpagto = 0;
                    // Balance is the original value minus what was already paid: Valor 150.00 with
                    // Pago 50.00 stores 100.00.
                    conta.vlrsaldo = conta.vlroriginal - conta.vlrpago;
                    conta.receber = false;
                    conta.incluir(getApplicationContext());
                }

                pos = pos + 200;
            }
        }
        catch (Exception ex) {
            // Both the log call and the notice are posted to the UI thread.
            runOnUiThread(() -> {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-CONTA", ex.getMessage(), ex.toString());
                pub.Aviso(getApplicationContext(),"CONTA - " + ex.getMessage());
            });
        }
    }

    /**
     * Runs on a background thread. It empties the local product, grade, alternate unit and barcode
     * tables. It then checks for an unsettled load for this vendor; if one exists, only products
     * with a balance in that load are fetched. Products are paged 250 at a time with an optional
     * price markup. When paging ends, grades, alternate units and barcodes are copied in full and
     * true is returned.
     */
    private Boolean ImportarProdutos() {
        String sql, res;
        Boolean result = false;
        JSONArray jaDados;
        JSONObject jDados;
        MeuBD db;
        SQLiteDatabase bd;
        ProdutoClasse prod = null;
        GradeClasse grade = null;
        UAltClasse ualt = null;
        CBarraClasse cbarra = null;
        double vlrvenda = 0;
        long idcarga = 0;

        try {
            runOnUiThread(() -> mostraMsg("Limpando local..."));
            db = new MeuBD(getApplicationContext());
            bd = db.getWritableDatabase();

            try {
                bd.execSQL("DELETE FROM produto;");
                bd.execSQL("DELETE FROM grade;");
                bd.execSQL("DELETE FROM ualt;");
                bd.execSQL("DELETE FROM cbarra;");
                bd.close();
            }
            catch (Exception e_erro) {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-PRODUTO", e_erro.getMessage(), e_erro.toString());
                runOnUiThread(() -> pub.Aviso(getApplicationContext(),"Produto - " + e_erro.getMessage()));
                bd.close();
                return result;
            }

            // The shared offset is reset before paging starts.
            posicao = 0;
            runOnUiThread(() -> mostraMsg("Verificando carregamento..."));
            // The first row's Id is taken as the active load. An empty response, whether no load
            // or an error, leaves idcarga at 0, and every product query then runs without load
            // filtering.
            sql = "SELECT Id FROM carregamento WHERE ((Vendedor = " + String.valueOf(pub.config.vendedor) + ") AND (Acertado = False));";
            res = Api.APILer(sql);
            if (!res.isEmpty()) {
                jaDados = new JSONArray(res);
                idcarga = Long.parseLong(jaDados.getJSONObject(0).getString("Id"));
            }

            while (true) {
                runOnUiThread(() -> mostraMsg("Lendo produtos (" + String.valueOf(posicao) + ")..."));
                // With no load, products come straight from produtos. With a load, an inner join
                // with carregamento_saldo keeps only products listed in a load's balance; the load
                // itself is selected further down. Branch 0 products are included alongside the
                // configured branch.
                if (idcarga == 0) {
                    sql = "SELECT p.CodProduto, p.DescricaoCurta, g.Descricao, p.UnidadeVenda, p.PrecoBaseVenda, p.PrecoAtacado, p.PrecoCusto, p.Estoque, p.NCM, p.Substituido, p.CodAlternativo, i.Imagem, i.Imagem2, p.Marca, p.Cor, p.Tamanho FROM produtos p INNER JOIN gruposprodutos g ON p.CodGrupo = g.CodGrupo LEFT JOIN prod_imagem i ON p.CodProduto = i.Produto WHERE (((p.Filial = 0) OR (p.Filial = " + String.valueOf(pub.config.filial) + ")) AND ";
                }
                else {
                    sql = "SELECT p.CodProduto, p.DescricaoCurta, g.Descricao, p.UnidadeVenda, p.PrecoBaseVenda, p.PrecoAtacado, p.PrecoCusto, p.Estoque, p.NCM, p.Substituido, p.CodAlternativo, i.Imagem, i.Imagem2, p.Marca, p.Cor, p.Tamanho FROM produtos p INNER JOIN gruposprodutos g ON p.CodGrupo = g.CodGrupo INNER JOIN carregamento_saldo s ON p.CodProduto = s.Produto LEFT JOIN prod_imagem i ON p.CodProduto = i.Produto WHERE (((p.Filial = 0) OR (p.Filial = " + String.valueOf(pub.config.filial) + ")) AND ";
                }

                // When zero stock is not allowed, the stock test uses p.Estoque without a load and
                // the load's s.Saldo with one.
                if (!pub.config.estoquezero) {
                    if (idcarga == 0) {
                        sql = sql + "(p.Estoque > 0) AND ";
                    } else {
                        sql = sql + "(s.Saldo > 0) AND ";
                    }
                }
                if (pub.config.grupo != 0) {
                    sql = sql + "(p.CodGrupo = " + String.valueOf(pub.config.grupo) + ") AND ";
                }
                // Restricts the joined balance rows to the active load found above.
                if (idcarga != 0) {
                    sql = sql + "(s.Carregamento = " + String.valueOf(idcarga) + ") AND ";
                }
                // Each earlier fragment ends in "AND ", so this last condition completes the WHERE
                // and closes the parentheses opened by the base query. Pages hold 250 rows.
                sql = sql + "(p.Inativo <> True)) ORDER BY CodProduto LIMIT " + String.valueOf(posicao) + ", 250";

                res = Api.APILer(sql);
                if (res.isEmpty()) {
                    if (Api.merro.equals("VAZIO")) {
                        if (posicao == 0) {
                            runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Produtos não localizados..."));
                            return result;
                        } else {
                            runOnUiThread(() -> mostraMsg("Lendo grade..."));
                            // Grades, alternate units and barcodes are read with no filter, so
                            // rows for products not imported above are stored too. An empty
                            // response for any of them is skipped.
                            sql = "SELECT * FROM grade;";
                            res = Api.APILer(sql);
                            if (!res.isEmpty()) {
                                jaDados = new JSONArray(res);
                                for (int i = 0; i < jaDados.length(); i++) {
                                    jDados = jaDados.getJSONObject(i);
                                    grade = new GradeClasse();
                                    grade.produto = Long.parseLong(jDados.getString("Produto"));
                                    grade.sigla = jDados.getString("Sigla");
                                    grade.descricao = jDados.getString("Descricao");
                                    grade.incluir(getApplicationContext());
                                }
                            }
                            runOnUiThread(() -> mostraMsg("Lendo Unidade Alternativa..."));
                            sql = "SELECT * FROM prod_ualt;";
                            res = Api.APILer(sql);
                            if (!res.isEmpty()) {
                                jaDados = new JSONArray(res);
                                for (int i = 0; i < jaDados.length(); i++) {
                                    jDados = jaDados.getJSONObject(i);
                                    ualt = new UAltClasse();
                                    ualt.produto = Long.parseLong(jDados.getString("Produto"));
                                    ualt.varejo = Double.parseDouble(jDados.getString("PrecoV"));
                                    ualt.atacado = Double.parseDouble(jDados.getString("PrecoA"));
                                    ualt.unidade = jDados.getString("Unidade");
                                    ualt.fator = Double.parseDouble(jDados.getString("Fator"));
                                    ualt.incluir(getApplicationContext());
                                }
                            }
                            runOnUiThread(() -> mostraMsg("Códigos de Barra..."));
                            sql = "SELECT * FROM codbarras;";

                            res = Api.APILer(sql);
                            if (!res.isEmpty()) {
                                jaDados = new JSONArray(res);
                                for (int i = 0; i < jaDados.length(); i++) {
                                    jDados = jaDados.getJSONObject(i);
                                    cbarra = new CBarraClasse();
                                    cbarra.cbarra = jDados.getString("CodBarra");
                                    cbarra.produto = Long.parseLong(jDados.getString("Produto"));
                                    cbarra.incluir(getApplicationContext());
                                }
                            }

                            // Success does not depend on the three follow-up tables having any
                            // rows.
                            return true;
                        }
                    } else {
                        runOnUiThread(() -> pub.Aviso(getApplicationContext(), "Produtos: " + Api.merro));
                        return result;
                    }
                }

                jaDados = new JSONArray(res);
                for (int i = 0; i < jaDados.length(); i++) {
                    prod = new ProdutoClasse();
                    jDados = jaDados.getJSONObject(i);
                    // Base price before any markup; wholesale price and cost below are stored
                    // exactly as sent.
                    vlrvenda = Double.parseDouble(jDados.getString("PrecoBaseVenda"));
                    // The markup applies only when acrescimo is positive and limitardesconto is
                    // off: the price grows by acrescimo / 100 of itself. It is then formatted with
                    // the "0.00" pattern and parsed back to a double.
                    if ((pub.config.acrescimo > 0) && (pub.config.limitardesconto == false)) {
                        vlrvenda = vlrvenda + (vlrvenda * (pub.config.acrescimo / 100));
                        vlrvenda = Double.parseDouble(Funcoes.FormataSQL(vlrvenda, "0.00"));
                    }

                    // Size and color are appended to the short description, and the outer trim
                    // removes trailing blanks. "CAMISA" with size "M" and no color gives "CAMISA M
                    // ", stored as "CAMISA M"; an empty size between two parts leaves a double
                    // space inside.
                    String desc = jDados.getString("DescricaoCurta").trim() + " " + jDados.getString("Tamanho").trim() + " " + jDados.getString("Cor").trim();
                    desc = desc.trim();

                    prod.produto = Long.parseLong(jDados.getString("CodProduto"));
                    prod.descricao = desc.trim();
                    prod.grupo = jDados.getString("Descricao");
                    prod.unidade = jDados.getString("UnidadeVenda");
                    prod.preco1 = vlrvenda;
                    prod.preco2 = Double.parseDouble(jDados.getString("PrecoAtacado"));
                    prod.custo = Double.parseDouble(jDados.getString("PrecoCusto"));
                    // Any non-zero Substituido value marks the product as replaced.
                    prod.substituido = (Integer.parseInt(jDados.getString("Substituido")) != 0);
                    // Available stock is p.Estoque even when a load is active, since the load
                    // balance is not selected.
                    prod.disponivel = Double.parseDouble(jDados.getString("Estoque"));

                    // Image columns come from a LEFT JOIN; each one is copied only when non-empty,
                    // otherwise an empty string is stored.
                    if (!jDados.getString("Imagem").isEmpty())
                        prod.imagem = jDados.getString("Imagem");
                    else
                        prod.imagem = "";
                    if (!jDados.getString("Imagem2").isEmpty())
                        prod.imagem1 = jDados.getString("Imagem2");
                    else
                        prod.imagem1 = "";

                    prod.ncm = jDados.getString("NCM");
                    prod.alternativo = jDados.getString("CodAlternativo");
                    prod.marca = jDados.getString("Marca");
                    prod.incluir(getApplicationContext());
                }
                // Moves the offset past the page just stored.
                posicao = posicao + 250;
            }
        }
        catch (Exception ex) {
            runOnUiThread(() -> {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-PRODUTO", ex.getMessage(), ex.toString());
                pub.Aviso(getApplicationContext(),"PRODUTO - " + ex.getMessage());
            });
        }

        return result;
    }

    /**
     * Copies the app database file into the external cache as janusvendas_bck.db, overwriting any
     * earlier copy. It then offers the copy through a send intent with a chooser. Runs on the UI
     * thread, so a large file blocks the screen while it is copied.
     */
    private void Backup()
    {
        try {
            try {
                File db = new File(getDatabasePath("janusvendas.db").getPath());
                File destino = new File(getExternalCacheDir(), "janusvendas_bck.db");

                try (InputStream in = new FileInputStream(db);
                     OutputStream out = new FileOutputStream(destino)) {
                    // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the
                    // loop.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }

                // The authority must match a FileProvider declared for the app whose paths cover
                // the external cache; otherwise getUriForFile throws IllegalArgumentException,
                // which the outer catch reports.
                Uri uri = FileProvider.getUriForFile(
                        this,
                        "br.com.midalix.janusvendas.fileprovider",
                        destino
                );

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/octet-stream"); // tipo genérico para qualquer arquivo
                // The recipient, subject and body are only pre-filled; the user can change them in
                // the chosen app.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"desenvolvimento@empresa.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Backup do banco de dados");
                intent.putExtra(Intent.EXTRA_TEXT, "Segue em anexo o arquivo do banco.");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Abrir seletor de apps de e-mail
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The chooser is shown only when some app can handle the send intent;
                    // otherwise the failure is logged and a notice shown.
                    startActivity(Intent.createChooser(intent, "Enviar email com banco"));
                } else {
                    pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", "Nao achou app para envio de email", "");
                    pub.Aviso(getApplicationContext(), "Backup - Nao achou app para envio de email.");
                }
            }
            catch (java.io.IOException e) {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", e.getMessage(), e.toString());
                pub.Aviso(getApplicationContext(), "Backup - " + e.getMessage());
            }
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", ex.getMessage(), ex.toString());
            pub.Aviso(getApplicationContext(),"Backup - " + ex.getMessage());
        }
    }

    /**
     * Asks for confirmation and, on yes, calls Envios.EnviarClientes on the UI thread. A false
     * result shows pub.gerro. The try covers building and showing the dialog, not the click
     * handler, which runs later.
     */
    private void EnviarClientes() {
        try {
            AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
            auxAlerta.setTitle("A T E N Ç Ã O ! !");
            auxAlerta.setMessage("Confirma o envio dos clientes NOVOS e ALTERADOS para o SERVIDOR?");
            //Evento caso a opção seja sim
            auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                // Envios.EnviarClientes reports failure through its return value and leaves the
                // reason in pub.gerro.
                if (!Envios.EnviarClientes(getApplicationContext())) {
                    pub.Aviso(getApplicationContext(), "E.CLIENTES - " + pub.gerro);
                }
                dialog.dismiss();
            });
            //Evento caso a opção seja não
            auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
            //Exibe o Alerta
            auxAlerta.show();
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "ENVIAR-CLIENTES: ", ex.getMessage(), ex.toString());
            pub.Aviso(getApplicationContext(),"E.CLIENTES - " + ex.getMessage());
        }
    }

    /**
     * On yes, sends finished sales when pub.config.vendamontada is set and quotes otherwise; each
     * path shows pub.gerro on failure with its own prefix.
     */
    private void EnviarVendas() {
        try {
            AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
            auxAlerta.setTitle("A T E N Ç Ã O ! !");
            auxAlerta.setMessage("Confirma o envio das VENDAS REALIZADAS para o SERVIDOR?");
            //Evento caso a opção seja sim
            auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                if (pub.config.vendamontada) {
                    if (!Envios.EnviarVendas(getApplicationContext())) {
                        pub.Aviso(getApplicationContext(), "E.VENDAS - " + pub.gerro);
                    }
                }
                else {
                    if (!Envios.EnviarOrcamentos(getApplicationContext())) {
                        pub.Aviso(getApplicationContext(), "E.ORÇAMENTOS - " + pub.gerro);
                    }
                }
                dialog.dismiss();
            });
            //Evento caso a opção seja não
            auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
            //Exibe o Alerta
            auxAlerta.show();
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "ENVIAR-VENDAS: ", ex.getMessage(), ex.toString());
            pub.Aviso(getApplicationContext(),"E.VENDAS - " + ex.getMessage());
        }
    }

    /**
     * On yes, calls Envios.EnviarRecebimentos on the UI thread and shows pub.gerro if it returns
     * false.
     */
    private void EnviarRecebimentos() {
        try {
            AlertDialog.Builder auxAlerta = new AlertDialog.Builder(AComunicacao.this);
            auxAlerta.setTitle("A T E N Ç Ã O ! !");
            auxAlerta.setMessage("Confirma o envio dos RECEBIMENTOS para o SERVIDOR?");
            //Evento caso a opção seja sim
            auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                if (!Envios.EnviarRecebimentos(getApplicationContext())) {
                    pub.Aviso(getApplicationContext(), "E.RECEBE - " + pub.gerro);
                }
                dialog.dismiss();
            });
            //Evento caso a opção seja não
            auxAlerta.setNegativeButton("NÃO", (dialog, id) -> dialog.dismiss());
            //Exibe o Alerta
            auxAlerta.show();
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "ENVIAR-RECEBE: ", ex.getMessage(), ex.toString());
            pub.Aviso(getApplicationContext(),"E.RECEBE - " + ex.getMessage());
        }
    }

    /**
     * On yes, it first replaces NULL start and end times with empty text, because the INSERT text
     * below calls trim on them. It then lists unsent visits and builds one INSERT per visit for
     * the server's visita_vendedor table. All of them are sent in one Api.APITrans call, and the
     * local visits are marked sent only if that call succeeds.
     */
    private void EnviarVisitas() {
        try {
            AlertDialog.Builder auxAlerta = new AlertDialog.Builder(this);
            auxAlerta.setTitle("A T E N Ç Ã O ! !");
            auxAlerta.setMessage("Confirma o envio das VISITAS para o SERVIDOR?");
            //Evento caso a opção seja sim
            auxAlerta.setPositiveButton("SIM", (dialog, id) -> {
                ArrayList<Visita> alivis;
                ArrayList<String> comandos;
                String sql;

                try {
                    MeuBD db = new MeuBD(getApplicationContext());
                    // Both time columns are normalized before listing, so every listed visit has
                    // non-null horainicio and horafinal.
                    sql = "UPDATE visita SET horainicio = '' WHERE horainicio IS NULL;";
                    db.Executar(sql);
                    sql = "UPDATE visita SET horafinal = '' WHERE horafinal IS NULL;";
                    db.Executar(sql);

                    // Only visits with enviado = 0 are listed.
                    alivis = new Visita().listar(getApplicationContext(), "WHERE enviado = 0");
                    // listar returning null is treated as nothing to send.
                    if (alivis == null) {
                        dialog.dismiss();
                        pub.Aviso(getApplicationContext(), "Nenhuma Visita para enviar.");
                        return;
                    }

                    comandos = new ArrayList<>();
                    // Each command inserts with Id 0 and this device's vendor. The date is
                    // formatted as yyyy-MM-dd. The three interest fields are encoded with
                    // Funcoes.TxtTo64, and the remaining text fields pass through textoSQL.
                    for (int i = 0; i < alivis.size(); i++) {
                        // aspas simples e barras invertidas dos campos de texto são escapadas para não quebrar o comando SQL
                        sql = "INSERT INTO visita_vendedor (Id, Vendedor, DataHora, Cliente, Comprou, Vendeu, IntCompra, IntVenda, IntTroca, Obs, HoraInicio, HoraFinal) " +
                                "VALUES (0," +
                                String.valueOf(pub.config.vendedor) + ", " +
                                "'" + Funcoes.FormataData(alivis.get(i).datahora, "yyyy-MM-dd") + "', " +
                                String.valueOf(alivis.get(i).cliente) + ", " +
                                "'" + textoSQL(String.valueOf(alivis.get(i).comprou)) + "', " +
                                "'" + textoSQL(String.valueOf(alivis.get(i).vendeu)) + "', " +
                                "'" + Funcoes.TxtTo64(alivis.get(i).intcompra) + "', " +
                                "'" + Funcoes.TxtTo64(alivis.get(i).intvenda) + "', " +
                                "'" + Funcoes.TxtTo64(alivis.get(i).inttroca) + "', " +
                                "'" + textoSQL(alivis.get(i).obs) + "', " +
                                "'" + textoSQL(alivis.get(i).horainicio.trim()) + "','" + textoSQL(alivis.get(i).horafinal.trim()) + "');";
                        comandos.add(sql);
                    }

                    // The whole list is sent in one call. On failure no local row is changed, so
                    // the same visits are listed again on the next attempt.
                    if (!Api.APITrans(comandos)) {
                        dialog.dismiss();
                        pub.Aviso(getApplicationContext(), "E.VISITAS - " + Api.merro);
                        return;
                    }

                    db = new MeuBD(getApplicationContext());
                    // The update has no WHERE clause, so every local visit row is marked sent,
                    // including rows that were already sent.
                    db.Executar("UPDATE visita SET enviado = 1;");
                    dialog.dismiss();
                }
                catch (Exception ex) {
                    // Errors inside the handler are caught here, since the outer try has already
                    // finished by the time the button is pressed.
                    dialog.dismiss();
                    pub.LogarErro(getApplicationContext(), "ENVIAR-VISITAS: ", ex.getMessage(), ex.toString());
                    pub.Aviso(getApplicationContext(), "E.VISITAS - " + ex.getMessage());
                    return;
                }
            });
            //Evento caso a opção seja não
            auxAlerta.setNegativeButton("NÃO", (dialog, id) -> {
                dialog.dismiss();
            });
            //Exibe o Alerta
            auxAlerta.show();
        }
        catch (Exception ex) {
            pub.LogarErro(getApplicationContext(), "ENVIAR-VISITAS: ", ex.getMessage(), ex.toString());
            pub.Aviso(getApplicationContext(), "E.VISITAS - " + ex.getMessage());
        }
    }

    /**
     * Escapes text for a single-quoted SQL literal: each backslash is doubled and each quote
     * doubled. "it's" becomes "it''s" and "a\b" becomes "a\\b". A null input returns null, which
     * string concatenation writes as the text null.
     */
    private static String textoSQL(String valor) {
        if (valor == null) return null;
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Runs on the caller's thread, which for the click handlers is the UI thread. The check asks
     * the server for a vendedores row for the configured vendor whose Fornecedor is not 999. An
     * empty response, whether no row or an API error, writes the refusal text and returns false.
     * An exception is logged, shown, and also returns false.
     */
    private boolean checarVendedor() {
        String sql;
        String res;
        boolean retorno = false;

        try {
            sql = "SELECT * FROM vendedores WHERE Vendedor = " + String.valueOf(pub.config.vendedor) + " AND Fornecedor <> 999;";
            res = Api.APILer(sql);
            // No row and a failed request look the same here; both block the action.
            if (res.isEmpty()) {
                tmsg.setText("Usuário não autorizado...");
                return retorno;
            }
            retorno = true;
        }
        catch (Exception ex) {
            pub.LogarErro(this, "CHK-VENDEDOR: ", ex.getMessage(), ex.toString());
            pub.Aviso(this,"CHK-VENDEDOR - " + ex.getMessage());
        }
        return retorno;
    }


}
