/*
 * Sends locally recorded data to the remote server in batches: new or edited customers, new sales
 * with their items, stock movements and receivables, a sale's issued invoice, sales sent as
 * quotes, and customer payments. Each method reads rows from the local SQLite database through the
 * model classes, picks the next free server number, and builds SQL text for Api. Multi-row work
 * goes to Api.APITrans as one list, and local rows are marked sent only after the server accepts.
 * EnviarVendas, EnviarNotas and EnviarOrcamentos call EnviarClientes first when a sale's customer
 * is still local-only. All methods share the static fields below.
 */
package br.com.midalix.janusvendas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.classes.AssinaturaClasse;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.ContaClasse;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.classes.ProdutoClasse;
import br.com.midalix.janusvendas.classes.RecebimentoClasse;
import br.com.midalix.janusvendas.classes.VendaClasse;
import br.com.midalix.janusvendas.classes.VendaItemClasse;
import br.com.midalix.janusvendas.classes.VendaNotaClasse;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Classe com rotinas de envio em lote
 */
public final class Envios {
    /**
     * Shared scratch buffer for the SQL text being built and for the raw JSON text returned by
     * Api.APILer. Every method, including EnviarClientes when called from the sale methods,
     * overwrites it, so it is reassigned before each use.
     */
    private static String sql = "";
    /**
     * Holds the customer selection filter only briefly inside EnviarClientes and is cleared before
     * the loop; the listing call passes its own literal filter.
     */
    private static String filtro = "";
    /**
     * Static loop counter for the sale and quote loops, so its value is shared by every caller of
     * this class.
     */
    private static int index = 0;
    /**
     * Parsed result of the last server query; set to null after each read so a later read cannot
     * see stale rows.
     */
    private static JSONArray jarray;

    /** Incluir ou atualizar clientes */
    public static boolean EnviarClientes(Context ctx){
        // Declared outside the try so the finally block can close the database on every exit path,
        // including the early returns.
        MeuBD banco = null;
        try {
            SQLiteDatabase dados;
            long ultimo;
            banco = new MeuBD(ctx);
            dados = banco.getWritableDatabase();
            ClienteClasse clic = new ClienteClasse();
            filtro = "WHERE novo = 1 OR atual = 1";
            // Picks local customers flagged either as never sent (novo) or as edited since the
            // last send (atual); a null result means the listing failed and nothing is sent.
            ArrayList<ClienteClasse> lista = clic.listar(ctx, "WHERE novo = 1 OR atual = 1");
            if(lista == null) return false;
            // Reads the highest customer code on the server so new customers get consecutive codes
            // after it.
            Sql ult = new Sql("SELECT Cliente FROM clientes ORDER BY Cliente DESC LIMIT 1;");
            if(!ult.OK()){
                pub.Aviso(ctx, "Enviar Clientes: " + ult.Erro());
                return false;
            }
            // An empty server table starts at 1, and the increment below makes the first new code
            // 2; otherwise, for example, a highest code of 500 gives 501 for the first new
            // customer.
            ultimo = ult.Vazio() ? 1 : ult.Longo("Cliente");
            ultimo++;
            jarray = null; filtro = "";
            for (int pos = 0; pos < lista.size(); pos++) {
                ClienteClasse cli = lista.get(pos);
                // New customers are inserted under the next server code. Edited customers that
                // already have a server code are updated in place by that code.
                if(cli.novo){
                    sql = "INSERT INTO clientes " +
                            "(Cliente, Nome, Tipo, CPFCNPJ, RGIEST, DDD, Telefone1, Telefone2, " +
                            "Telefone3, CEP, Endereco, Numero, Complemento, Bairro, Cidade, UF, " +
                            "Limite, Suspenso, Notas, EMail, SemImp, CodCidade, CodUF, " +
                            "Tabela, Rota, Fantasia, TipoPreco, DataCadastro, Obs, " +
                            "Forn, TaxaEntrega, IMunicipal, ISSRetido" +
                             ") VALUES (";
                    // Only the numeric values (code, CEP, IBGE codes, today's date) are
                    // concatenated; every text field is a "?" placeholder, filled by Api.Comando
                    // in the order of the arguments below. CodUF is the IBGE city code divided by
                    // 100000, so a code of 1234567 gives 12.
                    sql += ultimo + ", " +
                            "?, 'F', ?, " +
                            "?, 0, ?, " +
                            "?, '', " + cli.cep + ", " +
                            "?, ?, " +
                            "?, ?, " +
                            "?, ?, " +
                            "0, 0, '', ?, " +
                            "0, " + cli.codibge + ", " + (int) (cli.codibge / 100000L)  + ", " +
                            "0, 0, ?, " +
                            "?, '" + Funcoes.FormataData(new Date(), "yyyy-MM-dd") + "', " +
                            "'', 0, 0, '', 0);";
                    // On failure the customer keeps its local code and flags, so it is retried on
                    // the next call, and ultimo is not advanced, so the next new customer reuses
                    // the same number.
                    if(!Api.APIExec(Api.Comando(sql, cli.nome.trim(), cli.cnpj.trim(), cli.ie.trim(), cli.fone1.trim(),
                            cli.fone2.trim(), cli.logradouro.trim(), cli.numero.trim(), cli.complemento.trim(), cli.bairro.trim(),
                            cli.cidade.trim(), cli.uf.trim(), cli.email.trim(), cli.fantasia.trim(), cli.preco.trim()))){
                        pub.Aviso(ctx, "Enviar Clientes: " + cli.nome + " - " + Api.merro);
                    }else{
                        // After the server accepts the insert, local sales and visits that pointed
                        // to the temporary local code are moved to the new server code before the
                        // customer row itself is renumbered.
                        sql = "UPDATE venda SET cliente = " + String.valueOf(ultimo) + " WHERE cliente = " + String.valueOf(cli.cliente) + ";";
                        dados.execSQL(sql);
                        sql = "UPDATE visita SET cliente = " + String.valueOf(ultimo) + " WHERE cliente = " + String.valueOf(cli.cliente) + ";";
                        dados.execSQL(sql);
                        cli.novo = false;
                        cli.atual = false;
                        // The flags are saved while cli.cliente still holds the local code; only
                        // when that save succeeds is the local customer row renumbered to the
                        // server code.
                        if(cli.atualizar(ctx)){
                            sql = "UPDATE cliente SET cliente = " + String.valueOf(ultimo) + " WHERE cliente = " + String.valueOf(cli.cliente) + ";";
                            dados.execSQL(sql);
                        }else{
                            pub.Aviso(ctx, "Atualizar Clientes: " + cli.nome + " - " + Api.merro);
                        }
                        // incremento
                        ultimo++;
                    }
                }else{
                    if(cli.atual){
                        // CEP and the IBGE codes are concatenated as numbers, and the remaining
                        // fields bind to the placeholders in the order passed to Api.Comando
                        // below.
                        sql = "UPDATE clientes SET Nome = ?, " +
                                "CPFCNPJ = ?, RGIEST = ?, Telefone1 = ?, " +
                                "Telefone2 = ?, CEP = " +cli.cep + ", Endereco = ?, " +
                                "Numero = ?, Complemento = ?, " +
                                "Bairro = ?, Cidade = ?, UF = ?, " +
                                "CodCidade = " + cli.codibge + ", CodUF = " + (int) (cli.codibge / 100000L) + ", " +
                                "Fantasia = ?, TipoPreco = ?, " +
                                "EMail = ? " +
                                "WHERE Cliente = " + String.valueOf(cli.cliente) + ";";
                        // Here the arguments are passed in the same order as the placeholders
                        // above.
                        if(!Api.APIExec(Api.Comando(sql, cli.nome.trim(), cli.cnpj, cli.ie, cli.fone1, cli.fone2, cli.logradouro,
                                cli.numero, cli.complemento, cli.bairro, cli.cidade, cli.uf, cli.fantasia, cli.preco, cli.email))){
                            pub.Aviso(ctx, "Atualizar Clientes: " + cli.nome + " - " + Api.merro);
                        }else{
                            cli.atual = false;
                            // The atual flag is cleared locally only after the server update
                            // succeeded, so a failed update leaves the customer queued for the
                            // next call.
                            if(!cli.atualizar(ctx)){
                                pub.Aviso(ctx, "Atualizar Clientes: " + cli.nome + " - " + Api.merro);
                            }
                        }
                    }
                }
            }
            // Returns true even when individual customers failed; those failures are reported one
            // by one through pub.Aviso.
            pub.Aviso(ctx, "++++Clientes Enviados++++");
            return true;
        }catch(Exception erro) {
            pub.Aviso(ctx, "Enviar Clientes: " + erro.getMessage());
            return false;
        }finally {
            if(banco != null) banco.close();
        }

    }

    /** Envia as vendas novas ao servidor.  */
    public static boolean EnviarVendas(Context ctx){
        // ultimo is the next sale number, ultimoR the next receivable number, and pedido the
        // number given to the current sale.
        long ultimo, ultimoR, pedido;
        SQLiteDatabase dados;
        MeuBD banco = null;
        try {
            banco = new MeuBD(ctx);
            dados = banco.getWritableDatabase();
            VendaClasse vendaC;
            ArrayList<VendaClasse> vpedidos = new VendaClasse().listarnovos(ctx);
            if(vpedidos == null) return false;
            // An empty queue is reported and returns false, unlike EnviarOrcamentos, which returns
            // true in that case.
            if(vpedidos.size() < 1){
                pub.Aviso(ctx, "Nenhuma venda para enviar...");
                return false;
            }
            // Each seller owns a block of one million sale numbers: the seller code formatted with
            // pattern "00" followed by six digits. If that prefix is "07", the search runs from
            // 07000000 to 07999999 and takes the highest number already used.
            sql = "SELECT Controle FROM vendas WHERE Controle BETWEEN " + GerarBoleto.format(pub.config.vendedor, "00") + "000000 AND " + GerarBoleto.format(pub.config.vendedor, "00") + "999999 ORDER BY Controle DESC LIMIT 1;";
            sql = Api.APILer(sql);
            // The default is the bottom of the seller's block, so with no sales yet on the server
            // the first sale becomes prefix000001 after the increment; a null reply from the
            // server means the read failed and stops the whole batch.
            ultimo = Long.parseLong(GerarBoleto.format(pub.config.vendedor, "00") + "000000");
            if(sql == null) return false;
            if(!sql.isEmpty()) {
                jarray = new JSONArray(sql);
                int qt = jarray.length();
                if (qt > 0)
                    ultimo = Long.parseLong(jarray.getJSONObject(0).getString("Controle"));
            }
            ultimo++;
            jarray = null; sql = "";

            // recuperando o id do ultimo boletos
            sql = "SELECT Controle FROM areceber WHERE Controle BETWEEN " + GerarBoleto.format(pub.config.vendedor, "00") + "000000 AND " + GerarBoleto.format(pub.config.vendedor, "00") + "999999 ORDER BY Controle DESC LIMIT 1;";
            sql = Api.APILer(sql);
            ultimoR = Long.parseLong(GerarBoleto.format(pub.config.vendedor, "00") + "000000");
            if(sql == null) return false;
            if(!sql.isEmpty()) {
                jarray = new JSONArray(sql);
                int qt = jarray.length();
                if (qt > 0)
                    ultimoR = Long.parseLong(jarray.getJSONObject(0).getString("Controle"));
            }
            ultimoR++;
            long codCarregamento = 0L;
            // Takes the newest open (not settled) stock load of this seller; the sold quantities
            // are charged against it. With no open load, or if the read fails, codCarregamento
            // stays 0.
            sql = "SELECT Id, UID FROM carregamento WHERE ((Vendedor = " + String.valueOf(pub.config.vendedor) + ") AND (Acertado = False)) ORDER BY Id DESC;";
            sql = Api.APILer(sql);
            if(sql != null) {
                if(!sql.isEmpty()) {
                    jarray = new JSONArray(sql);
                    if (jarray.length() > 0)
                        codCarregamento = Long.parseLong(jarray.getJSONObject(0).getString("Id"));
                }
                jarray = null; sql = "";
            }

            for (index = 0; index < vpedidos.size(); index++) {
                ArrayList<String> sqls = new ArrayList<>();
                // A sale sent before keeps the UID stored locally, so a resend reuses it;
                // otherwise a fresh random UID tags every server row created for this sale.
                String uid = UUID.randomUUID().toString();
                if(vpedidos.get(index).uid != null)
                    if(!vpedidos.get(index).uid.isEmpty())
                        uid = vpedidos.get(index).uid;
                pedido = ultimo;
                // Removes any rows a previous send of this UID left on the server (receivables,
                // stock movements, items, the sale), so a resend replaces them instead of
                // duplicating them. This transaction's result is not checked.
                sql = "DELETE FROM areceber WHERE UID = '" + uid.trim() + "';";
                sqls.add(sql);
                sql = "DELETE FROM movtoprodutos WHERE UID = '" + uid.trim() + "';";
                sqls.add(sql);
                sql = "DELETE FROM vendasitens WHERE UID = '" + uid.trim() + "';";
                sqls.add(sql);
                sql = "DELETE FROM vendas WHERE UID = '" + uid.trim() + "';";
                sqls.add(sql);
                Api.APITrans(sqls);
                sqls = new ArrayList<>();
                vendaC = vpedidos.get(index);
                // The sale is re-read because an earlier iteration's EnviarClientes may have
                // renumbered its customer.
                vendaC.ler(ctx, vendaC.idvenda); // o cliente pode ter recebido o código do servidor com uma venda anterior
                ClienteClasse cli = new ClienteClasse();
                if(!cli.ler(ctx, vendaC.cliente)){
                    pub.Aviso(ctx, "Cliente da venda " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                    continue;
                }
                if(cli.cliente == -1){
                    pub.Aviso(ctx, "Cliente da venda " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                    continue;
                }
                // A customer that exists only locally is sent first; if that fails the sale is
                // skipped, and if it succeeds the sale is re-read to pick up the customer's new
                // server code.
                if(cli.novo){
                    if(!EnviarClientes(ctx)) continue;
                    vendaC.ler(ctx, vendaC.idvenda); // o cliente agora tem o código do servidor
                }
                // enviando a venda
                Date datin;
                // Sale dates longer than 10 characters are parsed with date and time; a
                // 10-character value is parsed as day/month/year only.
                if(vendaC.data.trim().length() > 10) {
                    datin = Funcoes.TextoData(vendaC.data, "yyyy-MM-dd HH:mm:ss");
                }else{
                    datin = Funcoes.TextoData(vendaC.data, "dd/MM/yyyy");
                }
                sql = "INSERT INTO vendas (Controle, Cliente, Data, Nota, ValorTotal, Desconto, Acrescimo, " +
                        "FormaPagto, DadosPagto, NoParcelas, Filial, VlrMercadoria, Obs, Frete, " +
                        "Acessorias, Vendedor, Separador, Entrega, UID, Pedido, Troco) VALUES (";
                // ValorTotal is sent as the total before discount: vlrtotal 90.00 with vlrdesconto
                // 10.00 gives 100.00. The freight value goes to the Acrescimo column, and the
                // local sale id goes to Pedido.
                sql += String.valueOf(pedido) + ", " + String.valueOf(vendaC.cliente) + ", " +
                        "'" + Funcoes.FormataData(datin, "yyyy-MM-dd HH:mm:ss") + "', " +
                        "'" + vendaC.nota + "', " + Funcoes.FormataSQL((vendaC.vlrtotal + vendaC.vlrdesconto), "0.00") + ", " +
                        "" + Funcoes.FormataSQL(vendaC.vlrdesconto, "0.00") + ", " +
                        "" + Funcoes.FormataSQL(vendaC.vlrfrete, "0.00") + ", 'VER DADOS', " +
                        "'', 1, " + String.valueOf(pub.config.filial) + ", " +
                        "" + Funcoes.FormataSQL(vendaC.vlrmerc, "0.00") + ", " +
                        "?, 0, 0, " +
                        "" + String.valueOf(pub.config.vendedor) + ", 0, " +
                        "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', '" + uid.trim() + "', " +
                        "" + String.valueOf(vendaC.idvenda) + ", 0" +
                        ");";
                // The single placeholder (Obs) receives the payment form plus the notes, with line
                // breaks turned into spaces and carriage returns removed.
                sqls.add(Api.Comando(sql, vendaC.formapagto.trim() + " " + vendaC.obs.replaceAll("\n", " ").replaceAll("\r", "").trim()));
                // enviando os itens
                ArrayList<VendaItemClasse> vpedits = new VendaItemClasse().listar(ctx, "WHERE idvenda = " + String.valueOf(vendaC.idvenda));
                // If the items cannot be listed, the sale is skipped before anything is sent; the
                // earlier delete by UID has already run.
                if(vpedits == null) continue;
                for (int e = 0; e < vpedits.size(); e++) {
                    // baixa estoque
                    ProdutoClasse pro = new ProdutoClasse();
                    pro.ler(ctx, vpedits.get(e).produto);
                    // An item whose product is missing locally is left out, but the sale is still
                    // sent; ItemNo uses the list position, so a skipped item leaves a gap in item
                    // numbers.
                    if(pro.produto == -1){
                        pub.Aviso(ctx, "Produto da venda " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                        continue;
                    }
                    sql = "INSERT INTO vendasitens (Controle, ItemNo, Produto, Qtde, VlrUnitario, VlrTotal," +
                            " Desconto, Cancelado, Custo, Vendedor, Grade, Descricao, Pedir, UID," +
                            " IdPromo, GTIN, Acrescimo, Unidade, QtdeEstoque) VALUES (";
                    // Each sold item adds four statements: the sale item, a stock movement, a
                    // charge against the seller's stock load, and a decrease of that load's
                    // balance.
                    sql += String.valueOf(pedido) + ", " + String.valueOf(e + 1) + ", " + String.valueOf(vpedits.get(e).produto) + ", " +
                            Funcoes.FormataSQL(vpedits.get(e).qtde, "0.000") + ", " + Funcoes.FormataSQL(vpedits.get(e).unitario, "0.00000") + ", " +
                            Funcoes.FormataSQL(vpedits.get(e).total, "0.00") + ", 0, 0, " +
                            "" + Funcoes.FormataSQL(pro.custo, "0.00") + ", " + String.valueOf(pub.config.vendedor) + ", '', ?, 0, " +
                            "'" + uid.trim() + "', 0, 'SEM GTIN', 0, '" + vpedits.get(e).unidade.trim() + "', 0);";
                    sqls.add(Api.Comando(sql, vpedits.get(e).descricao.trim()));
                    // gerar movimento
                    sql = "INSERT INTO movtoprodutos (CodMovimento, CodProduto, Grade, Data, " +
                            "QtdeEntrada, VlrEntrada, QtdeSaida, VlrSaida, Operacao, Ponto, CadastroPor, " +
                            "Filial, Lote, UID, Historico) VALUES (0, ";
                    // Stock leaves in base units, quantity times fator: 2 boxes with fator 12 give
                    // a QtdeSaida of 24.000.
                    sql += String.valueOf(vpedits.get(e).produto) + ", '', " +
                            "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', " +
                            "0, 0, " + Funcoes.FormataSQL((vpedits.get(e).qtde * vpedits.get(e).fator), "0.000") + ", " +
                            Funcoes.FormataSQL(vpedits.get(e).total, "0.00") + ", 'VENDAS','PDV', " +
                            String.valueOf(pedido) + ", " + String.valueOf(pub.config.filial) + ", 0, '" + uid.trim() + "', " +
                            "'VENDA POR APP');"
                    ;
                    sqls.add(sql);
                    // saldo de estoque do carregamento para a venda
                    sql = "INSERT INTO carregamento_vendas SELECT 0 AS Id, " + String.valueOf(codCarregamento) + " AS Carregamento, " +
                            String.valueOf(vpedits.get(e).produto) + " AS Produto, " + Funcoes.FormataSQL((vpedits.get(e).qtde * vpedits.get(e).fator), "0.000") + " AS Qtde, " +
                            Funcoes.FormataSQL((vpedits.get(e).unitario / vpedits.get(e).fator), "0.00000") + " AS Unitario, " +
                            Funcoes.FormataSQL(vpedits.get(e).total, "0.00") + " AS Valor, " +
                            "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "' AS Data, " +
                            String.valueOf(pedido) + " AS Pedido" +
                            ";";
                    sqls.add(sql);
                    // Lowers the stock load's remaining quantity and value for this product by the
                    // same base quantity and item total.
                    sql = "UPDATE carregamento_saldo SET Saldo = Saldo - " + Funcoes.FormataSQL((vpedits.get(e).qtde * vpedits.get(e).fator), "0.000") + ", " +
                            "Valor = Valor - " + Funcoes.FormataSQL(vpedits.get(e).total, "0.00") +
                            "WHERE ((Carregamento = " + String.valueOf(codCarregamento) + ") AND (Produto = " + String.valueOf(vpedits.get(e).produto) + "));";
                    sqls.add(sql);
                }
                // preparando os boletos
                ArrayList<PagamentoClasse> cpags = new PagamentoClasse().listar(ctx, vendaC.idvenda);
                if(cpags == null) continue;
                for (int b = 0; b < cpags.size(); b++) {
                    // A payment with no installment list becomes one receivable that is already
                    // settled: Pago equals the value, Condicao is 'P', and the due and payment
                    // dates are the sale date.
                    if(cpags.get(b).parcelas.isEmpty()) {   // se não for parcelado
                        sql = "INSERT INTO areceber (Controle, Cliente, Origem, Documento, Emissao, Vencto, Valor, Pago, Juros," +
                                " Desconto, Condicao, Carteira, Gerado, Filial, Obs, DtaPagto, UID, VlrOriginal, CrtRecebido, Vendedor, Parcela) " +
                                "VALUES (";
                        sql += String.valueOf(ultimoR) + ", " + String.valueOf(vendaC.cliente) + ", " +
                                "'APP', '" + vendaC.nota + "', " +
                                "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', " +
                                "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', " +
                                "" + Funcoes.FormataSQL(cpags.get(b).valor, "0.00") + ", " +
                                "" + Funcoes.FormataSQL(cpags.get(b).valor, "0.00") + ", 0, 0, " +
                                "'P', " + String.valueOf(cpags.get(b).carteira) + ", " + String.valueOf(pedido) + ", " + String.valueOf(pub.config.filial) + ", " +
                                "'', '" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', '" + uid.trim() + "', " +
                                "" + Funcoes.FormataSQL(cpags.get(b).valor, "0.00") + ", 1, " + String.valueOf(pub.config.vendedor) + ", " + "'1'" +
                                ");";
                        sqls.add(sql);
                        // Every receivable takes the next number, so the counter moves on even
                        // across sales.
                        ultimoR++;
                    }else { // preparando os boletos parcelados
                        // parcelas holds a JSON array of installments, each with a "vencto" date
                        // in dd/MM/yyyy and a "valor"; each becomes an open receivable ('A', Pago
                        // 0) due on that date.
                        JSONArray jbolet = new JSONArray(cpags.get(b).parcelas);
                        for (int e = 0; e < jbolet.length(); e++) {
                            sql = "INSERT INTO areceber (Controle, Cliente, Origem, Documento, Emissao, Vencto, Valor, Pago, Juros," +
                                    " Desconto, Condicao, Carteira, Gerado, Filial, Obs, DtaPagto, UID, VlrOriginal, CrtRecebido, Vendedor, Parcela) " +
                                    "VALUES (";
                            Date datb = Funcoes.TextoData(jbolet.getJSONObject(e).getString("vencto"), "dd/MM/yyyy");
                            sql += String.valueOf(ultimoR) + ", " + String.valueOf(vendaC.cliente) + ", " +
                                    "'APP', '" + vendaC.nota + "', " +
                                    "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', " +
                                    "'" + Funcoes.FormataData(datb, "yyyy-MM-dd") + "', " +
                                    "" + Funcoes.FormataSQL(jbolet.getJSONObject(e).getDouble("valor"), "0.00") + ", 0, 0, 0, " +
                                    "'A', " + String.valueOf(cpags.get(b).carteira) + ", " + String.valueOf(pedido) + ", " + String.valueOf(pub.config.filial) + ", " +
                                    "'', '" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', '" + uid.trim() + "', " +
                                    "" + Funcoes.FormataSQL(jbolet.getJSONObject(e).getDouble("valor"), "0.00") + ", 1, " + String.valueOf(pub.config.vendedor) + ", " + "'1'" +
                                    ");";
                            sqls.add(sql);
                            ContaClasse cobrar;
                            // Each open installment is also stored locally as an account under the
                            // same receivable number, so local collections can refer to it; a
                            // local failure is only reported.
                            cobrar = new ContaClasse();
                            cobrar.id = ultimoR;
                            cobrar.cliente = vendaC.cliente;
                            cobrar.emissao = Funcoes.FormataData(datin, "dd/MM/yyyy");
                            cobrar.vencto = Funcoes.FormataData(datb, "dd/MM/yyyy");
                            cobrar.vlroriginal = jbolet.getJSONObject(e).getDouble("valor");
                            cobrar.vlrpago = 0.0;
                            cobrar.vlrsaldo =  cobrar.vlroriginal;
                            cobrar.status = "A";
                            cobrar.carteira = cpags.get(b).carteira;
                            cobrar.cartpagto = 0;
                            cobrar.receber = false;
                            if(!cobrar.incluir(ctx)){
                                pub.Aviso(ctx, "Enviar Vendas - Contas: " + Api.merro);
                            }
                            ultimoR++;
                        }
                    }
                }
                // assinaturas
                AssinaturaClasse assinatura = new AssinaturaClasse();
                // A signature captured for the sale is sent with it, keyed by the server sale
                // number.
                if(assinatura.ler(ctx, vendaC.idvenda)){
                    sql = "INSERT INTO vendasassinatura (Controle, Assinatura) VALUES (";
                    sql += String.valueOf(pedido) + ", '" + assinatura.assinatura + "');";
                    sqls.add(sql);
                }
                // solicita a impressão da venda
                sql = "INSERT INTO prints (Id, Codigo, Tipo) VALUES (0, " + String.valueOf(pedido) + ", 'P');";
                sqls.add(sql);
                // Every statement for this sale (header, items, stock, receivables, signature,
                // print) is sent as one list, so the sale is accepted or rejected as a whole; on
                // rejection the local sale stays queued and its number is reused by the next sale.
                if(!Api.APITrans(sqls)){
                    pub.Aviso(ctx, "Enviar Pedidos: " + Api.merro);
                    continue;
                }else{
                    // Stores the UID so a later resend deletes and replaces these server rows, and
                    // stores in registro the last receivable number used (ultimoR minus one).
                    sql = "UPDATE venda SET troca = 0, uid = '" + uid + "'" + ", registro = " +
                            String.valueOf(ultimoR-1) + "   WHERE idvenda = " + String.valueOf(vendaC.idvenda) + ";";
                    dados.execSQL(sql);
                }
                // The sale number advances only after a successful send.
                ultimo++;
            }
            // Reaching here returns true even if some sales were skipped; each skip was reported
            // along the way.
            pub.Aviso(ctx, "++++Vemdas Enviados++++");
            return true;
        }catch(Exception erro) {
            pub.Aviso(ctx, "Enviar Vendas: " + erro.getMessage());
            return false;
        }finally {
            if(banco != null) banco.close();
        }
    }

    /** Envia a nota fiscal emitida para uma venda.  */
    public static boolean EnviarNotas(Context ctx, long idvenda){
        MeuBD banco = null;
        try {
            banco = new MeuBD(ctx);
            banco.getWritableDatabase();
            // Loads the sale by its local id; the customer check below mirrors the one in
            // EnviarVendas.
            VendaClasse vpedido = new VendaClasse();
            vpedido.ler(ctx, idvenda);
            ArrayList<String> sqls = new ArrayList<>();
            ClienteClasse cli = new ClienteClasse();
            if(!cli.ler(ctx, vpedido.cliente)){
                pub.Aviso(ctx, "Cliente da venda " + String.valueOf(vpedido.idvenda) + " não encontrado...");
                return false;
            }
            if(cli.cliente == -1){
                pub.Aviso(ctx, "Cliente da venda " + String.valueOf(vpedido.idvenda) + " não encontrado...");
                return false;
            }
            // A customer that exists only locally must be on the server before the invoice can
            // refer to it.
            if(cli.novo){
                if(!EnviarClientes(ctx)) return false;
                vpedido.ler(ctx, vpedido.idvenda); // o cliente agora tem o código do servidor
            }
            // recuperar nota
            VendaNotaClasse nota = new VendaNotaClasse();
            // A numero of -1 means no invoice is stored for this sale; that counts as success and
            // nothing is sent.
            nota.ler(ctx, vpedido.idvenda);
            if(nota.numero == -1) return true;
            // Model 55 is the Brazilian NF-e: its XML, recipient name and CNPJ are bound as
            // parameters, and the access key goes into the ID column.
            if(nota.modelo == 55){
                sql = "INSERT INTO nfeemitidas (Nota, DataEmissao, Pedido, Cliente, ID, Protocolo, Situacao, Motivo, XML, XMLCanc, XMLCCe, NomeDest, CNPJDest, Valor) VALUES (";
                sql += String.valueOf(nota.numero) + ", '" + Funcoes.FormataData(new Date(), "yyyy-MM-dd") + "', " + String.valueOf(vpedido.idvenda) + ", " +
                        String.valueOf(vpedido.cliente) + ", " + String.valueOf(nota.chave) + ", '', 'Autorizada', '', " +
                        "?, '', '', ?, ?, " + Funcoes.FormataSQL(vpedido.vlrtotal, "0.00") + ");"
                ;
                sql = Api.Comando(sql, nota.xml.trim(), cli.nome.trim(), cli.cnpj.trim());
                sqls.add(sql);
            }
            // Model 65 is the Brazilian NFC-e: only the XML is bound, and the seller code is
            // written to the Serie column.
            if(nota.modelo == 65){
                sql = "INSERT INTO nfceemitidas (Nota, DataEmissao, Pedido, Cliente, ID, Protocolo, Situacao," +
                        " Motivo, XML, XMLCancelamento, XMLCCe, Serie, Filial) VALUES (";
                sql += String.valueOf(nota.numero) + ", '" + Funcoes.FormataData(new Date(), "yyyy-MM-dd") + "', " + String.valueOf(vpedido.idvenda) + ", " +
                        String.valueOf(vpedido.cliente) + ", " + String.valueOf(nota.chave) + ", '', 'Autorizada', '', " +
                        "?, '', '', " + String.valueOf(pub.config.vendedor) + ", " + String.valueOf(pub.config.filial) + ");"
                ;
                sql = Api.Comando(sql, nota.xml.trim());
                sqls.add(sql);
            }
            // The statement built for the invoice's model is sent with a single API call.
            if(!Api.APIExec(sql)){
                pub.Aviso(ctx, "Enviar Notas: " + Api.merro);
                return false;
            }
            return true;
        }catch(Exception erro) {
            pub.Aviso(ctx, "Enviar Notas: " + erro.getMessage());
            return false;
        }finally {
            if(banco != null) banco.close();
        }
    }

    /** Envia as vendas novas como orçamentos.  */
    public static boolean EnviarOrcamentos(Context ctx){
        long ultimo, pedido;
        SQLiteDatabase dados;
        MeuBD banco = null;
        try {
            banco = new MeuBD(ctx);
            dados = banco.getWritableDatabase();
            VendaClasse vendaC;
            // Uses the same queue of new local sales as EnviarVendas, but writes them to the
            // server's quote tables instead.
            ArrayList<VendaClasse> vpedidos = new VendaClasse().listarnovos(ctx);
            if(vpedidos == null) return false;
            // Quote numbers use the same per-seller block of one million, read from the orcamentos
            // table: the prefix followed by six digits.
            sql = "SELECT Orcamento FROM orcamentos  WHERE Orcamento BETWEEN " + GerarBoleto.format(pub.config.vendedor, "00") + "000000 AND " + GerarBoleto.format(pub.config.vendedor, "00") + "999999 ORDER BY Orcamento DESC LIMIT 1;";
            sql = Api.APILer(sql);
            ultimo = Long.parseLong(GerarBoleto.format(pub.config.vendedor, "00") + "000000");
            if(sql == null) return false;
            if(!sql.isEmpty()) {
                jarray = new JSONArray(sql);
                int qt = jarray.length();
                if (qt > 0)
                    ultimo = Long.parseLong(jarray.getJSONObject(0).getString("Orcamento"));
            }
            ultimo++;
            jarray = null; sql = "";
            for (index = 0; index < vpedidos.size(); index++) {
                ArrayList<String> sqls = new ArrayList<>();
                // Each send generates a fresh UID, and no earlier server rows are deleted before
                // the insert.
                String uid = UUID.randomUUID().toString();
                pedido = ultimo;
                vendaC = vpedidos.get(index);
                vendaC.ler(ctx, vendaC.idvenda); // o cliente pode ter recebido o código do servidor com uma venda anterior
                ClienteClasse cli = new ClienteClasse();
                if(!cli.ler(ctx, vendaC.cliente)){
                    pub.Aviso(ctx, "Cliente do orçamento " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                    continue;
                }
                if(cli.cliente == -1){
                    pub.Aviso(ctx, "Cliente do orçamento " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                    continue;
                }
                if(cli.novo){
                    if(!EnviarClientes(ctx)) continue;
                    vendaC.ler(ctx, vendaC.idvenda); // o cliente agora tem o código do servidor
                }
                // enviando a venda
                Date datin;
                // The same date rule as for sales: values longer than 10 characters carry a time
                // part.
                if(vendaC.data.trim().length() > 10) {
                    datin = Funcoes.TextoData(vendaC.data, "yyyy-MM-dd HH:mm:ss");
                }else{
                    datin = Funcoes.TextoData(vendaC.data, "dd/MM/yyyy");
                }
                sql = "INSERT INTO orcamentos (Orcamento, Cliente, Data, Nota, ValorTotal, " +
                        "Desconto, Acrescimo, Observacoes, Filial, Realizado, VlrMercadoria, " +
                        "Vendedor, Avulso, Pedido, UID, Auxiliar, Obra, Vencimento) VALUES (";
                // The quote's Nota column receives the local sale id, Acrescimo receives the
                // freight value, and Realizado is 'S'. The placeholder takes the payment form plus
                // the notes, trimmed.
                sql += String.valueOf(pedido) + ", " + String.valueOf(vendaC.cliente) + ", " +
                        "'" + Funcoes.FormataData(datin, "yyyy-MM-dd HH:mm:ss") + "', '" + vendaC.idvenda + "', " +
                        Funcoes.FormataSQL(vendaC.vlrtotal, "0.00") + ", " +
                        Funcoes.FormataSQL(vendaC.vlrdesconto, "0.00") + ", " +
                        Funcoes.FormataSQL(vendaC.vlrfrete, "0.00") + ", " +
                        "?, " + String.valueOf(pub.config.filial) + ", " +
                        "'S', " + Funcoes.FormataSQL(vendaC.vlrmerc, "0.00") + ", " + String.valueOf(pub.config.vendedor) + ", " +
                        "'', 0, '" + uid.trim() + "', 0, 0, " + "'" + Funcoes.FormataData(datin, "yyyy-MM-dd")  + "'" +
                        ");";
                sqls.add(Api.Comando(sql, vendaC.formapagto.trim() + " " + vendaC.obs.trim()));
                // enviando os itens
                ArrayList<VendaItemClasse> vpedits = new VendaItemClasse().listar(ctx, "WHERE idvenda = " + String.valueOf(vendaC.idvenda));
                if(vpedits == null) continue;
                for (int e = 0; e < vpedits.size(); e++) {
                    ProdutoClasse pro = new ProdutoClasse();
                    pro.ler(ctx, vpedits.get(e).produto);
                    if(pro.produto == -1){
                        pub.Aviso(ctx, "Produto da venda " + String.valueOf(vendaC.idvenda) + " não encontrado...");
                        continue;
                    }
                    // Quote items always carry unit 'UN' and situation 'A', with the unit price
                    // repeated as VlrOriginal; no stock is moved for quotes.
                    sql = "INSERT INTO orcamentositens (Orcamento, ItemNo, Produto, Qtde, VlrUnitario, " +
                            "VlrTotal, Vendedor, Descricao, Grade, Unidade, VlrOriginal, " +
                            "Situacao, DataSit, Responsavel, UID) VALUES (";
                    sql += String.valueOf(pedido) + ", " + String.valueOf(e + 1) + ", " + String.valueOf(vpedits.get(e).produto) + ", " +
                            Funcoes.FormataSQL(vpedits.get(e).qtde, "0.000") + ", " + Funcoes.FormataSQL(vpedits.get(e).unitario, "0.00") + ", " +
                            Funcoes.FormataSQL(vpedits.get(e).total, "0.00") + ", " + String.valueOf(pub.config.vendedor) + ", ?, " +
                            "'', 'UN', " + Funcoes.FormataSQL(vpedits.get(e).unitario, "0.00") + ", 'A', " +
                            "'" + Funcoes.FormataData(datin, "yyyy-MM-dd") + "', '', '" + uid.trim() + "'" +
                            ");";
                    sqls.add(Api.Comando(sql, vpedits.get(e).descricao.trim()));
                }
                // solicita a impressão do orcamento
                sql = "INSERT INTO prints (Id, Codigo, Tipo) VALUES (0, " + String.valueOf(pedido) + ", 'O');";
                sqls.add(sql);
                // On rejection the quote number is not advanced and the local sale stays queued;
                // on success the local sale gets the UID used.
                if(!Api.APITrans(sqls)){
                    pub.Aviso(ctx, "Enviar Pedidos: " + Api.merro);
                    continue;
                }else{
                    sql = "UPDATE venda SET troca = 0, uid = '" + uid + "'" + " WHERE idvenda = " + String.valueOf(vendaC.idvenda) + ";";
                    dados.execSQL(sql);
                }
                ultimo++;
            }
            pub.Aviso(ctx, "++++Orçamentos Enviados++++");
            return true;
        }catch(Exception erro) {
            pub.Aviso(ctx, "Enviar Orçamentos: " + erro.getMessage());
            return false;
        }finally {
            if(banco != null) banco.close();
        }
    }

    /**
     * Gera uma nova baixa a partir de um recebimento do cliente.
     * Atualiza a conta no servidor e marca as baixas como enviadas no app
     */
    public static boolean EnviarRecebimentos(Context ctx){
        ArrayList<String> sqls = new ArrayList<>();
        ArrayList<Object> enviados = new ArrayList<>();
        MeuBD banco;
        // The database helper is opened before the try block; the local rows are written only
        // after the whole batch succeeds.
        banco = new MeuBD(ctx);
        long conta = 0l;
        double vlrSaldo;
        // Each local payment row names the server receivable (conta) it pays.
        ArrayList<RecebimentoClasse> lista = new RecebimentoClasse().lista(ctx);
        if(lista == null) return false;
        try {
            for(int e = 0; e < lista.size(); e++){
                conta = lista.get(e).conta;
                sql = "SELECT * from areceber WHERE Controle = " + String.valueOf(conta) + ";";
                sql = Api.APILer(sql);
                // A payment whose receivable is not found on the server is left out of the batch
                // and stays unmarked, so it is tried again on the next call.
                if(sql.isEmpty()) continue;
                jarray = new JSONArray(sql);
                if(jarray.length() < 1) continue;
                // The open balance is Valor minus Pago, rounded to two decimals by formatting and
                // parsing back: Valor 100.00 and Pago 30.00 give 70.00.
                vlrSaldo = Double.parseDouble(Funcoes.FormataSQL(Double.parseDouble(jarray.getJSONObject(0).getString("Valor")) - Double.parseDouble(jarray.getJSONObject(0).getString("Pago")), "0.00"));
                String condicao = "A";
                String databaixa = "null";
                // A payment that covers the balance settles the receivable: Condicao becomes 'P'
                // and DtaPagto is set to the payment date. With a 70.00 balance, a 50.00 payment
                // leaves it 'A' with DtaPagto set to SQL null.
                if(lista.get(e).valor >= vlrSaldo){
                    condicao = "P";
                    databaixa = "'" + Funcoes.FormataData(Funcoes.TextoData(lista.get(e).data, "dd/MM/yyyy"), "yyyy-MM-dd") + "'";
                }
                sql = "UPDATE areceber SET Pago = Pago + " + Funcoes.FormataSQL(lista.get(e).valor, "0.00") + ", Condicao = '" + condicao + "', "
                        + "DtaPagto = " + databaixa
                        + " WHERE Controle = " + String.valueOf(conta) + ";"
                ;
                sqls.add(sql);
                // The payment history row keeps the balance before this payment in Original, and
                // the local row's UID and carteira.
                sql = "INSERT INTO recebimentos (Sequencia, Conta, Data, Valor, Desconto, Juros," +
                        " Filial, Obs, UID, Carteira, Original) VALUES (0, " +
                        "" + String.valueOf(conta) + ", '" + Funcoes.FormataData(Funcoes.TextoData(lista.get(e).data, "dd/MM/yyyy"), "yyyy-MM-dd") + "', " +
                        "" + Funcoes.FormataSQL(lista.get(e).valor, "0.00") + ", 0, 0, "
                        + "" + String.valueOf(pub.config.filial) + ", 'BAIXA ANDROID', '" + lista.get(e).uid.trim() + "'," +
                        String.valueOf(lista.get(e).carteira) + ",  " + Funcoes.FormataSQL(vlrSaldo, "0.00") +
                        ");"
                ;
                sqls.add(sql);
                // Only ids whose statements were added to the batch are collected, so only those
                // are marked once the server accepts.
                enviados.add(lista.get(e).id);
            }

            // All receivables and payments go in one transaction; if the server rejects it, no
            // local row is marked and the whole batch is retried next time.
            if(!Api.APITrans(sqls)){
                pub.Aviso(ctx, "Enviar Recebimentos: " + Api.merro);
                return false;
            }else{  // marcar como enviados os que foram no lote
                // modo 'Y' marks a local payment as sent, with the id bound as a query argument.
                sql = "UPDATE recebimentos SET modo = 'Y' WHERE id = ?;";
                for(Object id : enviados) banco.getWritableDatabase().execSQL(sql, new Object[]{id});
                banco.close();
            }
        } catch (Exception e) {
            pub.Aviso(ctx, "Enviar Recebimentos: " + e.getMessage());
            return false;
        }

        return true;
    }


}
