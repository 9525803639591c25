/*
 * Lets the user enter one sale item for the product in pub.produto: it loads the product, fills
 * quantity 1 and a starting unit price, and lets the user edit the price, discount it by a
 * percentage or recompute it. Calcular checks the price against the configured increase and
 * discount limits and sets podegravar. Gravar runs Calcular, gets the next item number, inserts a
 * VendaItemClasse and appends it to pub.litems before closing. The product image can be
 * pinch-zoomed through a Matrix shared with MyScaleListener.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.ProdutoClasse;
import br.com.midalix.janusvendas.classes.VendaItemClasse;

import java.util.ArrayList;

public class ALancarItem extends AppCompatActivity {
  /**
   * qtde, unitario and total hold the last values Calcular accepted; unitario starts as the
   * selected price and is the base the limits are measured against.
   */
  private double qtde  = 0;
  private double unitario  = 0;
  private double total  = 0;
  private String descricao = "";
  private String unidade = "";
  private long nitem = 0; //numero do item
  private int modo = 0;

  /**
   * MyScaleListener scales this same object in place, and onTouchEvent applies it to the image
   * view.
   */
  private Matrix matrix = new Matrix();
  private Matrix matrixsalva = new Matrix();
  private PointF pti = new PointF();
  private PointF ptf = new PointF();
  private float disti = 1f;

  private ImageView iLanImagem; private ScaleGestureDetector scaleDetector;

  private TextView tLanProduto;
  private TextView tLanDescricao;
  private EditText eLanQtde;
  private EditText eLanUnitario;
  private EditText eLanTotal;

  private Button bLanGravar;
  private Button bdesconto;

  /**
   * Calcular sets this, and Gravar saves only when the latest Calcular left it true.
   */
  private Boolean podegravar = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.llancaritem);
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    tLanProduto = (TextView) findViewById(R.id.tLanProduto);
    tLanDescricao = (TextView) findViewById(R.id.tLanDescricao);
    eLanQtde = (EditText) findViewById(R.id.eLanQtde);
    eLanUnitario = (EditText) findViewById(R.id.eLanUnitario);
    eLanTotal = (EditText) findViewById(R.id.eLanTotal);
    eLanTotal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calcular();
      }
    });
    bLanGravar = (Button) findViewById(R.id.bLanGravar);
    bLanGravar.setOnClickListener( view -> { Gravar(); } );
    bdesconto = (Button) findViewById(R.id.bLanDesc);
    bdesconto.setOnClickListener( view -> { Desconto(); } );
    iLanImagem = findViewById(R.id.iLanImagem);
    // The MATRIX scale type is what lets setImageMatrix in onTouchEvent take effect.
    iLanImagem.setScaleType(ImageView.ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(this, new MyScaleListener(matrix));

    // With no product selected, or one ProdutoClasse cannot read (produto -1), the screen closes
    // before any field depends on it.
    if (pub.produto == 0) {
      finish();
      return;
    }
    ProdutoClasse prod = new ProdutoClasse();
    prod.ler(this,pub.produto);
    if (prod.produto == -1) {
      finish();
      return;
    }
    this.unidade = pub.produnid;
    descricao = prod.descricao;
    tLanProduto.setText(GerarBoleto.format(prod.produto,"0000") + " - " + this.unidade);
    tLanDescricao.setText(prod.descricao);
    this.eLanQtde.setText("1");
    // The wholesale or retail price is chosen by configuration, then pub.precosel replaces it when
    // nonzero: precovare 12.00 with precosel 10.50 starts at 10.50.
    if ( pub.config.precoatacado ) {
      this.unitario = pub.precoatac;
    } else {
      this.unitario = pub.precovare;
    }
    if (pub.precosel != 0) this.unitario = pub.precosel;
    // Quantity starts at 1, so the total starts equal to the unit price.
    eLanUnitario.setText(Funcoes.Formata(this.unitario,"0.00"));
    eLanTotal.setText(Funcoes.Formata(this.unitario,"0.00"));
    //modo foto
    if (!prod.imagem.isEmpty()) {
      iLanImagem.setImageBitmap(Funcoes.Base64ToBitmap(prod.imagem));
    }

  }

  @Override
  public  boolean onTouchEvent(MotionEvent event) {
    // Every touch goes to the scale detector first, the changed matrix is applied to the image on
    // each event, and returning true consumes the event.
    scaleDetector.onTouchEvent(event);
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_POINTER_DOWN:
        matrixsalva.set(matrix);
        break;
    }
    iLanImagem.setImageMatrix(matrix);
    return true;
  }

  /**
   * Limits are measured against unitario, which is the last accepted price. For example, with
   * unitario 10.00 and acrescimo 5, typing 10.60 is a 6% increase and is rejected. Typing 9.40 is
   * a 6% discount and is also rejected. An acrescimo of 0 turns both checks off, and each runs only
   * while its flag, limitaraumento or limitardesconto, is set.
   */
  public void Calcular(){
    try {
      // A rejected increase or discount, or a field that doesn't parse, clears this flag. Gravar
      // reads it afterwards.
      podegravar = true;
      // Commas become dots so entries like 2,5 parse; an entry that does not parse throws, and the
      // catch clears podegravar.
      double vqtde = Double.parseDouble(eLanQtde.getText().toString().replace(",","."));
      double vunitario = Double.parseDouble(eLanUnitario.getText().toString().replace(",","."));
      //Se verifca o limite de aumento
      if ( pub.config.limitaraumento ) {
        if ( vunitario > unitario ) { //Deu aumento
          double aumento = ( (vunitario - unitario  ) / unitario) * 100;
          if ( (aumento > pub.config.acrescimo) && (pub.config.acrescimo>0) ) {
            pub.Aviso(this,"Aumento maior que o permitido...");
            eLanUnitario.setText(Funcoes.Formata(unitario,"0.00"));
            podegravar = false;
            return;
          }
        }
      }
      //Se verifca o limite de desconto
      double desconto = 100 - (( vunitario / unitario) * 100);
      if ( pub.config.limitardesconto && (desconto > pub.config.acrescimo) && (pub.config.acrescimo>0) ) {
        pub.Aviso(this,"Desconto maior que o permitido...");
        eLanUnitario.setText(Funcoes.Formata(unitario,"0.00"));
        podegravar = false;
        return;
      }
      // This is reached only when both checks pass: quantity 3 at 2.50 gives 7.50. The fields are
      // stored only here, so a rejected price keeps the earlier accepted one as the base.
      double vtotal = vqtde * vunitario;
      eLanTotal.setText(Funcoes.Formata(vtotal,"0.00"));
      total = vtotal;
      qtde = vqtde;
      unitario = vunitario;
    } catch (Exception e) {
      pub.Aviso(this,"Calcular: "+e.getMessage());
      podegravar = false;
    }
  }
  public void Gravar() {
    try {
      // Recomputing first makes sure a price typed without tapping the total field is checked and
      // stored.
      Calcular();
      if (!podegravar) return;
      VendaItemClasse item = new VendaItemClasse();
      // PrxItem returning 0 means no item number was obtained, and the message comes from
      // pub.gerro.
      nitem = item.PrxItem(this); if ( this.nitem == 0 ){
        pub.Aviso(this,pub.gerro);
        return;
      }
      // After a successful Calcular this field holds the accepted price.
      unitario = Double.parseDouble(eLanUnitario.getText().toString().replace(",","."));
      item.iditem = this.nitem;
      item.idvenda = pub.pedido;
      item.produto = pub.produto;
      item.descricao = descricao;
      item.qtde = qtde;
      item.unitario = unitario;
      item.total = total;
      item.troca = false;
      item.grade = "";
      item.compl = "";
      item.uid = "";
      item.unidade = this.unidade;
      item.fator = pub.prodfator;
      // The item joins pub.litems only after the insert succeeds, and then the screen closes.
      if ( !item.incluir(this) ) {
        pub.Aviso(this,pub.gerro);
        return;
      }
      if ( pub.litems == null) pub.litems = new ArrayList<VendaItemClasse>();
      pub.litems.add(item);
      finish();
    } catch (Exception e) {
      pub.Aviso(this,"Gravar: "+e.getMessage());
    }
  }
  private void Desconto() {
    try {
      // The value in the unit-price field is read as a discount percentage. With unitario 10.00
      // and 5 typed, the discount is 0.50 and the field becomes 9.50, which Calcular then checks
      // as a 5% discount.
      double percentual = Double.parseDouble(eLanUnitario.getText().toString().replace(",", "."));
      // Zero or a negative entry does nothing and leaves the typed value in the field.
      if ( percentual <=0 ) return;
      if ( pub.config.limitardesconto ) {
        // A percentage above acrescimo restores the accepted price here; with acrescimo 0, every
        // positive percentage is refused.
        if ( percentual > pub.config.acrescimo ) {
          eLanUnitario.setText(Funcoes.Formata(unitario,"0.00"));
          return;
        }
      }
      // The discount amount is rounded to two decimals through its formatted string before it is
      // subtracted.
      double desconto = Double.parseDouble(Funcoes.FormataSQL(unitario * (percentual / 100), "0.00"));
      double novo = unitario - desconto;
      eLanUnitario.setText(Funcoes.Formata(novo,"0.00"));
      Calcular();
    } catch (Exception e) {
      pub.Aviso(this,"Desconto: "+e.getMessage());
    }
  }

  /**
   * Scales the product image's matrix by each pinch step, around the pinch's focus.
   */
  private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final Matrix matriz;

    MyScaleListener(Matrix matriz) {
      this.matriz = matriz;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // postScale builds on earlier scaling, so two steps of 1.1 give 1.21 overall.
      matriz.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
      return true;
    }
  }
}
