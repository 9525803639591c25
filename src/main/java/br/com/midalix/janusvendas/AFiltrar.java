/*
 * Builds a Filtro in the shared pub.filtrosel for the calling screen. It holds a start date, an
 * end date, whether to use them, and an optional client. onCreate sets pub.filtrosel to null, so
 * leaving without pressing save hands back no filter. The client button sets pub.acesso to "S" and
 * opens ASelCliente with request code 1. onActivityResult then reads the chosen id from
 * pub.cliente and shows that client's name.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.Filtro;

import java.util.Date;

public class AFiltrar extends AppCompatActivity {
    private EditText einicio;
    private EditText efim;
    private CheckBox cusar;
    private Button bgravar;
    private Button bcliente;
    private TextView tcliente;
    /**
     * 0 means no client chosen and is copied as is into the filter's cliente.
     */
    private long clisel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lfiltrar);
        pub.filtrosel = null;
        clisel = 0;
        tcliente = (TextView) findViewById(R.id.tFiltroCliente);
        einicio = (EditText) findViewById(R.id.eFiltroInicio);
        // Both date fields start at today in dd/MM/yyyy.
        einicio.setText(Funcoes.FormataData(new Date(), "dd/MM/yyyy"));
        efim = (EditText) findViewById(R.id.eFiltroFim);
        efim.setText(Funcoes.FormataData(new Date(), "dd/MM/yyyy"));
        cusar = (CheckBox) findViewById(R.id.cFiltrarUsarData);
        bcliente = (Button) findViewById(R.id.button);
        bcliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub.acesso = "S";
                Intent it = new Intent(AFiltrar.this, ASelCliente.class);
                startActivityForResult(it, 1);
            }
        });
        bgravar = (Button) findViewById(R.id.button2);
        bgravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pub.filtrosel = new Filtro();
                String dataini = einicio.getText().toString().trim();
                // Dates typed without separators (ddMMyyyy) get the slashes inserted
                if (!dataini.contains("/") && dataini.length() >= 4) {
                    // Characters 0-1 become the day, 2-3 the month, and the rest the year. Shorter
                    // text is left as typed, and TextoData then gives null.
                    dataini = dataini.substring(0, 2) + "/" + dataini.substring(2, 4) + "/" + dataini.substring(4);
                }
                pub.filtrosel.inicio = Funcoes.TextoData(dataini, "dd/MM/yyyy");
                String datafim = efim.getText().toString().trim();
                // Same slash insertion as the start date: an 8-character entry is split 2+2+4.
                if (!datafim.contains("/") && datafim.length() >= 4) {
                    datafim = datafim.substring(0, 2) + "/" + datafim.substring(2, 4) + "/" + datafim.substring(4);
                }
                pub.filtrosel.fim = Funcoes.TextoData(datafim, "dd/MM/yyyy");
                pub.filtrosel.usardatas = cusar.isChecked();
                // When the dates are used, one that did not parse leaves no filter and the screen
                // open.
                if (pub.filtrosel.usardatas && (pub.filtrosel.inicio == null || pub.filtrosel.fim == null)) {
                    pub.filtrosel = null;
                    pub.Aviso(AFiltrar.this, "Data inválida...");
                    return;
                }
                // With the box unchecked the filter is kept even if inicio or fim is null, so
                // usardatas decides whether the dates count.
                pub.filtrosel.cliente = clisel;
                AFiltrar.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. pub.cliente is read however the selection screen closed,
        // and a value below 1 keeps the earlier choice.
        if (requestCode == 1) {
            if (pub.cliente >= 1) {
                clisel = pub.cliente;
                ClienteClasse ccli = new ClienteClasse();
                // The client is loaded by id only to show its name.
                ccli.ler(this, clisel);
                tcliente.setText(ccli.nome);
            }
        }
    }
}
