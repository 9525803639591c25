/*
 * Asks for a number to force and hands it back in the shared pub.forcarno. Opening the screen
 * resets pub.forcarno to 0, and the title shows pub.ultnota for reference. Saving stores the
 * parsed integer and closes. Leaving any other way leaves 0.
 */
package br.com.midalix.janusvendas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AForcarNo extends AppCompatActivity {

    private TextView tFNoTitulo;
    private EditText eFNoNumero;
    private Button bFNoGravar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aforcar_no);
        pub.forcarno = 0;
        tFNoTitulo = (TextView) findViewById(R.id.tFNoTitulo);
        tFNoTitulo.setText("Informar Novo Número (" + String.valueOf(pub.ultnota) + ")");
        eFNoNumero = (EditText) findViewById(R.id.eFNoNumero);
        bFNoGravar = (Button) findViewById(R.id.bFNoGravar);
        bFNoGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text is refused with a message, and the screen stays open.
                try {
                    // 0 and negative numbers parse without error, so typing 0 gives the same
                    // pub.forcarno as not choosing at all.
                    pub.forcarno = Integer.parseInt(eFNoNumero.getText().toString());
                } catch (NumberFormatException ex) {
                    pub.Aviso(AForcarNo.this, "Número inválido...");
                    return;
                }
                AForcarNo.this.finish();
            }
        });
    }
}
