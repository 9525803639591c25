/*
 * Edits the shared list pub.intLista of entries with marca, modelo and ano, under the title
 * pub.intTitulo. The list view's adapter works directly on that same list, so each add or remove
 * is followed by notifyDataSetChanged to redraw it. The include button shows a hidden panel, and
 * its save button appends one entry from the three fields, clears them and hides the panel again.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.intentoadapter;
import br.com.midalix.janusvendas.classes.visIntento;

public class AIntento extends AppCompatActivity {

    private TextView ttitulo;
    private ListView llista;
    private EditText emarca;
    private EditText emodelo;
    private EditText eano;
    private Button bincluir;
    private Button bgravar;
    private LinearLayout lincluir;
    private intentoadapter iadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lintento);

        lincluir = findViewById(R.id.lIntIncluir);
        // INVISIBLE keeps the panel's space in the layout while hiding it.
        lincluir.setVisibility(View.INVISIBLE);

        llista = findViewById(R.id.lIntLista);

        ttitulo = findViewById(R.id.tIntTitulo);
        ttitulo.setText(pub.intTitulo);

        emarca = findViewById(R.id.eIntMarca);
        emodelo = findViewById(R.id.eIntModelo);
        eano = findViewById(R.id.eIntAno);

        bincluir = findViewById(R.id.bIntIncluir);
        bincluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lincluir.setVisibility(View.VISIBLE);
            }
        });

        bgravar = findViewById(R.id.bIntGravar);
        bgravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are taken as typed, so empty fields still produce an entry.
                visIntento intTemp = new visIntento();
                intTemp.marca = emarca.getText().toString();
                intTemp.modelo = emodelo.getText().toString();
                intTemp.ano = eano.getText().toString();

                pub.intLista.add(intTemp);
                iadapter.notifyDataSetChanged();

                emarca.setText("");
                emodelo.setText("");
                eano.setText("");
                lincluir.setVisibility(View.INVISIBLE);

            }
        });

        // The adapter is created after the save listener is set, but that listener runs only on a
        // click after onCreate, when iadapter already exists.
        iadapter = new intentoadapter(this, R.layout.lvintentorow, pub.intLista);
        llista.setAdapter(iadapter);
        // Tocar num item o remove da lista
        llista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pub.intLista.remove(position);
                iadapter.notifyDataSetChanged();
            }
        });
    }

}
