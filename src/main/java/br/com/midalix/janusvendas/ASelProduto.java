/*
 * Lets the user pick a product and returns it through the static fields in pub. Filtrar turns the
 * filter text into a WHERE clause for ProdutoClasse.listar and binds the rows to the list. With an
 * empty filter, the filter button opens the ML Kit code scanner instead, and the scanned value is
 * put into the filter before Filtrar runs. A tap on a row either ends the screen with the
 * product's data or, depending on pub.acesso, opens the product view.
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

import br.com.midalix.janusvendas.adapters.produtoadapter;
import br.com.midalix.janusvendas.classes.ProdutoClasse;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.util.ArrayList;

public class ASelProduto extends AppCompatActivity {
    private EditText eProFiltro;
    private Button bProFiltrar;
    private ListView lProLista;
    private ArrayList<ProdutoClasse> aprods;
    private TextView tvoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lselproduto);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                pub.produto = 0L;
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        eProFiltro = findViewById(R.id.eProFiltro);
        eProFiltro.setText("");
        bProFiltrar = findViewById(R.id.bProFiltrar);
        bProFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty filter starts the scanner; any text runs the search.
                if (eProFiltro.getText().toString().isEmpty()) {
                    iniciarScanner();
                } else {
                    Filtrar();
                }
            }
        });
        tvoltar = findViewById(R.id.tSelPVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub.produto = 0L;
                finish();
            }
        });
        lProLista = findViewById(R.id.lProLista);
        Filtrar();
    }

    /**
     * Nothing is reloaded after returning from the product view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void Filtrar() {
        try {
            String fil = "";
            String flt;
            flt = eProFiltro.getText().toString();
            if (!flt.isEmpty()) {
                // Any numeric text is matched against the produto code as a number and against
                // alternativo as text, whatever its length, so "7891000" finds either.
                if (Funcoes.ENumerico(flt)) {
                    if (flt.length() >= 8) {
                        fil = "WHERE ((produto = " + flt.trim() + ") OR (alternativo = '" + flt.trim() + "')) ";
                    } else {
                        fil = "WHERE ((produto = " + flt.trim() + ") OR (alternativo = '" + flt.trim() + "')) ";
                    }
                } else {
                    // escape quotes so descriptions with apostrophes do not break the SQL
                    flt = flt.replaceAll(" ", "%").replace("'", "''");
                    fil = "WHERE ((descricao LIKE '%" + flt + "%') OR (alternativo LIKE '" + flt + "%')) ";
                }
            }
            ProdutoClasse prod = new ProdutoClasse();
            aprods = prod.listar(this, fil);
            // On null the list keeps its previous rows.
            if (aprods == null) {
                return;
            }
            produtoadapter adapter = new produtoadapter(this, R.layout.lprodutorow, aprods);
            lProLista.setAdapter(adapter);
            lProLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProdutoClasse p = (ProdutoClasse) parent.getItemAtPosition(position);
                    pub.produto = p.produto;
                    pub.disponivel = p.disponivel;
                    // In access mode "S" the tap also copies both prices, the unit and a factor of
                    // 1.0 into pub for the caller and closes the screen; otherwise only the code
                    // and availability are set before the view opens.
                    if (pub.acesso.equals("S")) {
                        pub.precoatac = p.preco2;
                        pub.precovare = p.preco1;
                        pub.prodfator = 1.0;
                        pub.produnid = p.unidade;
                        finish();
                    } else {
                        Intent t = new Intent(ASelProduto.this, AVerProduto.class);
                        startActivityForResult(t, 1);
                    }
                }
            });
        } catch (Exception e) {
            pub.Aviso(this, e.getMessage());
        }
    }

    private void iniciarScanner() {
        GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .enableAutoZoom()
                .build();

        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(this, options);
        // The raw scanned value goes straight into the filter, so a numeric barcode ends up in the
        // code/alternativo branch of Filtrar.
        scanner.startScan().addOnSuccessListener(barcode -> {
            String valor = barcode.getRawValue();
            int tipo = barcode.getValueType();
            eProFiltro.setText(valor);
            Filtrar();
        }).addOnFailureListener(e -> {
            // When the scan fails, the filter is emptied and the full list is shown.
            eProFiltro.setText("");
            Filtrar();
        });
    }
}
