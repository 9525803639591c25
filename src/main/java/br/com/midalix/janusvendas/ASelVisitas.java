/*
 * Lists the stored visits and opens AVisita either to create one or to edit a tapped one, passing
 * the choice through pub.visSelecao. Each return from AVisita (request code 1) calls Montar again,
 * so new or edited visits appear.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.visitaadapter;
import br.com.midalix.janusvendas.classes.Visita;

import java.util.ArrayList;

public class ASelVisitas extends AppCompatActivity {
    private Button bIncluir;
    private TextView tvoltar;
    private ListView lLista;
    private ArrayList<Visita> vlista;
    private visitaadapter vadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lselvisitas);

        bIncluir = findViewById(R.id.bSVisIncluir);
        bIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selection of 0 opens AVisita for a new visit, as opposed to a tapped row's id.
                pub.visSelecao = 0L;
                Intent p = new Intent(ASelVisitas.this, AVisita.class);
                startActivityForResult(p, 1);
            }
        });
        tvoltar = findViewById(R.id.tSVisVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lLista = findViewById(R.id.lSVisLista);
        Montar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Montar();
        }
    }

    /**
     * Loads every visit with an empty filter and rebinds the list, adapter and click listener.
     */
    private void Montar() {
        try {
            Visita v = new Visita();
            ArrayList<Visita> lidas = v.listar(this, "");
            // When the query returns null, the previous list stays on screen, and vlista with it.
            if (lidas == null) {return;}
            vlista = lidas;
            vadapter = new visitaadapter(this, R.layout.lvisitarow, vlista);
            lLista.setAdapter(vadapter);
            lLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id is taken from vlista by position, which relies on the adapter showing
                    // vlista in its own order.
                    pub.visSelecao = vlista.get(position).id;
                    Intent p = new Intent(ASelVisitas.this, AVisita.class);
                    startActivityForResult(p, 1);
                }
            });
        } catch (Exception e) {
            pub.Aviso(this, e.getMessage());
        }
    }
}
