/*
 * Shows one product read-only: it loads the product whose code is in pub.produto into a
 * ProdutoClasse, then copies each field into its matching view of the lverproduto layout, with
 * numbers formatted as text. pub.produto must be set before this screen starts, since it is read
 * once in onCreate and nothing reloads it. The only action is the exit button, which closes the
 * screen.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.ProdutoClasse;

public class AVerProduto extends AppCompatActivity {

    private TextView tProduto;
    private TextView tDescricao;
    private TextView tGrupo;
    private TextView tUnidade;
    private TextView tPreco1;
    private TextView tPreco2;
    private TextView tCusto;
    private CheckBox tSubstituido;
    private TextView tDisponivel;
    private TextView tNcm ;
    private TextView tAlternativo;
    private EditText  tMarca;
    private TextView tImagem;
    private TextView tImagem1;
    private ImageView iProduto;
    private Button bSair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lverproduto);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ler fills pro before any view is touched, so every setText below reads data that is
        // already loaded.
        ProdutoClasse pro = new ProdutoClasse();
        pro.ler(AVerProduto.this, pub.produto);

        tProduto = findViewById(R.id.tProCodigo);
        tProduto.setText("Produto: "+GerarBoleto.format(pub.produto,"000" ));

        tDescricao = findViewById(R.id.tProDescricao);
        tDescricao.setText(pro.descricao);

        tGrupo= findViewById(R.id.tProGrupo);
        tGrupo.setText(pro.grupo);

        tUnidade = findViewById(R.id.tProUnidade);
        tUnidade.setText(pro.unidade);

        tPreco1 = findViewById(R.id.tProdPreco1);
        // Prices use the pattern 0.00 and the available quantity further down uses 0.000, so money
        // shows two decimals and stock shows three.
        tPreco1.setText(Funcoes.Formata(pro.preco1,"0.00" ));

        tPreco2 = findViewById(R.id.tProPreco2);
        tPreco2.setText(Funcoes.Formata(pro.preco2,"0.00" ));

        tCusto=  findViewById(R.id.tProCusto);
        // Cost is written only when the configuration allows it; otherwise the view keeps whatever
        // text the layout gives it.
        if (pub.config.mostracusto ){
            tCusto.setText(Funcoes.Formata(pro.custo ,"0.00" ));
        }

        tSubstituido  = findViewById(R.id.cProSubstituido);
        tSubstituido.setChecked(pro.substituido );


        tDisponivel= findViewById(R.id.tProDisponivel);
        tDisponivel.setText(Funcoes.Formata(pro.disponivel,"0.000" ));

        tNcm= findViewById(R.id.tProNCM);
        tNcm.setText(pro.ncm);

        tAlternativo= findViewById(R.id.tProAlternativo);
        tAlternativo.setText(pro.alternativo);

        tMarca= findViewById(R.id.tProMarca);
        tMarca.setText(pro.marca );

        iProduto= findViewById(R.id.iProImagem);
        // With no stored image the view keeps its layout image, and nothing is decoded.
        if ((pro.imagem != null)) {
            iProduto.setImageBitmap(Funcoes.Base64ToBitmap(pro.imagem));
        }

        bSair = findViewById(R.id.bProSair);
        bSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
