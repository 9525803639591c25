/*
 * Shows the open accounts of the customer in pub.cliente, with their total balance and the sum of
 * the ones marked to be received. Tapping a row flips its receber flag in the database and Montar
 * rebuilds everything from the table. The receive button passes that marked sum to AReceber
 * through pub. When AReceber comes back (request code 11) with both an amount and a wallet set,
 * ProcessarRecebimento spreads the amount over the marked accounts, stores one receipt per account
 * paid and then clears every flag.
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

import br.com.midalix.janusvendas.adapters.contaadapter;
import br.com.midalix.janusvendas.classes.ContaClasse;
import br.com.midalix.janusvendas.classes.RecebimentoClasse;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ASelConta extends AppCompatActivity {
    private MeuBD meubd;
    private ContaClasse conta;
    private ArrayList<ContaClasse> contas;
    private Button breceber;
    private TextView tvalor;
    private TextView treceber;
    private ListView lista;
    /**
     * Sum of the balances of the marked accounts, as last computed by Montar; 0 means nothing is
     * marked.
     */
    private double vrecebe = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asel_conta);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        vrecebe = 0.0;
        meubd = new MeuBD(this);
        breceber = findViewById(R.id.bSCTReceber);
        treceber = findViewById(R.id.tSCTReceber);
        breceber.setOnClickListener(view -> {
            if (vrecebe == 0) {
                pub.Aviso(this, "Nenhuma conta para receber...");
                return;
            }
            // The received amount and wallet are zeroed before the call, so values left over from
            // an earlier receipt cannot start processing when AReceber returns without setting
            // them.
            pub.vlrreceber = vrecebe;
            pub.vlrrecebido = 0.0;
            pub.carteirarecebida = 0L;
            Intent t = new Intent(ASelConta.this, AReceber.class);
            startActivityForResult(t, 11);
        });
        tvalor = findViewById(R.id.tSCTTotal);
        lista = findViewById(R.id.lSCTLista);
        Montar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            // Both values must be non-zero; leaving AReceber without entering them does nothing.
            if ((pub.vlrrecebido != 0.0) && (pub.carteirarecebida != 0)) {
                ProcessarRecebimento();
            }
        }
    }

    /**
     * Reloads the accounts, adds every balance into the total and only the marked ones into
     * vrecebe. With balances 100 and 50 and only the first marked, the total is 150.00 and the
     * amount to receive is 100.00.
     */
    private void Montar() {
        try {
            conta = new ContaClasse();
            contas = conta.listar(this, pub.cliente);
            if (contas == null) {
                pub.Aviso(this, pub.gerro);
                return;
            }
            double v = 0;
            vrecebe = 0;
            for (int i=0; i<contas.size(); i++) {
                v += contas.get(i).vlrsaldo;
                if (contas.get(i).receber) {
                    vrecebe += contas.get(i).vlrsaldo;
                }
            }
            tvalor.setText(Funcoes.Formata(v, "0.00"));
            treceber.setText("Receber R$ " + Funcoes.Formata(vrecebe, "0.00"));
            contaadapter adp = new contaadapter(this, R.layout.lcontarow, contas);
            lista.setAdapter(adp);
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    conta = contas.get(position);
                    // The stored flag is inverted from the value in the list: a marked row is
                    // written as 0 and an unmarked one as 1, then Montar reloads so the totals
                    // follow.
                    String sql = "UPDATE conta SET receber = " + (conta.receber ? "0" : "1") + " WHERE id = " + String.valueOf(conta.id) + ";";
                    meubd.Executar(sql);
                    conta = null;
                    Montar();
                }
            });
        } catch (Exception e) {
            pub.Aviso(this, e.getMessage());
            pub.LogarErro(this, "ASelConta-Montar", pub.gerro, e.toString());
        }
    }

    private void ProcessarRecebimento() {
        try {
            double vlrestamos;
            double vpago;

            // vlrestamos is what is still left to distribute. Marked accounts are paid in list
            // order, each taking the lesser of its balance and the remainder, until it runs out.
            // Receiving 120 over balances 100 and 50 pays 100 (status P), then 20, leaving a
            // balance of 30.
            vlrestamos = pub.vlrrecebido;
            // One UUID is shared by every receipt written in this run, tying them together.
            String u = UUID.randomUUID().toString();
            RecebimentoClasse rec = new RecebimentoClasse();
            // PrxId gives the first receipt id; 0 counts as a failure and stops before anything is
            // written.
            long ir = rec.PrxId(this);
            if (ir == 0) {
                pub.Aviso(this, pub.gerro);
                return;
            }
            for (int i = 0; i < contas.size(); i++) {
                // Accounts that are unmarked or already at zero balance are skipped, and nothing
                // more is paid once the remainder reaches 0.
                if ((contas.get(i).receber) && (contas.get(i).vlrsaldo.doubleValue() != 0.0) && (vlrestamos > 0)) {
                    vpago = contas.get(i).vlrsaldo;
                    if (vpago > vlrestamos) {
                        vpago = vlrestamos;
                    }
                    contas.get(i).vlrpago = contas.get(i).vlrpago + vpago;
                    contas.get(i).vlrsaldo = contas.get(i).vlrsaldo - vpago;
                    // A balance at or below zero is settled: status P, the receiving wallet
                    // recorded and the balance set to exactly 0.
                    if (contas.get(i).vlrsaldo <= 0) {
                        contas.get(i).status = "P";
                        contas.get(i).carteira = (int) pub.carteirarecebida;
                        contas.get(i).vlrsaldo = 0.0;
                    }
                    rec = new RecebimentoClasse();
                    rec.id = ir;
                    rec.conta = contas.get(i).id;
                    rec.data = Funcoes.FormataData(new Date(), "dd/MM/yyyy");
                    rec.valor = vpago;
                    rec.carteira = (int) pub.carteirarecebida;
                    rec.obs = "";
                    rec.modo = "X";
                    rec.uid = u;
                    boolean r = rec.incluir(this);
                    if (!r) {
                        // This account stays as it was, and nothing more is distributed.
                        pub.Aviso(this, pub.gerro);
                        break;
                    } else {
                        // The account is saved only once its receipt is in.
                        boolean rr = contas.get(i).alterar(this);
                        // If saving the account fails, its receipt is already stored, so the
                        // remainder is still reduced and the loop goes on.
                        if (!rr) {
                            pub.Aviso(this, pub.gerro);
                        }
                        // The id only advances after a receipt is stored, so the ids of one run
                        // are consecutive.
                        ir += 1;
                        vlrestamos -= vpago;
                    }
                }
            }
            // The statement has no WHERE, so the receber flag is cleared on every row of the
            // table, not just on this customer's accounts.
            meubd.Executar("UPDATE conta SET receber = false;");
            Montar();
        } catch (Exception e) {
            pub.Aviso(this, e.getMessage());
            pub.LogarErro(this, "ASelConta-Processar", pub.gerro, e.toString());
        }
    }
}
