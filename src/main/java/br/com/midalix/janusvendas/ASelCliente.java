/*
 * Lets the user pick a customer and hands the choice back through the shared static pub.cliente
 * rather than an Intent result. Filtrar builds a SQL WHERE clause from the filter text, loads the
 * matching rows through ClienteClasse.listar and binds them to the list. A tap either ends the
 * screen with that customer or, depending on pub.acesso, opens the customer form. Returning from
 * that form (request code 1) runs Filtrar again so edits show up.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.clienteadapter;
import br.com.midalix.janusvendas.classes.ClienteClasse;

import java.util.ArrayList;

public class ASelCliente extends AppCompatActivity {
    private MeuBD meubd;
    private EditText efiltro;
    private Button bfiltrar;
    private Button bincluir;
    private Button bconsumidor;
    private ListView lista;
    private ArrayList<ClienteClasse> aclies;
    private TextView tvoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lselcliente);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Back, like the "voltar" text, leaves pub.cliente at 0, so the caller sees no customer
        // chosen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pub.cliente = 0L;
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        meubd = new MeuBD(this);
        efiltro = findViewById(R.id.eFiltroCliente);
        efiltro.setText("");
        bfiltrar = findViewById(R.id.bLocCliente);
        bfiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filtrar();
            }
        });
        bincluir = findViewById(R.id.bIncCliente);
        bincluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is opened with pub.cliente cleared, whereas a tap on a row opens the
                // same form with that row's code set.
                pub.cliente = 0;
                Intent t = new Intent(ASelCliente.this, AIncCliente.class);
                startActivityForResult(t, 1);
            }
        });
        bconsumidor = findViewById(R.id.bSelConsumidor);
        bconsumidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consumer button returns the fixed code 1 instead of a listed customer.
                pub.cliente = 1L;
                finish();
            }
        });
        tvoltar = findViewById(R.id.tSelCVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub.cliente = 0L;
                finish();
            }
        });
        lista = findViewById(R.id.lClientes);
        // The first call runs with the empty filter, so fil stays "" and every customer is listed.
        Filtrar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Filtrar();
        }
    }

    /**
     * Builds the clause from the filter text, or none if the text is empty, and rebinds the list.
     * The item listener is set again on each call.
     */
    private void Filtrar() {
        try {
            String fil = "";
            String flt;
            if (!efiltro.getText().toString().isEmpty()) {
                flt = efiltro.getText().toString().trim();
                // Numeric text of 11 or more digits is compared as text with cnpj; shorter numbers
                // match the cliente code, so "123" gives WHERE cliente = 123.
                if (Funcoes.ENumerico(flt)) {
                    if (flt.length() >= 11) {
                        fil = "WHERE cnpj = '"+flt.trim()+"'";
                    } else {
                        fil = "WHERE cliente = "+flt.trim();
                    }
                } else {
                    // escape quotes so names with apostrophes do not break the SQL
                    flt = flt.replaceAll(" ", "%").replace("'", "''");
                    fil = "WHERE ((nome LIKE '%"+flt+"%') OR (fantasia LIKE '%"+flt+"%'))";
                }
            }
            ClienteClasse cli = new ClienteClasse();
            aclies = cli.listar(this, fil);
            // On null the previous adapter and its rows stay on screen.
            if (aclies == null) {
                return;
            }
            clienteadapter adapter = new clienteadapter(this, R.layout.lclienterow, aclies);
            lista.setAdapter(adapter);
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ClienteClasse c = (ClienteClasse) parent.getItemAtPosition(position);
                    pub.cliente = c.cliente;
                    // Only when pub.acesso is "S" does a tap end the screen with a selection;
                    // otherwise the row opens in the form and the list reloads on return.
                    if (pub.acesso.equals("S")) {
                        finish();
                    } else {
                        Intent t = new Intent(ASelCliente.this, AIncCliente.class);
                        startActivityForResult(t, 1);
                    }
                }
            });
        } catch (Exception e) {
            pub.Aviso(this, e.getMessage());
        }
    }
}
