/*
 * Lists the units in pub.lualt and lets the user pick one. Picking a row closes the screen with
 * that row's unidade chosen. The back gesture and the back text both clear pub.produnid to an
 * empty string before closing, so an empty value tells the caller nothing was chosen.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.ualtadapter;

public class ALancarAlt extends AppCompatActivity {

    private ListView lista;
    private TextView tvoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llancaralt);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pub.produnid = "";
                finish();
            }
        });

        tvoltar = findViewById( R.id.tSUAVoltar );
        tvoltar.setOnClickListener(view -> {
            pub.produnid = "";
            finish();
        });

        lista = findViewById( R.id.tSUALista );
        // Rows map by position to pub.lualt, which the click handler below reads by the same
        // index.
        ualtadapter adaptador = new ualtadapter( this, R.layout.lualtrow, pub.lualt );
        lista.setAdapter( adaptador );
        // A unidade escolhida fica em pub.produnid
        lista.setOnItemClickListener( (parent, view, position, id) -> {
            pub.produnid = pub.lualt.get( position ).unidade;
            finish();
        });
    }
}
