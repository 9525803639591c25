/*
 * Asks for a wallet and an amount to receive against pub.vlrreceber, then hands the result back
 * through static fields on pub. On success pub.carteirarecebida and pub.vlrrecebido are set.
 * Pressing back zeroes both, so the caller reads zeros as a cancel. The wallet is picked in
 * ASelCarteira (request code 3), which leaves its choice in pub.carteira, pub.scarteira and
 * pub.cartsigla.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class AReceber extends AppCompatActivity {

    private TextView  treceber;
    private Button bcarteira;
    private TextView tcarteira;
    private EditText erecebido;
    private Button breceber;

    /**
     * 0 means no wallet chosen yet; it is set only from onActivityResult.
     */
    private long carteira = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lreceber);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pub.carteirarecebida = 0L;
                pub.vlrrecebido = 0;
                finish();
            }
        });

        treceber = findViewById(R.id.tRecValor);
        treceber.setText(Funcoes.Formata(pub.vlrreceber, "0.00"));

        tcarteira = findViewById(R.id.tRecCarteira);
        erecebido = findViewById(R.id.eRecRecebido);
        erecebido.setText("0");

        breceber = findViewById(R.id.bRecReceber);
        breceber.setOnClickListener(v -> {
            // Both checks must pass before pub is written. The field starts at "0", so leaving it
            // unchanged is rejected, as is an empty or non-numeric value.
            if (this.carteira == 0L) {
                pub.Aviso(this, "Selecione uma carteira...");
                return;
            }
            // Text like 12.5 parses to 12.5. Text rejected by Funcoes.ENumerico counts as 0 and so
            // fails the check below.
            double vlr = Funcoes.ENumerico(erecebido.getText().toString()) ? Double.parseDouble(erecebido.getText().toString()) : 0;
            if (vlr == 0) {
                pub.Aviso(this, "Informe o valor a receber...");
                return;
            }
            pub.carteirarecebida = this.carteira;
            pub.vlrrecebido = vlr;
            finish();
        });

        bcarteira = findViewById(R.id.bRecCarteira);
        bcarteira.setOnClickListener(v -> {
            Intent it = new Intent(this, ASelCarteira.class);
            startActivityForResult(it, 3);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            // ASelCarteira zeroes pub.carteira on back, so a cancelled pick keeps any wallet
            // chosen before.
            if (pub.carteira == 0L)
                return;
            // Comparing from the literal also handles a null sigla. A PRZ wallet is refused and
            // the earlier choice stays.
            if ("PRZ".equals(pub.cartsigla)) {
                pub.Aviso(this, "Não pode receber conta a prazo...");
                return;
            }
            this.carteira = pub.carteira;
            this.tcarteira.setText(pub.scarteira);

        }

    }

}
