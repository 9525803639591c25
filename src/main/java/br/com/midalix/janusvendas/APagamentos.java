/*
 * Records the payments of the order in pub.pedido and shows what remains to be paid in the amount
 * field. LerLancados reloads pub.lpgtos from the pagamento table, sums it and fills the list, and
 * Gravar inserts a payment for the chosen wallet and then reloads. Wallet choice, installment
 * planning and installment editing happen in screens started for results 1, 2 and 3, with data
 * passed through pub; AParcelar leaves installments as JSON in pub.txtparcelas. Cancelling or
 * pressing back deletes every payment of the order.
 */
package br.com.midalix.janusvendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.pagtoadapter;
import br.com.midalix.janusvendas.classes.CarteiraClasse;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.ParcelaClasse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class APagamentos extends AppCompatActivity {

  private TextView ttotalvenda;
  private TextView ttotalpago;
  private TextView tcartsel;

  private EditText eapagar;

  private Button  bselcarteira;
  private Button  bgravar;
  private Button  bregistrar;
  private Button  bcancelar;

  /**
   * This is the wallet id chosen on the selection screen; 0 means none, and Gravar refuses it.
   */
  private long    carteira = 0;

  private ListView lista;

  /**
   * VerParcelas sets this row index, and it is read when result 3 returns.
   */
  private int posicao = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lpagamentos);
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Back runs the same path as the cancel button, so leaving this way deletes the order's
    // payments.
    getOnBackPressedDispatcher().addCallback(this,
      new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
          Cancelar();
        }
      });

    ttotalvenda = (TextView) findViewById(R.id.tPgtTotal);
    ttotalvenda.setText(Funcoes.Formata(pub.vlrpedido,"0.00"));
    ttotalpago = (TextView) findViewById(R.id.tPgtPago);
    tcartsel = (TextView) findViewById(R.id.tPgtCartSel);

    eapagar = (EditText) findViewById(R.id.ePgtPagar);

    bselcarteira = (Button) findViewById(R.id.bPgtSelCarteira);
    bselcarteira.setOnClickListener((new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        Intent i = new Intent(APagamentos.this, ASelCarteira.class);
        startActivityForResult (i,1);
      }
    }));
    bgravar = (Button) findViewById(R.id.bPgtGravar);
    bgravar.setOnClickListener((new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Gravar();
      }
    }));
    bregistrar = (Button) findViewById(R.id.bPagRegistrar);
    bregistrar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Registering keeps the saved rows and only closes the screen.
        finish();
      }
    });
    bcancelar = (Button) findViewById(R.id.bPagCancelar);
    bcancelar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Cancelar();
      }
    });

    lista = (ListView) findViewById(R.id.lPgtLista);

    LerLancados();

  }
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

    super.onActivityResult (requestCode, resultCode, data);
    // The wallet data comes from pub after the selection screen returns. For sigla PRZ the amount
    // field becomes pub.vlrparcelar and AParcelar opens. Result 2 has no branch, so its
    // installments wait in pub.txtparcelas until Gravar.
    if ( requestCode == 1 ) { //Voltou da seleção de carteira
      this.carteira = pub.carteira;
      if ( this.carteira > 0 ){
        tcartsel.setText(pub.scarteira);
      }
      if (pub.cartsigla.equals("PRZ")) { //EPRZ
        pub.txtparcelas = ""; //Zera se sobrou algo
        try {
          pub.vlrparcelar = Double.parseDouble(eapagar.getText().toString().replace(",","."));
        } catch (Exception e) {
          pub.Aviso(this,"Parcelar: "+e.getMessage()); return;
        }
        Intent i = new Intent(APagamentos.this, AParcelar.class);
        startActivityForResult (i,2);
      }
    } else
    {
      // resultCode is not checked. AParcelar empties pub.txtparcelas on cancel, so the update runs
      // only when installments were saved. The row is matched by order and by the wallet of the
      // edited list position.
      if (requestCode == 3) { //Modificação de Parcelas
        if (!pub.txtparcelas.isEmpty()){
          String upd = "UPDATE pagamento SET parcelas = ? WHERE idvenda = "+String.valueOf(pub.pedido)+
            " AND carteira = "+ String.valueOf(pub.lpgtos.get(this.posicao).carteira)+";";
          MeuBD mdb = new MeuBD(this);
          SQLiteDatabase db = mdb.getWritableDatabase();
          db.execSQL(upd, new Object[]{pub.txtparcelas});
          db.close();
          pub.txtparcelas = ""; //Já gravadas, não servem a outro pagamento
        }
      }
    }
  }

  private void LerLancados() {
    try {
      // pub.spagto is rebuilt from empty as one "descricao R$ value / " piece per payment.
      pub.spagto = "";
      PagamentoClasse pgt = new PagamentoClasse();
      CarteiraClasse  cart = new CarteiraClasse();
      pub.lpgtos = pgt.listar(this, pub.pedido);
      // listar returning null means the read failed, and the message comes from pub.gerro.
      if (pub.lpgtos == null) {
        pub.Aviso(this, pub.gerro);
        return;
      }
      // With no payments yet, the whole order value is proposed and the list is cleared.
      if (pub.lpgtos.size() < 1) {
        double aparcelar = pub.vlrpedido - 0;
        eapagar.setText(Funcoes.Formata(aparcelar, "0.00"));
        ttotalpago.setText(""); lista.setAdapter(null);
        return;
      }
      double vlpago = 0;
      for (int n = 0; n < pub.lpgtos.size(); n++) {
        vlpago+=pub.lpgtos.get(n).valor;
        cart.ler(this,pub.lpgtos.get(n).carteira);
        pub.spagto+=cart.descricao+" R$ "+Funcoes.Formata(pub.lpgtos.get(n).valor,"0.00")+" / ";
      }
      ttotalpago.setText(Funcoes.Formata(vlpago,"0.00"));
      // An order of 100.00 with payments of 30.00 and 20.00 shows 50.00 paid and 50.00 to pay.
      double aparcelar = pub.vlrpedido - vlpago;
      eapagar.setText(Funcoes.Formata(aparcelar,"0.00"));

      //Monta a lista
      pagtoadapter adapter = new pagtoadapter(this, R.layout.lpagtorow, pub.lpgtos);
      lista.setAdapter(adapter);
      // Tapping a row asks whether to delete it, and answering no opens its installments.
      lista.setOnItemClickListener( (parent, view, position, id) -> {
        ExcluirPagamento(position);
      });
    } catch (Exception e) {
      pub.Aviso(this,e.getMessage());
    }
  }
  private void ExcluirPagamento(int pos){
    try {
      AlertDialog.Builder janela = new AlertDialog.Builder(this);
      janela.setTitle("A T E N Ç Ã O ! !");
      janela.setMessage("Isto vai apagar o item selecionado!!!\nDESEJA CONTINUAR?");
      janela.setPositiveButton("SIM", (dialog, which) -> {
        //Apaga
        String del = "DELETE from pagamento WHERE idvenda = "+String.valueOf(pub.pedido)+
          " AND carteira = "+ String.valueOf(pub.lpgtos.get(pos).carteira)+";";
        // The delete matches both order and wallet, so it removes every payment of that wallet in
        // the order.
        MeuBD mdb = new MeuBD(this);
        SQLiteDatabase db = mdb.getWritableDatabase();
        db.execSQL(del);
        db.close();
        //Tira da lista
        pub.lpgtos.remove(pos);
        // Reloading from the table makes the list and totals match what the delete left.
        LerLancados();
        dialog.dismiss();
      });
      janela.setNegativeButton("NÃO", (dialog, which) -> {
        //Modifica as Parcelas
        VerParcelas(pos);
        dialog.dismiss();
      });
      janela.show();
    } catch (Exception e) {
      pub.Aviso(this,"Excluir Pag.: "+e.getMessage());
    }
  }
  private void Gravar() {
    try {
      if (carteira == 0) {
        pub.Aviso(this,"Selecione uma carteira!"); return;
      }
      CarteiraClasse carte = new CarteiraClasse(); // Verifica se Parcelar
      carte.ler(this,carteira);
      String sparcelas = "";
      // A PRZ wallet needs installments. With no plan from AParcelar, one installment is built for
      // the whole amount, due today plus diasprazo: 30 days and 150.00 give a single entry of
      // 150.00. Other wallets store an empty string.
      if (carte.sigla.equals("PRZ")) {
        if (pub.txtparcelas.isEmpty()) {
          String primeiro = Funcoes.FormataData(Funcoes.SomarDias(new Date(),pub.config.diasprazo),"dd/MM/yyyy");
          String novovalor = eapagar.getText().toString().replace(",",".");
          sparcelas = "[ { \"vencto\": \""+primeiro+"\", \"valor\": "+novovalor+", \"obs\" : \"\" } ]";
        } else sparcelas = pub.txtparcelas;
      }
      PagamentoClasse pgt = new PagamentoClasse();
      pgt.idvenda = pub.pedido;
      pgt.carteira = (int)carteira;
      // An amount that does not parse throws here; the catch reports it and nothing is inserted.
      pgt.valor = Double.parseDouble(eapagar.getText().toString().replace(",","."));
      pgt.uid = "";
      pgt.parcelas = sparcelas;
      if (!pgt.incluir(this)) { pub.Aviso(this,"Gravar: "+pub.gerro); return; }
      pub.txtparcelas = ""; //Usadas por este pagamento
      // Only the label is cleared, while carteira keeps the last wallet, so pressing Gravar again
      // reuses it.
      tcartsel.setText("");
      LerLancados();
    } catch (Exception e) {
      pub.Aviso(this,"Gravar: "+e.getMessage());
    }
  }
  private void VerParcelas(int pos){
    try {
      // A payment without installments does nothing, and neither does an empty array. Otherwise
      // the JSON becomes pub.lparcs for AParcelar to show. pub.vlrparcelar is zeroed, so that
      // screen's generate button does nothing and only editing remains.
      if (!pub.lpgtos.get(pos).parcelas.isEmpty()) { //Tem parcelas
        JSONArray arrayparc = new JSONArray(pub.lpgtos.get(pos).parcelas);
        if (arrayparc.length() < 1) return;
        pub.lparcs = new ArrayList<ParcelaClasse>();
        for (int ni = 0; ni < arrayparc.length(); ni++) {
          ParcelaClasse pc = new ParcelaClasse();
          pc.vencto = arrayparc.getJSONObject(ni).getString("vencto");
          pc.valor = arrayparc.getJSONObject(ni).getDouble("valor");
          pc.obs = arrayparc.getJSONObject(ni).getString("obs");
          pub.lparcs.add(pc);
        }
        pub.txtparcelas = "";  //Zera para refazer
        pub.vlrparcelar = 0;
        this.posicao = pos;         //Depois saber qual alterar
        Intent i = new Intent(APagamentos.this, AParcelar.class);
        startActivityForResult (i,3);
      }
    } catch (Exception e) {
      pub.Aviso(this,"Ver Parcelas: "+e.getMessage());
    }
  }
  private void Cancelar() {
    try {
      MeuBD mdb = new MeuBD(this);
      // This deletes every payment of the order, including ones saved before this visit, and then
      // closes.
      mdb.Executar("DELETE FROM pagamento WHERE idvenda = " + String.valueOf(pub.pedido) + ";");
      finish();
    } catch (Exception e) {
      pub.Aviso(this,"Cancelar: "+e.getMessage());
    }
  }
}
