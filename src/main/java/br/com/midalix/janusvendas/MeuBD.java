/*
 * Keeps the app's local SQLite database: the constructor names the file and schema version 13,
 * SQLiteOpenHelper calls onCreate on a fresh install and onUpgrade when it finds an older stored
 * version, and Executar runs single statements against it. onCreate builds every table in its
 * latest form, while onUpgrade walks numbered steps up from the stored version, so both must end
 * in the same schema. Errors from onCreate and Executar are kept in the static fields berro and
 * sucesso, shared by all instances, while upgrade errors are thrown.
 */
package br.com.midalix.janusvendas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeuBD extends SQLiteOpenHelper {
    private static final String NOME = "janusvendas.db";
    /**
     * Must match the highest step in onUpgrade: raising it to 14 needs an if (velha < 14) step
     * there and the same change in onCreate, or fresh and upgraded installs will differ.
     */
    private static final int VERSAO = 13;
    /**
     * Message of the last error caught by onCreate or Executar; a success does not clear it, so it
     * can hold an older message.
     */
    public static String berro = "";
    /**
     * True only after onCreate ran every statement; onCreate sets it false first and on error, and
     * onUpgrade and Executar never touch it.
     */
    public static boolean sucesso = false;

    public MeuBD(Context c) {
        // A null factory keeps the default cursors; the file is opened, and created or upgraded,
        // on the first getWritableDatabase or getReadableDatabase call, not here.
        super(c, NOME, null, VERSAO);
    }

    /**
     * Creates the full schema for a fresh install. Columns that older installs get through
     * onUpgrade (dadosboleto.carteira, vendanota.chave and numero, empresa.idtoken and token,
     * produto.marca, visita with its hours, importacoes) are already in these statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds the statement in progress; statements run one by one, so an error stops at that
        // table and the later ones are not created.
        String sCmd = "";
        try {
            sucesso = false;
            // SQLite does not enforce VARCHAR lengths, so a longer value is stored whole in any of
            // these columns.
            sCmd = "CREATE TABLE empresa (id INTEGER PRIMARY KEY, nome VARCHAR(60), fantasia VARCHAR(60), "+
                "cep INTEGER, logradouro VARCHAR(60), numero VARCHAR(10), complemento VARCHAR(30), "+
                "bairro VARCHAR(30), cidade VARCHAR(60), uf VARCHAR(2), fones VARCHAR(30), "+
                "cnpj VARCHAR(14), ie VARCHAR(25), logo TEXT, codibge INTEGER, juros REAL, "+
                "certificado TEXT, senhacert VARCHAR(30), crt INTEGER, idtoken INTEGER, token VARCHAR(150));";
            db.execSQL(sCmd);

            // AUTOINCREMENT keeps elog ids from being reused after rows are deleted.
            sCmd = "CREATE TABLE elog (id INTEGER PRIMARY KEY AUTOINCREMENT, hora VARCHAR(20), modulo VARCHAR(30), mensagem TEXT, detalhes Text);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE carteira (carteira INTEGER PRIMARY KEY, descricao VARCHAR(50), sigla VARCHAR(3));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE cliente (cliente INTEGER PRIMARY KEY, nome VARCHAR(60), fantasia VARCHAR(60), "+
                "cnpj VARCHAR(14), ie VARCHAR(30), cep INTEGER, logradouro VARCHAR(60), numero VARCHAR(10), "+
                "complemento VARCHAR(30), bairro VARCHAR(30), cidade VARCHAR(60), uf VARCHAR(2), codibge INTEGER, "+
                "fone1 VARCHAR(15), fone2 VARCHAR(15),email VARCHAR(100),novo INTEGER, preco VARCHAR(1), atual INTEGER, pagtos TEXT);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE conta (id INTEGER PRIMARY KEY, cliente INTEGER, emissao VARCHAR(10), "+
                "vencto VARCHAR(10), vlroriginal REAL, vlrsaldo REAL, vlrpago REAL, status VARCHAR(1), "+
                "carteira INTEGER, cartpagto INTEGER, receber INTEGER);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE dadosboleto (conta INTEGER PRIMARY KEY, agencia INTEGER, dvagencia VARCHAR(1), " +
                "noconta INTEGER, dvconta varchar(1), contrato VARCHAR(25), lote INTEGER, codigobanco INTEGER, "+
                "nomebanco VARCHAR(30), formato INTEGER, jurosmora REAL, protesto INTEGER, multa REAL, "+
                "clientid TEXT, clientsecret TEXT, carteira INTEGER);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE obra (id INTEGER PRIMARY KEY, cliente INTEGER, descricao VARCHAR(60), " +
                "endereco VARCHAR(60), numero VARCHAR(10), complemento VARCHAR(30), bairro VARCHAR(30), "+
                "cidade VARCHAR(60), uf VARCHAR(2), contrato VARCHAR(25), pedido VARCHAR(25), nova INTEGER);";
            db.execSQL(sCmd);
            // The composite key allows at most one pagamento row per idvenda and carteira pair; a
            // second insert for the same pair breaks the key.
            sCmd = "CREATE TABLE pagamento (idvenda INTEGER, carteira INTEGER, valor REAL, " +
                    "parcelas TEXT, uid VARCHAR(60), PRIMARY KEY (idvenda, carteira));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE produto (produto INTEGER PRIMARY KEY, descricao VARCHAR(50), grupo VARCHAR(50), "+
                "unidade VARCHAR(5), preco1 REAL, preco2 REAL, custo REAL, substituido INTEGER, disponivel REAL, " +
                "imagem TEXT, imagem1 TEXT, ncm VARCHAR(8), alternativo VARCHAR(30), marca VARCHAR(60));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE recebimentos (id INTEGER PRIMARY KEY, conta INTEGER, data VARCHAR(10), "+
                "valor REAL, carteira INTEGER, obs TEXT, modo VARCHAR(10), uid VARCHAR(60));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE vendaassinada (idvenda INTEGER PRIMARY KEY, assinatura TEXT);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE venda (idvenda INTEGER PRIMARY KEY, data VARCHAR(10), cliente INTEGER, vlrmerc REAL, vlrfrete REAL, vlrdesconto REAL, vlrtotal REAL, formapagto TEXT, obs TEXT, troca INTEGER, obra INTEGER, uid VARCHAR(60), nota VARCHAR(15), registro INTEGER);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE vendaitem (iditem INTEGER PRIMARY KEY, idvenda INTEGER, produto INTEGER, descricao TEXT, qtde REAL, unitario REAL, total REAL, troca INTEGER, grade VARCHAR(3), compl TEXT, uid VARCHAR(60), unidade VARCHAR(5), fator REAL);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE vendanota (idvenda INTEGER PRIMARY KEY, modelo INTEGER, xml TEXT, pdf TEXT, chave VARCHAR(44), numero INTEGER);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE boleto (id INTEGER PRIMARY KEY, filial INTEGER, cliente INTEGER, controle INTEGER, nossono VARCHAR(25), emissao VARCHAR(10), vencimento VARCHAR(10), baixa VARCHAR(10), situacao VARCHAR(1), carteira INTEGER, valor REAL, detalhe TEXT, linhadigitavel TEXT, codigobarras TEXT, moradiaria REAL, diasprotesto INTEGER, notafiscal VARCHAR(15), uid VARCHAR(60), solicitacao TEXT, pdf TEXT);";
            db.execSQL(sCmd);
            // grade rows link to a product only through the produto column, with no foreign key,
            // and one product may have many rows.
            sCmd = "CREATE TABLE grade (id INTEGER PRIMARY KEY AUTOINCREMENT, produto INTEGER, sigla VARCHAR(3), descricao VARCHAR(30));";
            db.execSQL(sCmd);
            // Keyed by produto, so a product has at most one ualt row with its own unidade and
            // fator.
            sCmd = "CREATE TABLE ualt (produto INTEGER PRIMARY KEY, varejo REAL, atacado REAL, unidade VARCHAR(5), fator REAL);";
            db.execSQL(sCmd);
            // Keyed by the barcode text, so each barcode points to one product while one product
            // may have several barcodes.
            sCmd = "CREATE TABLE cbarra (cbarra VARCHAR(20) PRIMARY KEY, produto INTEGER);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE enderecosws (id INTEGER PRIMARY KEY AUTOINCREMENT, modelo INTEGER," +
                    "uf VARCHAR(2), operacao VARCHAR(30), producao VARCHAR(150), homologacao VARCHAR(150));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE tributacoes (" +
                    "idpt INTEGER PRIMARY KEY," +
                    "produto INTEGER," +
                    "operacao INTEGER," +
                    "icmsCST INTEGER," +
                    "reducaoBase REAL," +
                    "aliquota REAL," +
                    "stReducaoBase REAL," +
                    "stMVA REAL," +
                    "stAliquota REAL," +
                    "fcp REAL," +
                    "fcpST REAL," +
                    "pisCST INTEGER," +
                    "pisAliquota REAL," +
                    "pisUnid REAL," +
                    "cofinsCST INTEGER," +
                    "cofinsAliq REAL," +
                    "cofinsUnit REAL," +
                    "ipiCST INTEGER," +
                    "ipiAliquota REAL," +
                    "mensagem TEXT," +
                    "destino VARCHAR(2)," +
                    "cfop VARCHAR(4)," +
                    "filial INTEGER," +
                    "beneficio VARCHAR(40)," +
                    "motDeson VARCHAR(2)," +
                    "modoST INTEGER," +
                    "valorPauta REAL," +
                    "ncmIni VARCHAR(8)," +
                    "ncmFim VARCHAR(8));";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE assinatura (idvenda INTEGER PRIMARY KEY, assinatura TEXT);";
            db.execSQL(sCmd);
            sCmd = "CREATE TABLE visita (id INTEGER PRIMARY KEY AUTOINCREMENT, vendedor INTEGER, " +
                    "datahora VARCHAR(20), cliente INTEGER, comprou TEXT, vendeu TEXT, intcompra TEXT, " +
                    "intvenda TEXT, inttroca TEXT, obs TEXT, enviado INTEGER, horainicio VARCHAR(5), horafinal VARCHAR(5));";
            db.execSQL(sCmd);
            // One row per tabela value, which NOT NULL requires to be present.
            sCmd = "CREATE TABLE importacoes (tabela VARCHAR(30) NOT NULL PRIMARY KEY, datahora VARCHAR(30));";
            db.execSQL(sCmd);
            sucesso = true;

        } catch (Exception e) {
            // The error is kept and not rethrown, so a failed creation is visible only through
            // sucesso and berro.
            berro = e.getMessage();
            sucesso = false;
        }
    }

    /**
     * Applies every step whose number is above the stored version velha, in ascending order: from
     * 5 it runs steps 6 to 13, from 12 only step 13.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int velha, int nova) {
        if (velha < 3) {
            String cmd = "ALTER TABLE dadosboleto ADD COLUMN carteira INTEGER;";
            db.execSQL(cmd);
        }
        // Step 4 drops produto and recreates it, so all stored product rows are lost; the new
        // table lacks marca, which step 10 adds later. It also creates grade, ualt and cbarra.
        if (velha < 4) {
            String cmd;
            cmd = "DROP TABLE produto;";
            db.execSQL(cmd);
            cmd = "CREATE TABLE produto (produto INTEGER PRIMARY KEY, descricao VARCHAR(50), grupo VARCHAR(50), "+
                    "unidade VARCHAR(5), preco1 REAL, preco2 REAL, custo REAL, substituido INTEGER, disponivel REAL, " +
                    "imagem TEXT, imagem1 TEXT, ncm VARCHAR(8), alternativo VARCHAR(30));";
            db.execSQL(cmd);
            cmd = "CREATE TABLE grade (id INTEGER PRIMARY KEY AUTOINCREMENT, produto INTEGER, sigla VARCHAR(3), descricao VARCHAR(30));";
            db.execSQL(cmd);
            cmd = "CREATE TABLE ualt (produto INTEGER PRIMARY KEY, varejo REAL, atacado REAL, unidade VARCHAR(5), fator REAL);";
            db.execSQL(cmd);
            cmd = "CREATE TABLE cbarra (cbarra VARCHAR(20) PRIMARY KEY, produto INTEGER);";
            db.execSQL(cmd);
        }
        // Step 5 creates enderecosws and tributacoes with the same columns as onCreate.
        if (velha < 5) {
            String cmd;
            cmd = "CREATE TABLE enderecosws (id INTEGER PRIMARY KEY AUTOINCREMENT, modelo INTEGER, " +
                    "uf VARCHAR(2), operacao VARCHAR(30), producao VARCHAR(150), homologacao VARCHAR(150));";
            db.execSQL(cmd);
            cmd = "CREATE TABLE tributacoes (" +
                    "idpt INTEGER PRIMARY KEY," +
                    "produto INTEGER," +
                    "operacao INTEGER," +
                    "icmsCST INTEGER," +
                    "reducaoBase REAL," +
                    "aliquota REAL," +
                    "stReducaoBase REAL," +
                    "stMVA REAL," +
                    "stAliquota REAL," +
                    "fcp REAL," +
                    "fcpST REAL," +
                    "pisCST INTEGER," +
                    "pisAliquota REAL," +
                    "pisUnid REAL," +
                    "cofinsCST INTEGER," +
                    "cofinsAliq REAL," +
                    "cofinsUnit REAL," +
                    "ipiCST INTEGER," +
                    "ipiAliquota REAL," +
                    "mensagem TEXT," +
                    "destino VARCHAR(2)," +
                    "cfop VARCHAR(4)," +
                    "filial INTEGER," +
                    "beneficio VARCHAR(40)," +
                    "motDeson VARCHAR(2)," +
                    "modoST INTEGER," +
                    "valorPauta REAL," +
                    "ncmIni VARCHAR(8)," +
                    "ncmFim VARCHAR(8));";
            db.execSQL(cmd);
        }
        // ALTER TABLE ADD COLUMN leaves existing vendanota rows with NULL in chave and numero.
        if (velha < 6) {
            String cmd;
            cmd = "ALTER TABLE vendanota ADD COLUMN chave VARCHAR(44);";
            db.execSQL(cmd);
            cmd = "ALTER TABLE vendanota ADD COLUMN numero INTEGER;";
            db.execSQL(cmd);
        }
        if (velha < 7) {
            String cmd = "CREATE TABLE assinatura (idvenda INTEGER PRIMARY KEY, assinatura TEXT);";
            db.execSQL(cmd);
        }
        // Steps 8 to 13 share one catch, which passes the error on. As with steps 3 to 7, a
        // failure aborts the upgrade, the stored version stays, and the next open runs it again.
        try {
            if (velha < 8) {
                String cmd;
                cmd = "ALTER TABLE empresa ADD COLUMN idtoken integer;";
                db.execSQL(cmd);
            }
            if (velha < 9) {
                String cmd = "ALTER TABLE empresa ADD COLUMN token VARCHAR(150);";
                db.execSQL(cmd);
            }
            if (velha < 10) {
                String cmd = "ALTER TABLE produto ADD COLUMN marca VARCHAR(60);";
                db.execSQL(cmd);
            }
            // Step 11 creates visita without the hour columns; step 12 must follow it to add
            // horainicio and horafinal, matching the table onCreate builds.
            if (velha < 11) {
                String cmd = "CREATE TABLE visita (id INTEGER PRIMARY KEY AUTOINCREMENT, vendedor INTEGER, " +
                        "datahora VARCHAR(20), cliente INTEGER, comprou TEXT, vendeu TEXT, intcompra TEXT, " +
                        "intvenda TEXT, inttroca TEXT, obs TEXT, enviado INTEGER);";
                db.execSQL(cmd);
            }
            if (velha < 12) {
                String cmd;
                cmd = "ALTER TABLE visita ADD COLUMN horainicio VARCHAR(5);";
                db.execSQL(cmd);
                cmd = "ALTER TABLE visita ADD COLUMN horafinal VARCHAR(5);";
                db.execSQL(cmd);
            }
            // Step 13 matches VERSAO 13; importacoes exists only from this step on.
            if (velha < 13) {
                String cmd = "CREATE TABLE importacoes (tabela VARCHAR(30) NOT NULL PRIMARY KEY, " +
                        "datahora VARCHAR(30));";
                db.execSQL(cmd);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs one complete SQL statement that takes no arguments and returns no rows: it opens the
     * writable database, which may run onCreate or onUpgrade on first use, executes the statement
     * and closes the database. Returns true on success; on any error it stores the message in
     * berro and returns false, so callers must check the result.
     */
    public boolean Executar(String sComando) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sComando);
            db.close();
            return true;
        } catch (Exception e) {
            berro = e.getMessage();
            return false;
        }
    }
}
