/*
 * Lists the wallets from CarteiraClasse.listar and returns the one tapped through pub. A tap sets
 * pub.carteira, pub.scarteira and pub.cartsigla, then closes the screen. Back sets only
 * pub.carteira to 0, which callers treat as no choice.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.carteiraadapter;
import br.com.midalix.janusvendas.classes.CarteiraClasse;

import java.util.ArrayList;

public class ASelCarteira extends AppCompatActivity {

    private ListView lista;
    private ArrayList<CarteiraClasse> lcarts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lselcarteira);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pub.carteira = 0L;
                finish();
            }
        });

        CarteiraClasse carteirlist = new CarteiraClasse();
        this.lcarts = carteirlist.listar(this);

        this.lista = findViewById(R.id.lCarLista);
        carteiraadapter adapter = new carteiraadapter(this, R.layout.lcarteirarow, this.lcarts);
        this.lista.setAdapter(adapter);

        this.lista.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes lcarts, the same list the adapter was built from.
            pub.carteira = this.lcarts.get(position).carteira;
            pub.scarteira = this.lcarts.get(position).descricao;
            pub.cartsigla = this.lcarts.get(position).sigla;
            finish();
        });

    }

}
