/*
 * Lets the user edit one installment picked elsewhere. pub.parcalt indexes the shared list
 * pub.lparcs, and that entry's due date and value fill the two fields. Saving writes both back
 * into the same list entry and closes, so the caller sees the change through the shared list.
 * pub.parcalt must be a valid index before this screen opens.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class AAlterarParcela extends AppCompatActivity {
    private EditText eAltParData;
    private EditText eAltParValor;
    private Button bAltParGravar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lalterarparcela);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        eAltParData = (EditText) findViewById(R.id.eAltParData);
        eAltParData.setText(pub.lparcs.get(pub.parcalt).vencto);
        eAltParValor = (EditText) findViewById(R.id.eAltParValor);
        // The value is shown through the "0.00" pattern.
        eAltParValor.setText(Funcoes.FormataSQL(pub.lparcs.get(pub.parcalt).valor, "0.00"));
        bAltParGravar = (Button) findViewById(R.id.bAltParGravar);
        bAltParGravar.setOnClickListener(v -> Gravar());
    }

    private void Gravar() {
        try {
            // The due date is stored as the typed text.
            pub.lparcs.get(pub.parcalt).vencto = String.valueOf(eAltParData.getText());
            // The date is already written before this parse, so a value that fails to parse leaves
            // the new date next to the old value.
            pub.lparcs.get(pub.parcalt).valor = Double.parseDouble(String.valueOf(eAltParValor.getText()));
            AAlterarParcela.this.finish();
        } catch (Exception e) {
            pub.gerro = e.getMessage();
            pub.Aviso(this, pub.gerro);
            pub.LogarErro(this, "ALTERAR-PARCELA", pub.gerro, e.toString());
        }
    }
}
