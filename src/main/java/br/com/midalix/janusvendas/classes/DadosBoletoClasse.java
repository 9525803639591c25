package br.com.midalix.janusvendas.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.janusvendas.MeuBD;

// Classe para manipular a tabela "dadosboleto" do sistema
// (registro único de configuração de boletos).
public class DadosBoletoClasse {
    public int conta;          // Número da conta para emissão de boletos
    public int agencia;        // Prefixo da Agência Bancária
    public String dvagencia;      // DV da Agência Bancária normalmente em branco
    public long noconta;        // Número da Conta sem DV
    public String dvconta;        // DV da conta sem espaços
    public String contrato;       // Número do Contrato ou CNPJ
    /**
     * Only stored and read here. Nothing in this class advances the lot number.
     */
    public int lote;           // Último Lote Utilizado para envio de boletos ao Banco
    public int codigobanco;    // Código do Banco
    public String nomebanco;      // Nome do Banco Caixa/Itau/Sicredi/Santander.
    public int formato;        // Formato do nosso número 1/2
    public double jurosmora;       // Valor dos juros de mora ao mês
    public int protesto;       // Valor 1 se envio para protesto; 2 se baixar/devolver
    public double multa;           // Valor da multa
    public String clientid;       // ClientID de acesso ao serviço de cobrança
    public String clientsecret;   // ClientSecret de acesso ao serviço de cobrança
    /**
     * Stored as an int, so a value written as 01 is kept as 1.
     */
    public int carteira;       // Valor 17 para Sicredi; 01 para BB; 0 para outros.

    // Cria o registro na tabela
    public void incluir(Context contexto) {
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        ContentValues dados = new ContentValues();
        dados.put("conta", this.conta);
        dados.put("agencia", this.agencia);
        dados.put("dvagencia", this.dvagencia);
        dados.put("noconta", this.noconta);
        dados.put("dvconta", this.dvconta);
        dados.put("contrato", this.contrato);
        dados.put("lote", this.lote);
        dados.put("codigobanco", this.codigobanco);
        dados.put("nomebanco", this.nomebanco);
        dados.put("formato", this.formato);
        dados.put("jurosmora", this.jurosmora);
        dados.put("protesto", this.protesto);
        dados.put("multa", this.multa);
        dados.put("clientid", this.clientid);
        dados.put("clientsecret", this.clientsecret);
        dados.put("carteira", this.carteira);
        bd.insert("dadosboleto",null,dados);
        bd.close();
    }

    // Lê o registro unico de configuração para o app
    public void ler(Context contexto) {
        Cursor cursor;
        SQLiteDatabase bd;
        MeuBD dbHelper = new MeuBD(contexto);
        bd = dbHelper.getWritableDatabase();
        // Consulta
        String sql = "SELECT * FROM dadosboleto;";
        cursor = bd.rawQuery(sql,null);
        if(cursor.getCount()<1){
            cursor.close();
            bd.close();
            this.conta = -1;
            return;
        }
        cursor.moveToFirst();
        // Pega do banco de dados
        this.conta = cursor.getInt(cursor.getColumnIndexOrThrow("conta"));
        this.agencia = cursor.getInt(cursor.getColumnIndexOrThrow("agencia"));
        this.dvagencia = cursor.getString(cursor.getColumnIndexOrThrow("dvagencia"));
        this.noconta = cursor.getLong(cursor.getColumnIndexOrThrow("noconta"));
        this.dvconta = cursor.getString(cursor.getColumnIndexOrThrow("dvconta"));
        this.contrato = cursor.getString(cursor.getColumnIndexOrThrow("contrato"));
        this.lote = cursor.getInt(cursor.getColumnIndexOrThrow("lote"));
        this.codigobanco = cursor.getInt(cursor.getColumnIndexOrThrow("codigobanco"));
        this.nomebanco = cursor.getString(cursor.getColumnIndexOrThrow("nomebanco"));
        this.formato = cursor.getInt(cursor.getColumnIndexOrThrow("formato"));
        this.jurosmora = cursor.getDouble(cursor.getColumnIndexOrThrow("jurosmora"));
        this.protesto = cursor.getInt(cursor.getColumnIndexOrThrow("protesto"));
        this.multa = cursor.getDouble(cursor.getColumnIndexOrThrow("multa"));
        this.clientid = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        this.clientsecret = cursor.getString(cursor.getColumnIndexOrThrow("clientsecret"));
        this.carteira = cursor.getInt(cursor.getColumnIndexOrThrow("carteira"));
        cursor.close();
        bd.close();
    }

}
