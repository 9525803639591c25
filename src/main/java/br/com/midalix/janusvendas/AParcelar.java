/*
 * Splits pub.vlrparcelar into installments and returns them through pub. GerarParcelas builds
 * equal installments from the count, the interval and the first due date, filling pub.lparcs and a
 * JSON array in pub.txtparcelas. Tapping a row opens AAlterarParcela with pub.parcalt set, and the
 * list redraws when that screen returns. Saving rebuilds pub.txtparcelas from pub.lparcs so edits
 * are kept; cancelling or pressing back empties both.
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
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.parcelaadapter;
import br.com.midalix.janusvendas.classes.ParcelaClasse;

import java.util.ArrayList;
import java.util.Date;

public class AParcelar extends AppCompatActivity {

  private TextView tparcelarvlr;

  private EditText eparcelarparcs, eparcelardias, eprimeirovencto;

  private Button bparcelargerar, bprimeiraparcela, bgravar, bcancelar;

  private ListView lparcelarlista;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.lparcelar);
    getOnBackPressedDispatcher().addCallback(this,
      new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
          Cancelar();
        }
      });

    tparcelarvlr = (TextView) findViewById(R.id.tParcelarVlr);
    tparcelarvlr.setText(Funcoes.Formata(pub.vlrparcelar,"0.00"));

    eparcelarparcs = (EditText) findViewById(R.id.eParcelarParcs);
    // The interval starts at pub.config.diasprazo, and the first due date is that many days after
    // today.
    eparcelardias = (EditText) findViewById(R.id.eParcelarDias); eparcelardias.setText(String.valueOf(pub.config.diasprazo));
    eprimeirovencto = (EditText) findViewById(R.id.eParcelaPrimeiro);
    Date primeiro = Funcoes.SomarDias(new Date(),pub.config.diasprazo);
    eprimeirovencto.setText(Funcoes.FormataData(primeiro,"dd/MM/yyyy"));

    bparcelargerar = (Button) findViewById(R.id.bParcelarGerar); bparcelargerar.setOnClickListener((view) -> { GerarParcelas(); });
    // This recomputes the first due date as today plus the interval typed in.
    bprimeiraparcela = (Button) findViewById(R.id.bParcelaPrimeira); bprimeiraparcela.setOnClickListener((view) -> {
      int dias = Integer.parseInt(eparcelardias.getText().toString());
      Date novoprimeiro = Funcoes.SomarDias(new Date(),dias);
      eprimeirovencto.setText(Funcoes.FormataData(novoprimeiro,"dd/MM/yyyy"));
    });
    bgravar = (Button) findViewById(R.id.bParcelaGravar); bgravar.setOnClickListener((view) -> {
      // The JSON is rebuilt before the list is reset, because RemontarParcelas reads pub.lparcs.
      RemontarParcelas();
      pub.lparcs = new ArrayList<ParcelaClasse>();
      finish();
    });
    bcancelar = (Button) findViewById(R.id.bParcelaCancelar); bcancelar.setOnClickListener( (view) -> {
      Cancelar();
    });

    lparcelarlista = (ListView) findViewById(R.id.lParcelarLista);
    lparcelarlista.setEnabled(true);
    lparcelarlista.setClickable(true);
    lparcelarlista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pub.parcalt = position;
        Intent i = new Intent(AParcelar.this, AAlterarParcela.class);
        startActivityForResult(i, 1);
      }
    });
    // A list the caller prepared, such as one loaded from a saved payment for editing, is shown at
    // once.
    if (pub.lparcs != null) {
      MontarParcelas();
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The edit screen changes pub.lparcs, so the adapter is rebuilt from it.
    if ( requestCode == 1) { //Voltou da alteração de parcela
      MontarParcelas();
    }
  }

  private void MontarParcelas() {
    parcelaadapter adapter = new parcelaadapter(this, R.layout.lparcrow, pub.lparcs);
    lparcelarlista.setAdapter(adapter);
  }

  private void GerarParcelas() {
    try {
      // With nothing to split, such as when APagamentos zeroed pub.vlrparcelar for editing, the
      // current list is kept.
      if (pub.vlrparcelar == 0) {
        return;
      }
      pub.lparcs = new ArrayList<ParcelaClasse>();
      ParcelaClasse parcela = new ParcelaClasse();
      int parcelas = Integer.parseInt(eparcelarparcs.getText().toString());
      int dias = Integer.parseInt(eparcelardias.getText().toString());
      // Cálculo da parcela
      double base = Double.parseDouble(Funcoes.FormataSQL((pub.vlrparcelar / parcelas),"0.00"));
      double diferenca = (pub.vlrparcelar - (base*parcelas)) ;
      //Primeiro vencimento
      String svencto = eprimeirovencto.getText().toString();
      Date vencto = Funcoes.TextoData(svencto, "dd/MM/yyyy");
      // Jogar para a lista
      String jparcelas = "";
      for ( int conta=0; conta<parcelas; conta++ ) {
        double valor = base + diferenca;
        // Zeroing after the first pass adds the difference only once.
        diferenca = 0;
        ParcelaClasse parca = new ParcelaClasse();
        parca.vencto = Funcoes.FormataData(vencto,"dd/MM/yyyy");
        parca.valor = valor;
        parca.obs = "";
        pub.lparcs.add(parca);
        //Montar Json
        if (!jparcelas.isEmpty()) jparcelas+=", ";
        jparcelas = jparcelas+"{ \"vencto\": \""+Funcoes.FormataData(vencto,"dd/MM/yyyy")+"\", \"valor\": "+
          Funcoes.FormataSQL(valor,"0.00")+", \"obs\" : \"\" }";
        // Fim do loop
        vencto = Funcoes.SomarDias(vencto, dias);
      }
      // pub.lparcs and this JSON are replaced together on each generation, so they describe the
      // same installments.
      pub.txtparcelas = "["+jparcelas+"]";
      MontarParcelas();
    } catch (Exception e) {
      pub.Aviso(this,"Gerar Parcelas: "+e.getMessage());
    }
  }

  /** @noinspection UnnecessaryLocalVariable*/
  private void RemontarParcelas() {
    try {
      String jpag = "";
      // Dates and values come from pub.lparcs, including changes from the edit screen, and obs is
      // written empty for each installment.
      for ( int i = 0; i<pub.lparcs.size(); i++) {
        if (!jpag.isEmpty()) jpag+=", ";
        jpag = jpag+"{ \"vencto\": \""+pub.lparcs.get(i).vencto+"\", \"valor\": "+
          Funcoes.FormataSQL(pub.lparcs.get(i).valor,"0.00")+", \"obs\" : \"\" }";
      }
      String jparcelas = "["+jpag+"]";
      pub.txtparcelas = jpag.isEmpty() ? "" : jparcelas; //Sem parcelas, APagamentos monta a única
    } catch (Exception e) {
      pub.Aviso(this,"Remontar Parcelas: "+e.getMessage());
    }
  }

  private void Cancelar() {
    // An empty pub.txtparcelas tells APagamentos that no installments were planned.
    pub.txtparcelas = "";
    pub.lparcs = new ArrayList<ParcelaClasse>();
    finish();
  }


}
