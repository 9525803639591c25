/*
 * Lists finished sales, shows their summed total, and acts on a tapped sale through a popup menu:
 * print or share a receipt, edit, run Faturar or NFC-e emission, view or send the stored note PDF,
 * make a boleto, view the signature, or delete. The tapped sale's id is kept in vsel, and every
 * menu action reads it from there. Sale ids and PDF data reach the other screens through static
 * fields on pub, not intent extras. Screens opened with request code 1 (edit, note viewer) and 9
 * (filter) trigger a reload on return, with pub.config.visibilidade choosing between the filtered
 * and unfiltered listing.
 */
package br.com.midalix.janusvendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.midalix.janusvendas.adapters.vendaadapter;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.VendaListaClasse;
import br.com.midalix.janusvendas.classes.VendaNotaClasse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ARealizadas extends AppCompatActivity {

    private ListView lista;
    private Button bfiltrar;
    private TextView ttotal;
    private TextView tvoltar;

    /**
     * Rows behind the current adapter, so a tapped position maps straight to its sale. This is
     * replaced only after a load returns a non-null list.
     */
    private ArrayList<VendaListaClasse> lvdas;
    /**
     * Id of the last tapped sale, 0 until a row is tapped. It is set before the menu opens, so
     * each action works on that row.
     */
    private long vsel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrealizadas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Resets the shared pub.filtrosel each time the screen is created, before the first
        // MontarLista call.
        pub.filtrosel = null;

        lista = findViewById(R.id.lReaLista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes lvdas because the adapter was built from that same list
                    // in MontarLista.
                    vsel = lvdas.get(position).idvenda;
                    PopupMenu menu = new PopupMenu(ARealizadas.this, view);
                    menu.getMenuInflater().inflate(R.menu.mopcoes, menu.getMenu());
                    // Each handled id returns true to consume the click. An id not listed falls
                    // through and returns false.
                    menu.setOnMenuItemClickListener(item -> {
                        int mid = item.getItemId();
                        if (mid == R.id.mopcimprimir) {
                            Imprimir();
                            return true;
                        } else if (mid == R.id.mopceditar) {
                            Editar(vsel);
                            return true;
                        } else if (mid == R.id.mopccompartilhar) {
                            // The flag is raised only around this one Imprimir call so the same
                            // print path shares instead. Imprimir catches its own exceptions, so
                            // the reset on the next line is always reached.
                            Impressoes.compartilhar = true;
                            Imprimir();
                            Impressoes.compartilhar = false;
                            return true;
                        } else if (mid == R.id.mopcfaturar) {
                            Faturar(vsel);
                            return true;
                        } else if (mid == R.id.monfce) {
                            Nfce(vsel);
                            return true;
                        } else if (mid == R.id.moforcarnumero) {
                            // Request code 0 is ignored by onActivityResult, so the list is not
                            // rebuilt when AForcarNo returns.
                            Intent it = new Intent(ARealizadas.this, AForcarNo.class);
                            startActivityForResult(it, 0);
                            return true;
                        } else if (mid == R.id.moverpdf) {
                            VerNota(vsel);
                            return true;
                        } else if (mid == R.id.monotawhats) {
                            enviarNotaWhatsArquivo(vsel);
                            return true;
                        } else if (mid == R.id.monotaemail) {
                            VerNota(vsel);
                            return true;
                        } else if (mid == R.id.imoboleto) {
                            Boleto(vsel);
                            return true;
                        } else if (mid == R.id.moassinatura) {
                            VerAssinatura(vsel);
                            return true;
                        } else if (mid == R.id.mopcexcluir) {
                            Excluir(vsel);
                            return true;
                        } else {
                            return false;
                        }
                    });
                    menu.show();
                } catch (Exception ex) {
                    pub.Aviso(ARealizadas.this, "Erro ao selecionar venda: " + ex.getMessage());
                }
            }
        });

        ttotal = findViewById(R.id.tReaTotal);
        ttotal.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the total drops the filter and reloads through listar (filtrar
                // false), whatever pub.config.visibilidade says.
                pub.filtrosel = null;
                MontarLista(false);
                return true;
            }
        });

        bfiltrar = findViewById(R.id.bReaFiltrar);
        bfiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ARealizadas.this, AFiltrar.class);
                startActivityForResult(it, 9);
            }
        });

        tvoltar = findViewById(R.id.tVerRVoltar);
        tvoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load, honouring the configured visibility choice.
        MontarLista(pub.config.visibilidade);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from AVender (Editar) and AVerPDF (VerNota), and code 9 from AFiltrar;
        // each reloads. Code 0 (AForcarNo, AVerAssinatura, the share chooser) does nothing.
        if (requestCode == 1) {
            MontarLista(pub.config.visibilidade);
        }
        // Retorno do filtro
        else if (requestCode == 9) {
            MontarLista(pub.config.visibilidade);
        }
    }

    /**
     * filtrar picks listarF over listar. A null result is reported with pub.gerro and returns
     * early, leaving the previous rows and total on screen, and lvdas with them.
     */
    private void MontarLista(Boolean filtrar) {
        try {
            VendaListaClasse vdalist = new VendaListaClasse();
            ArrayList<VendaListaClasse> lidas;
            // filtrar is a boxed Boolean, so a null would throw on unboxing and end up in the
            // catch below.
            if (filtrar)
                lidas = vdalist.listarF(this);
            else
                lidas = vdalist.listar(this);

            if (lidas == null) {
                pub.Aviso(this, pub.gerro);
                return;
            }
            lvdas = lidas;

            // Summed over the loaded rows before formatting with the 0.00 pattern. For example,
            // rows of 10.50 and 4.25 give 14.75, and an empty list gives 0.
            double total = 0;
            for (int n=0; n<lvdas.size(); n++)
                total = total + lvdas.get(n).vlrtotal;
            ttotal.setText(Funcoes.Formata(total, "0.00"));

            // A new adapter is built on every load, bound to the same list object kept in lvdas.
            vendaadapter adapter = new vendaadapter(this, R.layout.lvendarow, lvdas);
            lista.setAdapter(adapter);
        } catch (Exception ex) {
            pub.Aviso(this, "Montar Lista: " + ex.getMessage());
        }
    }

    private void Imprimir() {
        try {
            // 44 columns by default, 32 when pub.config.imp58mm is set. The value is passed along
            // with vsel as the sale to print.
            int colunas = 44;
            if (pub.config.imp58mm)
                colunas = 32;
            Impressoes.Imprimir(this, vsel, colunas	);
        } catch (Exception ex) {
            pub.Aviso(this, "Imprimir: " + ex.getMessage());
        }
    }

    private void Editar(long pedido) {
        try {
            // The sale id reaches AVender through the shared pub.pedido, so it must be set before
            // the activity starts.
            pub.pedido = pedido;
            Intent it = new Intent(this, AVender.class);
            // Request code 1 makes onActivityResult reload the list on return.
            startActivityForResult(it, 1);
        } catch (Exception ex) {
            pub.Aviso(this, "Editar: " + ex.getMessage());
        }
    }

    private void Excluir(long pedido) {
        try {
            final AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("A T E N Ç Ã O ! !");
            dialogo.setMessage("Isto vai apagar a venda selecionada!!!\nDESEJA CONTINUAR?");
            dialogo.setPositiveButton("SIM", (dialogInterface, id) -> {
                try {
                    // Removes the items and payments first and then the sale row, each matched on
                    // idvenda. pedido is a long, so it is concatenated as plain digits.
                    MeuBD bd = new MeuBD(ARealizadas.this);
                    SQLiteDatabase db = bd.getWritableDatabase();
                    db.execSQL("DELETE FROM vendaitem WHERE idvenda = " + String.valueOf(pedido));
                    db.execSQL("DELETE FROM pagamento WHERE idvenda = " + String.valueOf(pedido));
                    db.execSQL("DELETE FROM venda WHERE idvenda = " + String.valueOf(pedido));
                    // The database is closed before the list is rebuilt and the dialog dismissed.
                    db.close();
                    MontarLista(pub.config.visibilidade);
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    pub.Aviso(ARealizadas.this, "Excluir: " + e.getMessage());
                    dialogInterface.dismiss();
                }
            });
            dialogo.setNegativeButton("NÃO", (dialogInterface, id) -> {
                dialogInterface.dismiss();
            });
            dialogo.show();
        } catch (Exception ex) {
            pub.Aviso(this, "Excluir: " + ex.getMessage());
        }
    }

    private void Faturar(long pedido) {
        try {
            final AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("A T E N Ç Ã O ! !");
            dialogo.setMessage("Deseja Faturar a Venda Selecioanda?");
            dialogo.setPositiveButton("SIM", (dialogInterface, id) -> {
                try {
                    // If Faturar.Iniciar returns true, the user is offered the note view. If it
                    // returns false, nothing further is shown here.
                    if (Faturar.Iniciar(this, pedido)) {
                        VerNota(pedido);
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    pub.Aviso(ARealizadas.this, "Excluir: " + e.getMessage());
                    dialogInterface.dismiss();
                }
            });
            dialogo.setNegativeButton("NÃO", (dialogInterface, id) -> {
                dialogInterface.dismiss();
            });
            dialogo.show();
        } catch (Exception ex) {
            pub.Aviso(this, "Faturar: " + ex.getMessage());
        }
    }

    private void Nfce(long pedido) {
        try {
            final AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("A T E N Ç Ã O ! !");
            dialogo.setMessage("Deseja Faturar a Venda Selecioanda?");
            dialogo.setPositiveButton("SIM", (dialogInterface, id) -> {
                try {
                    // Same flow as Faturar, but issues through Faturar.EmitirNFCe before offering
                    // the note view.
                    if (Faturar.EmitirNFCe(this, pedido)) {
                        VerNota(pedido);
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    pub.Aviso(ARealizadas.this, "Excluir: " + e.getMessage());
                    dialogInterface.dismiss();
                }
            });
            dialogo.setNegativeButton("NÃO", (dialogInterface, id) -> {
                dialogInterface.dismiss();
            });
            dialogo.show();
        } catch (Exception ex) {
            pub.Aviso(this, "Faturar: " + ex.getMessage());
        }
    }

    private void Boleto(long pedido) {
        try {
            // A false result is reported with the message held in pub.gerro.
            if (!Impressoes.GerarBoleto(this, pedido)) {
                pub.Aviso(this, pub.gerro);
            }
        } catch (Exception ex) {
            pub.Aviso(this, "Boleto: " + ex.getMessage());
        }
    }

    private void VerNota(long pedido) {
        try {
            final AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("A T E N Ç Ã O ! !");
            dialogo.setMessage("Deseja Ver a Nota Emitida?");
            dialogo.setPositiveButton("SIM", (dialogInterface, id) -> {
                try {
                    // ler fills the note for this sale. An idvenda of -1 afterwards skips the
                    // viewer and just closes the dialog. Otherwise the base64 PDF is handed to
                    // AVerPDF through pub.pdfbase64.
                    VendaNotaClasse nota = new VendaNotaClasse();
                    nota.ler(ARealizadas.this, pedido);
                    if (nota.idvenda != -1) {
                        pub.pdfbase64 = nota.pdf;
                        Intent it = new Intent(ARealizadas.this, AVerPDF.class);
                        // Request code 1, so the list reloads when the viewer closes.
                        startActivityForResult(it, 1);
                    }
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    pub.Aviso(ARealizadas.this, "Ver Nota: " + e.getMessage());
                    dialogInterface.dismiss();
                }
            });
            dialogo.setNegativeButton("NÃO", (dialogInterface, id) -> {
                dialogInterface.dismiss();
            });
            dialogo.show();
        } catch (Exception ex) {
            pub.Aviso(this, "Ver Nota: " + ex.getMessage());
        }
    }

    private void enviarNotaWhatsArquivo(long vdaid) {
        try {
            EmpresaClasse empresa = new EmpresaClasse();
            empresa.ler(this, pub.config.filial);

            VendaNotaClasse nota = new VendaNotaClasse();
            nota.ler(this, vdaid);
            // With no note for the sale, this returns without any message.
            if (nota.idvenda == -1L) {
                return;
            }

            // 1. Decodificar Base64 para bytes
            byte[] pdfBytes = Base64.decode(nota.pdf, Base64.DEFAULT);
            // 2. Salvar em arquivo
            File pdfFile = new File(getFilesDir(), "NFe" + nota.numero + ".pdf");
            try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                fos.write(pdfBytes);
                fos.flush();
                fos.close();
            }

            // 3. Gerar URI usando FileProvider
            Uri pdfUri = FileProvider.getUriForFile(
                    this,
                    "br.com.midalix.janusvendas.fileprovider",
                    pdfFile
            );

            // 4. Criar intent para compartilhar via WhatsApp
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            // If that package is not installed, startActivity throws ActivityNotFoundException,
            // which the catch below shows.
            shareIntent.setPackage("com.whatsapp"); // força WhatsApp
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (Exception ex) {
            pub.Aviso(this, "Enviar Nota Whats (A): " + ex.getMessage());
        }
    }

    /**
     * Shares a text message carrying a download link instead of the file itself, letting the user
     * choose the target app.
     */
    private void enviarNotaWhats(long vdaid) {
        try {
            // A fresh random id on every call is passed to Api.LinkPDF together with the PDF data.
            String idbase = UUID.randomUUID().toString();
            EmpresaClasse empresa = new EmpresaClasse();
            empresa.ler(this, pub.config.filial);
            VendaNotaClasse nota = new VendaNotaClasse();
            nota.ler(this, vdaid);
            if (nota.idvenda != -1) {
                String link = Api.LinkPDF(idbase, nota.pdf);
                String msg = "Nota Fiscal no. " + nota.numero
                        + "\nEmitida por " + empresa.fantasia
                        + "\nLink para download: \n" + link;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                shareIntent.setType("text/plain"); // texto
                // Mostra o seletor de apps
                Intent chooser = Intent.createChooser(shareIntent, "Compartilhar com");
                // Request code 0 is ignored in onActivityResult, so nothing reloads afterwards.
                startActivityForResult(chooser, 0);
            }
        } catch (Exception ex) {
            pub.Aviso(this, "Enviar Nota Whats: " + ex.getMessage());
        }
    }

    private void VerAssinatura(long pedido) {
        try {
            // Hands the sale id to AVerAssinatura through pub.pedido. Request code 0 means no
            // reload on return.
            pub.pedido = pedido;
            Intent it = new Intent(this, AVerAssinatura.class);
            startActivityForResult(it, 0);
        } catch (Exception ex) {
            pub.Aviso(this, "Ver Assinatura: " + ex.getMessage());
        }
    }


}
