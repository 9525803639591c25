/*
 * Creates a new sale or edits an existing one, chosen by pub.pedido: 0 takes the next id from
 * VendaClasse.PrxVenda, clears any item and payment rows already stored under that id and sets
 * mode "I", while any other value loads that sale and sets mode "A". Items are entered through a
 * chain of child activities (product, optional unit, optional price, item) that report back only
 * through static fields on pub, and each finished item reopens the product selector. Totals are
 * always recomputed from the item rows in the database. Saving checks the client, may add a
 * default payment, inserts or updates the sale, then offers printing. Both leaving and finishing
 * clear pub.pedido, pub.litems and pub.lpgtos.
 */
package br.com.midalix.janusvendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.itemadapter;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.UAltClasse;
import br.com.midalix.janusvendas.classes.UAltRow;
import br.com.midalix.janusvendas.classes.VendaClasse;
import br.com.midalix.janusvendas.classes.VendaItemClasse;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class AVender extends AppCompatActivity {

    private TextView tVenTotal, tVenNomeCliente, tVenProdutos;
    private EditText eVenId, eVenData, eVenDesconto, eVenFrete, eVenObs;
    private Button bVenCancelar, bVenGravar, bVenLancar, bVenPagtos, bVenCliente,
            bVenDesconto, bVenTotal;
    private ListView lVenProdutos;

    /**
     * Id of the sale being edited. It is fixed in onCreate and used in every item, payment and
     * print query.
     */
    private long pedido=0;
    private long cliente=0;
    /**
     * Set by CalcularTotal and read by Gravar, so a save always stores the values of the last
     * successful recalculation.
     */
    private double vprodutos=0, vtotal=0, vdesconto=0, vfrete=0;
    /**
     * modo is "I" for a new sale and "A" for an existing one. nome is reused as scratch text
     * (first the date, then the client name). uid stays empty for a new sale until Gravar creates
     * one.
     */
    private String modo = "", nome = "", uid ="";

    /**
     * Set as a side effect of haAlternativa while handling request 2, and read again when request
     * 21 returns, so it must outlive the unit picker.
     */
    private UAltClasse alternativo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvender);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Back goes through Cancelar, so the shared pub state is reset exactly as with the Cancel
        // button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Cancelar();
            }
        });

        try{
            // se havi feito uma venda antes, apaga as strings..
            pub.spagto = "";

            bVenCancelar = findViewById(R.id.bVenCancelar);
            bVenCancelar.setOnClickListener(v -> Cancelar());

            bVenGravar = findViewById(R.id.bVenGravar);
            bVenGravar.setOnClickListener(v -> {
                // When a signature is required, saving is deferred to request 5 in
                // onActivityResult, which saves no matter what the signature screen returns.
                if (pub.config.pedirassinatura)
                    startActivityForResult( new Intent(this, AAssinar.class),5);
                else if( Gravar()) PedeImprimir();
            });

            eVenId = findViewById(R.id.eVenId);
            eVenData = findViewById(R.id.eVenData);

            tVenNomeCliente = findViewById(R.id.tVenNomeCliente);
            bVenCliente = findViewById(R.id.bVenCliente);
            bVenCliente.setOnClickListener(v -> {
                // Zeroing pub.cliente first lets request 1 tell a real pick (nonzero) apart from
                // leaving the selector without one.
                pub.cliente = 0;
                pub.acesso = "S";
                startActivityForResult( new Intent(this, ASelCliente.class),1);
            });

            tVenProdutos = findViewById(R.id.tVenProdutos);
            tVenProdutos.setText("0");

            eVenDesconto = findViewById(R.id.eVenDesconto);
            eVenDesconto.setText("0");
            bVenDesconto = findViewById(R.id.bVenDesconto);
            bVenDesconto.setOnClickListener(v -> CalcularDesconto() );

            eVenFrete = findViewById(R.id.eVenFrete);
            eVenFrete.setText("0");

            tVenTotal = findViewById(R.id.tVenTotal);
            bVenTotal = findViewById(R.id.bVenTotal);
            bVenTotal.setOnClickListener(v -> CalcularTotal());

            eVenObs = findViewById(R.id.eVenObs);

            bVenPagtos = findViewById(R.id.bVenPagtos);
            bVenPagtos.setOnClickListener(v -> Pagamentos());

            bVenLancar = findViewById(R.id.bVenLancar);
            bVenLancar.setOnClickListener(v -> LancarProduto() );

            lVenProdutos = findViewById(R.id.lVenProdutos);

            // todas as inicialiações...
            VendaClasse v = new VendaClasse();

            // INCLUSÃO .............................................
            if (pub.pedido == 0) {
                // A result of 0 means no id could be obtained, and pub.gerro holds the reason. The
                // screen closes before any field is used.
                pedido = v.PrxVenda(this);
                if (pedido == 0) {
                    pub.Aviso(this, pub.gerro);
                    finish();
                    return;
                }
                // ao incluir a venda, limpar os itens e as forma de pagamento
                SQLiteDatabase bd = (new MeuBD(this)).getWritableDatabase();
                // Rows left under a reused id would otherwise show up as items and payments of the
                // new sale.
                bd.execSQL("DELETE FROM vendaitem WHERE idvenda = " + String.valueOf(pedido) );
                bd.execSQL("DELETE FROM pagamento WHERE idvenda = " + String.valueOf(pedido) );
                bd.close();
                eVenId.setText(String.valueOf(pedido));

                // nome only carries the formatted date text here. NomeCliente overwrites it later.
                nome = Funcoes.FormataData(new Date(), "dd/MM/yyyy HH:mm:ss");
                eVenData.setText(nome);

                pub.litems = new ArrayList<>();
                pub.lpgtos = new ArrayList<>();
                eVenDesconto.setText("0");
                eVenFrete.setText("0");
                uid = "";
                modo = "I";

            } else { // ALTERAÇÃO ........................................
                pedido = pub.pedido;
                eVenId.setText(String.valueOf(pedido));
                modo = "A";
                v.ler(this, pedido);
                // Stored dates use yyyy-MM-dd HH:mm:ss and are shown as dd/MM/yyyy HH:mm:ss.
                // Gravar converts them back.
                Date dt = Funcoes.TextoData(v.data, "yyyy-MM-dd HH:mm:ss");
                eVenData.setText(Funcoes.FormataData(dt, "dd/MM/yyyy HH:mm:ss"));
                cliente = v.cliente;
                uid = v.uid;
                // The sale's payment text is kept in pub.spagto, which Gravar writes back
                // unchanged unless another screen modifies it.
                pub.spagto = v.formapagto;
                eVenFrete.setText(Funcoes.Formata(v.vlrfrete, "0.00"));
                eVenDesconto.setText(Funcoes.Formata(v.vlrdesconto, "0.00"));
                eVenObs.setText(v.obs);
                nome = NomeCliente(cliente);
                tVenNomeCliente.setText(nome);
            }

            // Totals must run first, because CalcularTotal reloads pub.litems from the database
            // and ListarProdutos displays that list.
            CalcularTotal();
            ListarProdutos();
        } catch (Exception e) {
            pub.Aviso(this, "Load: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 - Seleção de Cliente
        if (requestCode == 1) {
            if (pub.cliente != 0) {
                cliente = pub.cliente;
                nome = NomeCliente(cliente);
                tVenNomeCliente.setText(nome);
            }
        } else if (requestCode == 2) {
            if (pub.produto != 0) {

                // Clears any price chosen for the previous item, so the price and item screens
                // start without it.
                pub.precosel = 0;

                // verificar se permite saldo zerado
                if ((pub.config.estoquezerosoconsulta) && (pub.disponivel <= 0)) {
                    pub.Aviso(this, "Produto sem estoque.Só para consulta!");
                    pub.produto = 0;
                    return;
                }

                alternativo = null;

                // verifica se há alternativa, se houer, pede qual unidade
                if (haAlternativa(pub.produto) && (alternativo != null)) {
                    // The picker gets two rows: the product's main unit from pub.produnid first,
                    // then the alternative unit.
                    pub.lualt = new ArrayList<>();

                    UAltRow sel = new UAltRow();
                    sel.unidade = pub.produnid;
                    sel.origem = "PRINCIPAL";
                    pub.lualt.add(sel);

                    UAltRow alt = new UAltRow();
                    alt.unidade = alternativo.unidade;
                    alt.origem = "ALTERNATIVA";
                    pub.lualt.add(alt);

                    startActivityForResult(new Intent(this, ALancarAlt.class), 21);
                } else if (pub.config.selecionapreco) {
                    // Selecionar o Preço
                    startActivityForResult(new Intent(this, ASelPreco.class), 22);
                } else {
                    // Lançar o Item
                    startActivityForResult(new Intent(this, ALancarItem.class), 3);
                }
            } else {
                CalcularTotal();
                ListarProdutos();
            }
        } else if (requestCode == 21) {
            // An empty pub.produnid means the unit picker was left without a choice, so the item
            // is dropped and the screen refreshes.
            if( pub.produnid.isEmpty()) {
                // cancelar
                CalcularTotal();
                ListarProdutos();
            } else {
                // se escolher a unidade alternativa, passar os valores pro item para lançar
                if( pub.produnid.equals(alternativo.unidade)) {
                    pub.precoatac = alternativo.atacado;
                    pub.precovare = alternativo.varejo;
                    pub.prodfator = alternativo.fator;
                }
                // Selecionar o Preço...................................................................
                if (pub.config.selecionapreco) {
                    startActivityForResult(new Intent(this, ASelPreco.class), 22);
                }
                // Lançar o Item...................................................................
                else {
                    startActivityForResult(new Intent(this, ALancarItem.class), 3);
                }
            }
        } else if (requestCode == 22) {// retornou do Preço
            if (pub.produto != 0) {
                // Lançar o Item...................................................................
                startActivityForResult(new Intent(this, ALancarItem.class), 3);
            } else {
                CalcularTotal();
                ListarProdutos();
            }
        } else if (requestCode == 3) {
            // Reopens the product selector right after an item is recorded, so several items can
            // be entered in a row.
            LancarProduto();
        } else if (requestCode == 5) {  // ASSINATURA
            if( Gravar()) PedeImprimir();
        }
    }

    // verifica se este produto possui alternativa
    private Boolean haAlternativa(long idproduto) {
        try {
            alternativo = new UAltClasse();
            alternativo.ler(this, idproduto);
            if (alternativo.produto == -1) {
                alternativo = null;
                return false;
            } else {
                return true;
            }
        }catch(Exception e) {
            pub.Aviso(this, "HaAlternativa: " + e.getMessage());
            return false;
        }
    }

    // CANCELAR As PAGINAS ....................................................................................
    private void Cancelar() {
        try {
            pub.litems = null;
            pub.pedido = 0;
            pub.lpgtos = null;
            this.finish();
        } catch (Exception e){
            pub.Aviso(this, "Cancelar: " + e.getMessage());
        }
    }

    /**
     * Returns "" when the client does not exist (cliente -1) or reading fails. The name is also
     * left in the nome field.
     */
    private String NomeCliente(long idcliente) {
        try {
            nome = "";
            ClienteClasse c = new ClienteClasse();
            c.ler(this, idcliente);
            if (c.cliente != -1)
                nome = c.nome;
            return nome;
        } catch (Exception e) {
            pub.Aviso(this, "Nome Cli: " + e.getMessage());
            return "";
        }
    }

    /**
     * Example: items 2 × 10.00 and 1 × 5.50 give products 25.50. With freight 3 and discount 1.50
     * the total is 27.00. Returns false when a field does not parse, which makes Gravar abort.
     */
    private boolean CalcularTotal(){
        try {
            VendaItemClasse iC = new VendaItemClasse();
            pub.litems = iC.listar(this, " WHERE idvenda = " + String.valueOf(pedido));

            // Commas become dots so "1,5" parses as 1.5. An empty or non-numeric field throws, the
            // totals keep their previous values and false is returned.
            String sDesconto = eVenDesconto.getText().toString().replace(",", ".");
            vdesconto = Double.parseDouble(sDesconto);
            String sFrete = eVenFrete.getText().toString().replace(",", ".");
            vfrete = Double.parseDouble(sFrete);

            vprodutos = 0;

            if (pub.litems != null) {
                for (int i = 0; i < pub.litems.size(); i++) {
                    double p = pub.litems.get(i).unitario;
                    double q = pub.litems.get(i).qtde;
                    vprodutos += ((p * q));
                }
            }
            vtotal = (vprodutos + vfrete) - vdesconto;
            tVenProdutos.setText(Funcoes.Formata(vprodutos, "0.00"));
            tVenTotal.setText(Funcoes.Formata(vtotal, "0.00"));
            return true;
        } catch(Exception e) {
            pub.Aviso(this, "Calc.Total: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds a new adapter on every call, over the current pub.litems. Tapping a row asks whether
     * to delete that item.
     */
    public void ListarProdutos() {
        try {

            if (pub.litems==null) return;

            itemadapter adapter = new itemadapter(this, R.layout.litemrow, pub.litems);
            lVenProdutos.setAdapter(adapter);

            lVenProdutos.setOnItemClickListener((parent, view, position, id) -> ExcluirProduto(position));

        }catch(Exception e) {
            pub.Aviso(this, "Listar Prods: " + e.getMessage());
        }
    }

    /**
     * Reads the discount field as a percentage and replaces it with the money amount. For example,
     * 10 on products of 200.00 becomes 20.00. Commas are not converted here, so "10,5" throws and
     * only a warning is shown.
     */
    public void CalcularDesconto(){
        try {
            double percent = Double.parseDouble(eVenDesconto.getText().toString());
            // A zero percentage leaves the field and the totals unchanged.
            if( percent == 0 ) return;

            String s = tVenProdutos.getText().toString().replace(",", ".");
            double v = Double.parseDouble(s);
            v = (percent / 100) * v;
            // Formatting to 0.00 and parsing again rounds the amount to cents. The comma
            // replacement covers locales that format with a comma.
            vdesconto = Double.parseDouble(Funcoes.Formata(v, "0.00").replace(",", "."));
            eVenDesconto.setText(Funcoes.Formata(vdesconto, "0.00"));
            CalcularTotal();

        } catch(Exception e) {
            pub.Aviso(this, "Calc.Total: " + e.getMessage());
        }
    }

    /**
     * pub.pedido tells the product and item screens which sale the new items belong to. This
     * starts the request-2 loop.
     */
    public void LancarProduto(){
        try {
            pub.acesso = "S";
            pub.pedido = pedido;
            pub.precosel = 0;
            startActivityForResult(new Intent(this, ASelProduto.class), 2);
        }catch(Exception e) {
            pub.Aviso(this, "Lancar Prod.: " + e.getMessage());
        }
    }

    /**
     * After confirmation the row is deleted by iditem and removed from the in-memory list.
     * CalcularTotal then reloads the list from the database anyway.
     */
    public void ExcluirProduto(int pos)  {
        try {
            //confirmação de exclusão ......................................................
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("A T E N Ç Ã O ! !");
            alertDialog.setMessage("Isto vai apagar o item selecionado!!!\nDESEJA CONTINUAR?");
            alertDialog.setPositiveButton("SIM", (dialog, which) -> {
                SQLiteDatabase bd = (new MeuBD(this)).getWritableDatabase();
                bd.execSQL("DELETE from vendaitem " +
                        "WHERE iditem = " + String.valueOf(pub.litems.get(pos).iditem) + ";");
                bd.close();

                pub.litems.remove(pos);

                CalcularTotal();
                ListarProdutos();

                dialog.dismiss();
            });

            alertDialog.setNegativeButton("NÃO", (dialog, which) -> dialog.dismiss());
            alertDialog.show();

        } catch(Exception e) {
            pub.Aviso(this, "Excluir Prod.: " + e.getMessage());
        }
    }

    /**
     * The amount passed to the payment screen is the displayed total text, not vtotal, so it
     * matches what the user sees. Result code 4 has no branch in onActivityResult.
     */
    public void Pagamentos(){
        try {
            pub.acesso = "S";
            String s = tVenTotal.getText().toString();
            s = s.replace(",", ".");
            pub.vlrpedido = Double.parseDouble(s);
            startActivityForResult(new Intent(this, APagamentos.class), 4);
        } catch(Exception e) {
            pub.Aviso(this, "Pagtos: " + e.getMessage());
        }
    }

    public boolean Gravar(){
        try {
            // Joins the date field's text with the current clock time and converts the result to
            // the stored format yyyy-MM-dd HH:mm:ss.
            String dt = eVenData.getText().toString() + " " + Funcoes.FormataData(new Date(), "HH:mm:ss");
            Date data = Funcoes.TextoData(dt, "dd/MM/yyyy HH:mm:ss");
            dt = Funcoes.FormataData(data, "yyyy-MM-dd HH:mm:ss");

            VendaClasse venda = new VendaClasse();

            // Recomputing right before saving keeps the stored totals consistent with the item
            // rows. An unparsable discount or freight stops the save.
            if (!CalcularTotal()) return false;
            venda.idvenda = pedido;
            venda.cliente = cliente;
            venda.data = dt;
            venda.vlrdesconto = vdesconto;
            venda.vlrfrete = vfrete;
            venda.vlrmerc = vprodutos;
            venda.vlrtotal = vtotal;
            venda.formapagto = pub.spagto;
            venda.obs = eVenObs.getText().toString().replaceAll("\n", " ").replaceAll("\r", "").trim();

            venda.troca = false;
            venda.obra = 0;
            // The uid is created once per new sale and kept in the field, so a retry after a
            // failed save reuses it. The default payment gets the same uid.
            if( modo.equals("I") && uid.isEmpty())
                uid = UUID.randomUUID().toString();
            venda.uid = uid;
            venda.nota = "";
            venda.registro = 0;

            // VALIDAR CLIENTE .....................................................
            ClienteClasse c = new ClienteClasse();
            c.ler(this, cliente);
            if (c.cliente == -1) {
                pub.Aviso(this, "Verifique o cliente informado!");
                return false;
            }
            // INCLUIR A FORMA DE PAGAMENTO .............................................
            if (pub.config.vendamontada) {
                PagamentoClasse pc = new PagamentoClasse();
                int x = pc.formasCadastradas(this, pedido);
                if (x < 1) {
                    pc.idvenda = pedido;
                    pc.carteira = 1;
                    pc.valor = vtotal;
                    pc.parcelas = "";
                    pc.uid = uid;
                    if (!pc.incluir(this)) {
                        pub.Aviso(this, pub.gerro);
                        return false;
                    }
                }
            }
            // The mode from onCreate chooses insert or update. On failure the screen stays open
            // with the error.
            if (modo.equals("I")) {// inclusão: gravar....................................
                if (!venda.incluir(this)) {
                    pub.Aviso(this, pub.gerro);
                    return false;
                }
            }
            if (modo.equals("A")) {
                if (!venda.alterar(this)) {
                    pub.Aviso(this, pub.gerro);
                    return false;
                }
            }
            return true;

        } catch(Exception e) {
            pub.Aviso(this, "Pagtos: " + e.getMessage());
            return false;
        }
    }

    /**
     * Both answers optionally send pending sales, clear the shared pub state and close the screen.
     * Only "SIM" prints first.
     */
    private void PedeImprimir(){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("A T E N Ç Ã O ! !");
            alertDialog.setMessage("Deseja Imprimir esta Venda?");
            alertDialog.setPositiveButton("SIM", (dialog, which) -> {
                try {
                    int colunas = 44;
                    // A 58 mm printer prints 32 columns, any other printer 44.
                    if (pub.config.imp58mm) {
                        colunas = 32;
                    }
                    Impressoes.Imprimir(this, pedido, colunas);
                } catch (Exception e) {
                    pub.Aviso(this, "Imprimir: " + e.getMessage());
                }
                if (pub.config.enviarautomatico) {
                    Envios.EnviarVendas(this);
                }
                pub.pedido = 0;
                pub.litems = null;
                pub.lpgtos = null;
                this.finish();
                dialog.dismiss();
            });
            alertDialog.setNegativeButton("NÃO", (dialog, which) -> {
                // Fechar.......................................................................
                if (pub.config.enviarautomatico) {
                    Envios.EnviarVendas(this);
                }
                pub.pedido = 0;
                pub.litems = null;
                pub.lpgtos = null;
                this.finish();
                dialog.dismiss();
            });
            alertDialog.show();
        } catch(Exception e) {
            pub.Aviso(this, "Pede Imp.: " + e.getMessage());
        }
    }

}
