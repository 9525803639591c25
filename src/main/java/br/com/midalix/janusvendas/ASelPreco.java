/*
 * Offers the product's retail and wholesale prices from pub; tapping one parses the shown text
 * back to a number, stores it in pub.precosel and closes the screen.
 */
package br.com.midalix.janusvendas;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ASelPreco extends AppCompatActivity {
    private TextView tvarejo;
    private TextView tatacado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lselpreco);
        // Leaving without a tap keeps pub.precosel at 0, the value meaning no price chosen.
        pub.precosel = 0.0;
        tvarejo = findViewById(R.id.tPrecoVarejo);
        tvarejo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comma is changed to a dot because Double.parseDouble only accepts a dot as
                // the decimal separator; "12,50" becomes 12.5.
                pub.precosel = Double.parseDouble(tvarejo.getText().toString().replace(",", "."));
                finish();
            }
        });
        tatacado = findViewById(R.id.tPrecoAtacado);
        tatacado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub.precosel = Double.parseDouble(tatacado.getText().toString().replace(",", "."));
                finish();
            }
        });
        tvarejo.setText(Funcoes.FormataSQL(pub.precovare, "0.00"));
        tatacado.setText(Funcoes.FormataSQL(pub.precoatac, "0.00"));
    }
}
