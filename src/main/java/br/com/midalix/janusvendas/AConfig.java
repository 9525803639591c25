/*
 * Settings screen over the shared pub.config. onCreate copies its values into the fields and
 * checkboxes. Saving copies the screen back and re-reads the seller's settings through
 * pub.LerCfgVendedor. It then merges flags from the pub.cfsvend JSON, persists with
 * pub.GravarConfigs, and closes only if that succeeds. The read-seller button only runs
 * LerCfgVendedor for the typed seller number. Back closes without saving.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class AConfig extends AppCompatActivity {
    private EditText eservlocal;
    private EditText eservremoto;
    private Button bgravar;
    private Button blervendedor;
    private CheckBox cimpressora58;
    private CheckBox cimpressorablue;
    private CheckBox cimpressorausb;
    private CheckBox cimpressorarede;
    private CheckBox chomologacao;
    private EditText elocalddns;
    private EditText evendedor;
    private EditText eimpressora;
    private EditText erota;
    private EditText efilial;
    private EditText egrupo;
    private JSONObject cfsvend = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lconfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Back only finishes, so anything typed is dropped and pub.config is left as it was.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AConfig.this.finish();
            }
        });
        bgravar = (Button) findViewById(R.id.bGravarConfigs);
        bgravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GravarSair();
            }
        });

        blervendedor = (Button) findViewById(R.id.bCfgLeVendedor);
        blervendedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The boolean result is ignored here. Non-numeric seller text throws
                    // NumberFormatException, which is reported with the "Config-LeVend:" prefix.
                    pub.LerCfgVendedor(AConfig.this, Integer.parseInt(String.valueOf(evendedor.getText())));
                } catch (Exception e) {
                    pub.Aviso(AConfig.this, "Config-LeVend: " + e.getMessage());
                }
            }
        });

        // One try covers all the fills, so an exception stops at that view and the views after it
        // stay empty.
        try {
            eservlocal = (EditText) findViewById(R.id.eServLocal);
            eservlocal.setText(pub.config.servlocal);
            eservremoto = (EditText) findViewById(R.id.eServRemoto);
            eservremoto.setText(pub.config.servremoto);
            elocalddns = (EditText) findViewById(R.id.eLocalDDNS);
            elocalddns.setText(pub.config.localddns);
            evendedor = (EditText) findViewById(R.id.eVendedor);
            evendedor.setText(String.valueOf(pub.config.vendedor));
            erota = (EditText) findViewById(R.id.eRota);
            erota.setText(String.valueOf(pub.config.rota));
            efilial = (EditText) findViewById(R.id.eFilial);
            efilial.setText(String.valueOf(pub.config.filial));
            egrupo = (EditText) findViewById(R.id.eGrupo);
            egrupo.setText(String.valueOf(pub.config.grupo));
            eimpressora = (EditText) findViewById(R.id.eImpressora);
            eimpressora.setText((pub.config.impressora));
            chomologacao = (CheckBox) findViewById(R.id.cEmitirHomologacao);
            chomologacao.setChecked(pub.config.homologacao);
            cimpressora58 = (CheckBox) findViewById(R.id.cImpressora58);
            cimpressora58.setChecked(pub.config.imp58mm);
            cimpressorablue = (CheckBox) findViewById(R.id.cImpressoraBlue);
            cimpressorablue.setChecked(pub.config.impressorablue);
            cimpressorausb = (CheckBox) findViewById(R.id.cImpressoraUSB);
            cimpressorausb.setChecked(pub.config.impressorausb);
            cimpressorarede = (CheckBox) findViewById(R.id.cImpressoraRede);
            cimpressorarede.setChecked(pub.config.impressoratcp);
        } catch (Exception e) {
            pub.LogarErro(this, "CONFIG", e.getMessage(), e.toString());
            pub.Aviso(this, "Config: " + e.getMessage());
        }
    }

    private void GravarSair() {
        try {
            // The two server addresses go into pub.config before the seller check. They change in
            // memory even when that check fails and nothing is persisted.
            pub.config.servlocal = String.valueOf(eservlocal.getText());
            pub.config.servremoto = String.valueOf(eservremoto.getText());

            // Only saves when the seller's settings (pub.cfsvend) could be read
            if (pub.LerCfgVendedor(this, Integer.parseInt(String.valueOf(evendedor.getText())))) {
                pub.config.localddns = String.valueOf(elocalddns.getText());
                // Each Integer.parseInt throws on empty or non-numeric text. The jump to the catch
                // then leaves pub.config holding only the assignments made before it, and
                // GravarConfigs is not called.
                pub.config.vendedor = Integer.parseInt(String.valueOf(evendedor.getText()));
                pub.config.rota = Integer.parseInt(String.valueOf(erota.getText()));
                pub.config.filial = Integer.parseInt(String.valueOf(efilial.getText()));
                pub.config.grupo = Integer.parseInt(String.valueOf(egrupo.getText()));
                // Seller values arrive as JSON strings and are parsed here. A missing key makes
                // getString throw, which also ends up in the catch.
                pub.config.diasprazo = Integer.parseInt(pub.cfsvend.getString("diasprazo"));
                pub.config.bancoboleto = Integer.parseInt(pub.cfsvend.getString("bancoboleto"));
                pub.config.impressora = String.valueOf(eimpressora.getText());

                // Any text other than "0" counts as true, so "1" or "S" give true and only "0"
                // gives false.
                pub.config.pedirsenha = !pub.cfsvend.getString("pedirsenha").equals("0");
                pub.config.precoatacado = !pub.cfsvend.getString("precoatacado").equals("0");
                pub.config.estoquezero = !pub.cfsvend.getString("estoquezero").equals("0");
                pub.config.clientesvendedor = !pub.cfsvend.getString("clientesvendedor").equals("0");
                pub.config.vendamontada = !pub.cfsvend.getString("vendamontada").equals("0");
                pub.config.pedirassinatura = !pub.cfsvend.getString("pedirassinatura").equals("0");
                pub.config.naogerarfinanceiro = !pub.cfsvend.getString("naogerarfinanceiro").equals("0");
                pub.config.umaparcela = !pub.cfsvend.getString("umaparcela").equals("0");
                pub.config.enviarautomatico = !pub.cfsvend.getString("enviarautomatico").equals("0");
                pub.config.pedirvencimento = !pub.cfsvend.getString("pedirvencimento").equals("0");
                pub.config.mostracusto = !pub.cfsvend.getString("mostracusto").equals("0");
                pub.config.liberarpreco = !pub.cfsvend.getString("liberarpreco").equals("0");
                // Printer and homologation choices come from the checkboxes on this screen, not
                // from the seller settings.
                pub.config.imp58mm = cimpressora58.isChecked();
                pub.config.impressorablue = cimpressorablue.isChecked();
                pub.config.impressorausb = cimpressorausb.isChecked();
                pub.config.impressoratcp = cimpressorarede.isChecked();
                pub.config.homologacao = chomologacao.isChecked();
                // Double.parseDouble needs a dot as the decimal separator, so "1,5" throws.
                pub.config.acrescimo = Double.parseDouble(pub.cfsvend.getString("acrescimo"));
                pub.config.selecionapreco = !pub.cfsvend.getString("selecionapreco").equals("0");
                // From here the JSON keys differ from the config names. estoquezerosover feeds
                // estoquezerosoconsulta, and opcaovaga02, 03 and 04 feed limitardesconto,
                // visibilidade and limitaraumento.
                pub.config.estoquezerosoconsulta = !pub.cfsvend.getString("estoquezerosover").equals("0");
                pub.config.limitardesconto = !pub.cfsvend.getString("opcaovaga02").equals("0");
                pub.config.visibilidade = !pub.cfsvend.getString("opcaovaga03").equals("0");
                pub.config.limitaraumento = !pub.cfsvend.getString("opcaovaga04").equals("0");
                // If GravarConfigs returns false the screen stays open, and pub.config keeps the
                // new values in memory.
                if (pub.GravarConfigs(this)) {
                    AConfig.this.finish();
                }
            }

        } catch (Exception e) {
            pub.LogarErro(this, "CONFIG-GRAVAR", e.getMessage(), e.toString());
            pub.Aviso(this, "Config-Gravar: " + e.getMessage());
        }

    }
}
