/*
 * Creates or edits one visit record. onCreate starts a blank Visita when pub.visSelecao is 0, and
 * otherwise loads that visit and its client into the fields. Other screens exchange data through
 * pub rather than intent extras. The client chosen on the selection screen comes back through
 * pub.cliente. The purchase, sale and exchange buttons each fill pub.intLista from a JSON text
 * held in vi and open AIntento, and on return onActivityResult writes the list back as JSON into
 * the same field. Gravar copies the text fields into vi, inserts or updates by id, and closes on
 * success.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.Visita;
import br.com.midalix.janusvendas.classes.visIntento;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AVisita extends AppCompatActivity {

    private TextView tid;
    private TextView tcliente;
    private TextView tselcli;
    private EditText edata;
    private EditText einicio;
    private EditText efinal;
    private EditText ecomprou;
    private EditText evendeu;
    private EditText eobs;
    private Button bicompra;
    private Button bivenda;
    private Button bitroca;
    private Button bgravar;
    private TextView tvoltar;

    /**
     * vi is the record every handler reads and writes; it is assigned near the end of onCreate,
     * after the listeners are set but before any click can run.
     */
    private Visita vi;
    private ClienteClasse cli;
    /**
     * jarray is set by a button handler just before montarArray reads it, and holds no meaning
     * between clicks.
     */
    private JSONArray jarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lvisita);

        tid = findViewById(R.id.tEVisId);
        tcliente = findViewById (R.id.tEVisCliente);
        tselcli = findViewById(R.id.tEVisSelCliente);
        tselcli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing pub.cliente first means onActivityResult changes the visit's client
                // only if a code of 1 or more is stored there while the selection screen is open;
                // otherwise the current client stays.
                pub.cliente = 0;
                pub.acesso = "S";
                Intent selecliente = new Intent(AVisita.this, ASelCliente.class);
                startActivityForResult(selecliente, 1);
            }
        });

        edata= findViewById(R.id.eEVisData);
        einicio= findViewById(R.id.eEVisInicio);
        efinal= findViewById(R.id.eEVisFinal);
        ecomprou= findViewById(R.id.eEVisComprou);
        evendeu= findViewById(R.id.eEVisVendeu);
        eobs= findViewById(R.id.eEVisObs);

        bicompra= findViewById(R.id.bEVisCompra);
        bicompra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared list is replaced before each opening, so AIntento starts with only
                // this category's items; on a parse error the message is shown and the handler
                // returns with the list empty and AIntento not opened.
                pub.intLista = new ArrayList<>();
                if (!vi.intcompra.isEmpty()) {
                    try {
                        jarray = new JSONArray(vi.intcompra);
                    }
                    catch (JSONException ex) {
                        pub.Aviso(AVisita.this, ex.getMessage());
                        return;
                    }

                    montarArray();
                }

                pub.intTitulo = "Compra";
                Intent intento= new Intent(AVisita.this, AIntento.class);
                // Request code 11 tells onActivityResult to store the returned list in intcompra;
                // the sale button uses 21 and the exchange button 31.
                startActivityForResult(intento,11);
            }
        });

        bivenda = findViewById(R.id.bEVisVenda);
        bivenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pub.intLista = new ArrayList<>();
                if (!vi.intvenda.isEmpty()) {
                    try {
                        jarray = new JSONArray(vi.intvenda);
                    } catch (JSONException ex) {
                        pub.Aviso(AVisita.this, ex.getMessage());
                        return;
                    }

                    montarArray();
                }

                pub.intTitulo = "Venda";
                Intent intento = new Intent(AVisita.this, AIntento.class);
                startActivityForResult(intento, 21);
            }
        });

        bitroca = findViewById(R.id.bEVisTroca);
        bitroca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pub.intLista = new ArrayList<>();
                if (!vi.inttroca.isEmpty()) {
                    try {
                        jarray = new JSONArray(vi.inttroca);
                    } catch (JSONException ex) {
                        pub.Aviso(AVisita.this, ex.getMessage());
                        return;
                    }

                    montarArray();
                }

                pub.intTitulo = "Troca";
                Intent intento = new Intent(AVisita.this, AIntento.class);
                startActivityForResult(intento, 31);
            }
        });

        bgravar= findViewById(R.id.bEVisGravar);
        bgravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gravar();
            }
        });

        tvoltar = findViewById(R.id.tVisVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (pub.visSelecao == 0) {
            vi = new Visita();
            vi.id = 0;
            // Empty strings rather than null let the button handlers test isEmpty and open
            // AIntento with an empty list for a new visit.
            vi.intcompra = "";
            vi.intvenda = "";
            vi.inttroca ="";
        }
        else {

            vi = new Visita();
            vi.ler(AVisita.this, pub.visSelecao);
            // Only an existing visit fills the id label and the fields; vi.cliente is otherwise
            // assigned only when a client comes back from the selection screen.
            tid.setText("Visita "+String.valueOf(vi.id));

            cli = new ClienteClasse();
            cli.ler(AVisita.this, vi.cliente);
            // A cli.cliente of -1 after ler leaves the client label unchanged.
            if (cli.cliente != -1) {
                tcliente.setText(cli.nome);
            }

            // The date is shown as dd/MM/yyyy, the same pattern Gravar uses to parse it back.
            edata.setText(Funcoes.FormataData(vi.datahora,"dd/MM/yyyy" ));
            einicio.setText(vi.horainicio);
            efinal.setText(vi.horafinal);
            ecomprou.setText(vi.comprou);
            evendeu.setText(vi.vendeu);
            eobs.setText(vi.obs);

        }

        cli =  null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so the client and the lists are taken from pub however the
        // called screen closed.
        if ((requestCode == 1) && (pub.cliente >= 1)) {
            vi.cliente = pub.cliente;
            cli = new ClienteClasse();
            cli.ler(AVisita.this, vi.cliente);
            if (cli.cliente != -1){
                tcliente.setText(cli.nome);
            }
            cli=null;
        }
        // The JSON is stored only when the list has at least one entry; a null or empty list
        // leaves the previous intcompra text as it was. For example, three items returned become a
        // JSON array of three objects, which montarArray reads back on the next click.
        if ((requestCode == 11) && (pub.intLista!= null) && (!pub.intLista.isEmpty())) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pub.intLista);
                vi.intcompra = json;
            }
            catch (Exception ex) {
                pub.Aviso(AVisita.this, ex.getMessage());
            }
        }
        if ((requestCode == 21)  && (pub.intLista!= null) && (!pub.intLista.isEmpty())) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pub.intLista);
                vi.intvenda = json;
            }
            catch (Exception ex) {
                pub.Aviso(AVisita.this, ex.getMessage());
            }
        }
        if ((requestCode == 31)  && (pub.intLista!= null) && (!pub.intLista.isEmpty())) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pub.intLista);
                vi.inttroca = json;
            }
            catch (Exception ex) {
                pub.Aviso(AVisita.this, ex.getMessage());
            }
        }

    }

    /**
     * Appends each element of jarray to pub.intLista. A key missing from an element reads as "",
     * so every stored entry is kept. An element that is not an object throws and stops the loop;
     * earlier items stay in the list, and the caller still opens the screen.
     */
    private void montarArray() {
        try {
            for (int i=0; i <jarray.length(); i++) {
                visIntento vin = new visIntento();
                // These keys must match the names Gson writes for visIntento's fields in
                // onActivityResult, or the values come back as empty strings.
                vin.marca = jarray.getJSONObject(i).optString("marca");
                vin.modelo = jarray.getJSONObject(i).optString("modelo");
                vin.ano= jarray.getJSONObject(i).optString("ano");

                pub.intLista.add(vin);
            }
        }
        catch (Exception ex) {
            pub.Aviso(AVisita.this, ex.getMessage());
        }
    }

    private void Gravar() {

        try {
            // If any step in this block throws, the message is shown and the screen stays open.
            vi.datahora = Funcoes.TextoData(edata.getText().toString(),"dd/MM/yyyy" );
            vi.horainicio = einicio.getText().toString();
            vi.horafinal = efinal.getText().toString();
            vi.comprou= ecomprou.getText().toString();
            vi.vendeu = evendeu.getText().toString();
            vi.obs = eobs.getText().toString();

            // An id of 0 marks a visit not yet stored, so it is inserted; any other id updates the
            // existing record. On failure pub.gerro is shown and the screen stays open.
            if (vi.id == 0) {
                if (!vi.incluir(AVisita.this)){
                    pub.Aviso(AVisita.this, pub.gerro);
                    return;
                }
            }
            else {
                if (!vi.alterar(AVisita.this)) {
                    pub.Aviso(AVisita.this, pub.gerro);
                    return;
                }
            }

            // finish runs only after a successful insert or update.
            finish();
        }
        catch (Exception ex) {
            pub.Aviso(AVisita.this, ex.getMessage());
        }
    }
}
