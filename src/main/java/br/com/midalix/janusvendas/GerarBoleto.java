/*
 * Builds Brazilian bank payment slips (boletos) from static class-level state and renders them as
 * a Bitmap. GerarBoleto creates a new slip in three steps: montarNossoNumero, then
 * montarCodigoBarras, then montarLinhaDigitavel. Each step reads the static fields that the one
 * before it filled, so they must run in that order. The slip is then saved locally and remotely
 * and drawn through MontarBoleto. ler and lerapi redraw an existing slip from the local table or
 * the remote API, and they reuse the stored codes instead of recomputing them. Errors go to merro,
 * and the public entry points return "" or null when something fails.
 */
package br.com.midalix.janusvendas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import br.com.midalix.janusvendas.classes.BoletoClasse;
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.DadosBoletoClasse;
import br.com.midalix.janusvendas.classes.EmpresaClasse;
import br.com.midalix.janusvendas.classes.VendaClasse;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class GerarBoleto  {

    /**
     * Holds the last error message. The build steps set it when they catch an exception, and
     * GerarBoleto copies it into pub.gerro before returning null.
     */
    public static String merro  = "";
    /**
     * The bank code chooses which branch runs in every check-digit and layout method. Codes
     * without a branch give "" from calcularDVNossoNumero and montarNossoNumero.
     */
    public static int Banco      = 748;
    public static int carteira   = 1;
    public static int agencia    = 3069;
    public static long conta     = 172316L;
    public static int sequencia  = 13;
    /**
     * Results of the three build steps. montarCodigoBarras reads nossono and montarLinhaDigitavel
     * reads codigob, so they are filled in that order.
     */
    public static String codigob = "";
    public static String linhad  = "";
    public static String nossono = "";

    public static String dvagencia = "4";
    public static String dvconta = "2";
    /**
     * Scratch value that montarNossoNumero uses for the check digit or for the digits it passes to
     * calcularDVNossoNumero.
     */
    public static String dvnumero = "";
    /**
     * The Sicredi branches slice this with substring(0,2), (2,7) and (7,9), so it needs at least
     * nine characters.
     */
    public static String contrato = "0212345110";

    public static int    formato = 2;

    public static long   idpagador;
    public static String docpagador = "";
    public static String nomepagador = "";
    public static int ceppagador;
    public static String ruapagador = "";
    public static String nropagador = "";
    public static String bairropagador = "";
    public static String cidadepagador = "";
    public static String ufpagador = "";

    public static long   idvenda;
    /**
     * Amount of the slip. The bar code carries it as cents, and mora and multa are computed from
     * it.
     */
    public static double valor = 363.33;
    public static double multa;
    /**
     * Both are percentages. mora is divided by 30 to give a daily charge and multa is applied
     * once; see GerarBoleto.
     */
    public static double mora;
    public static Date   vencimento;
    public static Date   emissao;
    public static String uidvenda = "";

    /**
     * Overwrites the bank and account fields that the build steps read. It must run before
     * GerarBoleto for the new values to take effect.
     */
    public static void MontarDadosBanco(int banco, int agencia, String dvagencia, long conta, String dvconta, int carteira, String contrato)
    {
        GerarBoleto.Banco   = banco;
        GerarBoleto.agencia = agencia;
        GerarBoleto.dvagencia = dvagencia;
        GerarBoleto.conta = conta;
        GerarBoleto.dvconta = dvconta;
        GerarBoleto.carteira = carteira;
        GerarBoleto.contrato = contrato;
    }

    /**
     * Stores the payer data printed on the slip. docpagador's length later decides whether it is
     * labeled CNPJ or CPF.
     */
    public static void MontarDadosCliente(Long idcliente, String docpagador, String nomepagador, int ceppagador, String ruapagador, String nropagador, String bairropagador, String cidadepagador, String ufpagador){
        GerarBoleto.idpagador = idcliente;
        GerarBoleto.docpagador = docpagador;
        GerarBoleto.nomepagador = nomepagador;
        GerarBoleto.ceppagador = ceppagador;
        GerarBoleto.ruapagador = ruapagador;
        GerarBoleto.nropagador = nropagador;
        GerarBoleto.bairropagador = bairropagador;
        GerarBoleto.cidadepagador = cidadepagador;
        GerarBoleto.ufpagador = ufpagador;
    }

    /**
     * Stores the title data. sequencia feeds the nosso número, vencimento feeds the due-date
     * factor and the Sicredi year prefix, and uidvenda links the remote record to the sale.
     */
    public static void MontasDadosTitulo(long idvenda, int sequencia, double valor, Date vencimento, Date emissao, double mora, double multa, String uidvenda){
        GerarBoleto.idvenda = idvenda;
        GerarBoleto.sequencia = sequencia;
        GerarBoleto.valor = valor;
        GerarBoleto.vencimento = vencimento;
        GerarBoleto.emissao    = emissao;
        GerarBoleto.mora    = mora;
        GerarBoleto.multa    = multa;
        GerarBoleto.uidvenda = uidvenda;
    }

    /**
     * Zero-pads only when the mask is all zeros, with width equal to the mask length, so 42 with
     * "0000" gives "0042". A value longer than the mask is never cut, so 12345 with "00" stays
     * "12345". A single "0" or any other mask gives the plain number.
     */
    public static String format(int value, String format) {
        if (format.equals("0")) {
            return String.valueOf(value);
        } else if (format.matches("0+")) { //-- só zeros
            return String.format("%0" + format.length() + "d", value);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Same padding rules as the int overload, applied to longs such as conta: 172316 with
     * "00000000" gives "00172316".
     */
    public static String format(long value, String format) {
        if (format.equals("0")) {
            return String.valueOf(value);
        } else if (format.matches("0+")) { //-- só zeros
            return String.format("%0" + format.length() + "d", value);
        } else {
            return String.valueOf(value);
        }
    }


    /**
     * Multiplies each digit of the input by the matching digit of a per-bank weight string and
     * derives the check digit from the sum. The input must have at least as many digits as the
     * weight string. A non-digit character throws NumberFormatException. Codes 1 and 104 return
     * the input followed by the digit, while the others return only the digit. Any unlisted code
     * returns "".
     */
    public static String calcularDVNossoNumero(String nn) {
        int nSoma     = 0;
        String sFator    = "";
        String sConstante= "";

        int nResto = 0;
        int nDV = 0;

        if (Banco == 1) { //-- BB

            sConstante = "78923456789";
            sFator = nn;

            for (int i = 0; i < 11; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            // A remainder of 10 cannot be written as one digit, so it becomes the letter X.
            nResto = (nSoma % 11);

            if (nResto > 9) {
                return nn + "X";
            } else {
                return nn + format(nResto, "0");
            }

        } else if (Banco == 104) { //-- CEF

            sConstante = "29876543298765432";

            sFator = nn;

            for (int i = 0; i < 17; i++){
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            nResto = (nSoma % 11);

            // 11 minus the remainder. Remainders 0 and 1 give 11 and 10, which are folded to 0.
            nDV    = 11 - nResto;

            if (nDV > 9) {
                nDV = 0;
            }

            return nn + format(nDV, "0");


        } else if (Banco == 753) { //-- NBC

            sConstante = "2765432765432";  //-- Tamanho máximo do nosso número, sem contar o DV

            sFator = nn;

            for (int i = 0; i < 13; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i))) * Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            // Uses modulus 7 instead of 11 for this code.
            nResto = (nSoma % 7);

            nDV = (7 - nResto);

            if (nDV > 7) {
                nDV = 0;
            }

            return format(nDV, "0");

        } else if (Banco == 756) { //-- SICOOB

            sConstante = "319731973197319731973";  //-- Tamanho máximo do nosso número, sem contar o DV

            sFator = nn;

            for (int i = 0; i < 21; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            nResto = (nSoma % 11);

            nDV    = (11 - nResto);

            if (nDV > 9) {
                nDV = 0;
            }

            return format(nDV, "0");

        } else if ((Banco == 237) || (Banco == 99) || (Banco == 133)) { //-- Bradesco e códigos 99/133

            sConstante = "2765432765432";  //-- Tamanho máximo do nosso número, sem contar o DV

            sFator = nn;

            for (int i = 0; i < 13; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i))) * Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            nResto = (nSoma % 11);

            // A remainder of 0 is treated as 11, giving digit 0. A remainder of 1 gives 10, which
            // is returned as the letter P.
            nDV    = (11 - ((nResto == 0) ? 11 : nResto));

            if (nDV == 10) {
                return "P";
            } else {
                return format(nDV, "0");
            }


        } else if (Banco == 33) { //-- Santander

            sConstante = "543298765432"; //-- Tamanho máximo do nosso número, sem contar o DV

            sFator = nn;

            for (int i = 0; i < 12; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            nResto = (nSoma % 11);

            // Remainder 10 gives "1", remainders 0 and 1 give 0, and any other remainder r gives
            // 11 - r.
            if (nResto == 10) {
                return "1";
            }

            nDV    = ((nResto != 1) && (nResto != 0)) ? (11 - nResto) : 0;

            return format(nDV, "0");


        } else if (Banco == 748) { //-- Sicredi

            //-- agência + contrato + nosso número, sem o dígito verificador
            sFator = format(agencia, "0000") + contrato.substring(0,2) + contrato.substring(2, 7) + nn;

            // The 19 weights cover the four-digit agency, the two- and five-digit slices of
            // contrato, and an eight-digit nn. With agency 3069, contrato "0212345110" and nn
            // "24200013", the sum is 242. 242 % 11 is 0, 11 - 0 = 11 > 9, so the digit is 0.
            sConstante = "4329876543298765432";

            for (int i = 0; i < 19; i++) {
                nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
            }

            nResto = (nSoma % 11);

            nDV    = (11 - nResto);

            if (nDV > 9) {
                nDV = 0;
            }

            return format(nDV, "0");

        }

        return "";

    }

    /**
     * Expects the full 44-digit bar code with a placeholder at index 4, and returns it with that
     * index replaced by the modulus-11 digit.
     */
    public static String calcularDVCodigoBarras(String cb) {

        int nSoma     = 0;
        String sFator    = "";
        String sConstante= "";

        int nResto = 0;
        int nDV = 0;

        //-- Módulo 11 sobre os 44 dígitos do código de barras; a posição do próprio dígito
        //-- verificador tem peso zero. O dígito é 11 menos o resto da divisão por 11;
        //-- se o resultado for maior que 9, o dígito passa a ser 1.

        sFator    = cb;
        // The 0 at index 4 keeps the placeholder out of the sum.
        sConstante= "43290876543298765432987654329876543298765432";

        for (int i = 0; i < 44;i++) {
            nSoma += Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));
        }

        nResto = (nSoma % 11);

        nDV    = (11 - nResto);

        if (nDV > 9) {
            nDV = 1;
        }

        // Remainders 0 and 1 would give 11 and 10, which the check above already turns into 1.
        if (nDV == 0) {
            nDV = 1;
        }

        // Only index 4 is replaced; the other 43 digits pass through unchanged.
        return cb.substring(0,4) + format(nDV, "0") + cb.substring(5);

    }

    /**
     * posicao 1 takes 9 digits with weights starting at 2. Any other value takes 10 digits with
     * weights starting at 1. Two-digit products are reduced to the sum of their digits. For
     * "123456789" at posicao 1, the products reduce to 2,2,6,4,1,6,5,8,9, which sum to 43. 43 % 10
     * = 3, so the digit is 10 - 3 = 7.
     */
    public static int calcularDVLinhaDigitavel(String cb, int posicao) {

        int nSoma     = 0;
        String sFator    = "";
        String sConstante= "";

        int nResto = 0;
        int nDV = 0;

        //-- Cálculo do dígito verificador dos campos da linha digitável
        //-- O campo verificador tem seu cálculo efetuado com base no conteúdo (dado) de cada campo,
        //-- juntamente com o seu próprio dígito verificador.
        //-- Cada campo (dado + DV) é separadamente submetido ao processo “Módulo 10”, onde os algarismos
        //-- do campo são multiplicados por “21” e “12” alternadamente, e no caso de resultar um valor com
        //-- dois algarismos, deve-se somar cada algarismo separadamente para compor a soma dos resultados a
        //-- ser calculada. Para achar o dígito verificador ("DV") multiplica-se o número inteiro da soma por
        //-- 10 e subtrai este resultado por “resto” da divisão por 10 e o valor deste cálculo.

        if (posicao ==  1) {
            // Field 1 has nine digits, so weighting starts at 2 here. The other fields have ten
            // digits and start at 1, so the rightmost digit always gets weight 2.
            sFator    = cb;
            sConstante= "212121212";

            for (int i = 0; i < 9; i++) {

                int valordigito = Integer.parseInt(String.valueOf(sFator.charAt(i))) * Integer.parseInt(String.valueOf(sConstante.charAt(i)));

                if (valordigito > 9) {
                    String en = format(valordigito, "00");
                    valordigito = Integer.parseInt(String.valueOf(en.charAt(0)))+ Integer.parseInt(String.valueOf(en.charAt(1)));
                }

                nSoma += valordigito;

            }

            nResto = (nSoma % 10);

            nDV    = (10 - nResto);

            // A remainder of 0 gives 10, which is written as 0.
            if (nDV > 9) {
                nDV = 0;
            }

            return nDV;

        } else {

            sFator    = cb;
            sConstante= "1212121212";

            for (int i = 0; i < 10;i++)
            {
                int valordigito = Integer.parseInt(String.valueOf(sFator.charAt(i)))*Integer.parseInt(String.valueOf(sConstante.charAt(i)));

                if (valordigito > 9) {
                    String en = format(valordigito, "00");
                    valordigito = Integer.parseInt(String.valueOf(en.charAt(0)))+ Integer.parseInt(String.valueOf(en.charAt(1)));
                }

                nSoma = nSoma + valordigito;

            }

            nResto = (nSoma % 10);

            nDV    = (10 - nResto);

            if (nDV > 9) {
                nDV = 0;
            }

            return nDV;

        }

    }

    /**
     * Builds the bank's nosso número from sequencia, carteira, agencia, contrato and, for code
     * 748, the due year. The result is stored in nossono by GerarBoleto and is later embedded in
     * the bar code. Any exception, such as a null vencimento or a short contrato, is logged to
     * merro and returns "".
     */
    public static String montarNossoNumero() {
        try {

            String sNossoNumero = "";
            String sCarteira    = "";
            long   nQuantidade  = 0;

            if (Banco == 1) {  //-- Banco do Brasil

                // The length of the parsed contract prefix picks the layout. Up to 4 digits gives
                // 4+7 digits, 5 or 6 digits gives 6+5, and more than 6 gives 7+10 with no check
                // digit. A prefix parsing to 12345 gives "012345" + "00013" followed by its digit.
                sCarteira    = format(Long.parseLong(contrato.substring(0, 7).trim()),"0");
                nQuantidade  = sCarteira.trim().length();

                if (nQuantidade <= 4) {
                    sNossoNumero = calcularDVNossoNumero(format(Long.parseLong(sCarteira),"0000") + format(sequencia, "0000000"));
                } else if ((nQuantidade > 4) && (nQuantidade <= 6)) {
                    sNossoNumero = calcularDVNossoNumero(format(Long.parseLong(sCarteira),"000000") + format(sequencia, "00000"));
                } else if (nQuantidade > 6) {
                    sNossoNumero = format(Long.parseLong(sCarteira),"0000000") + format(sequencia, "0000000000");
                }

                return sNossoNumero;
            } else if (Banco == 756) { //-- Sicoob

                // agencia is concatenated unpadded here, so the digit count depends on its value,
                // and the weight loop needs at least 21 digits.
                dvnumero = agencia + contrato + format(sequencia, "0000000");
                dvnumero = calcularDVNossoNumero(dvnumero);

                return format(sequencia, "0000000") + dvnumero;
            } else if (Banco == 104) {  //-- Caixa Econômica Federal

                // 2 + 15 = 17 digits, matching the 17 weights of that branch, which returns the
                // digits followed by the check digit.
                dvnumero = "14" + format(sequencia, "000000000000000");

                return calcularDVNossoNumero(dvnumero);

            } else if ((Banco == 237) || (Banco == 99) || (Banco == 133)){  //-- Bradesco e códigos 99/133

                // Carteira (2 digits) plus sequencia (11 digits) fills the 13 weights, but only
                // sequencia and the digit are returned.
                dvnumero = calcularDVNossoNumero(format(carteira, "00") + format(sequencia, "00000000000"));

                return format(sequencia, "00000000000") + dvnumero;

            } else if (Banco == 33) { //-- Santander

                dvnumero = calcularDVNossoNumero(format(sequencia, "000000000000"));

                String nn = format(sequencia, "000000000000") + dvnumero;

            }

            if (Banco == 748) {  //-- Sicredi

                // getYear counts from 1900, so adding 1900 gives the full year.
                int pano = vencimento.getYear() + 1900;

                // Last two digits of the year followed by "2". A 2024 due date gives "242".
                String ss = format(pano, "0000").substring(2) + "2";
                String ssn= format(sequencia, "00000");
                // Keeps five characters when sequencia has six digits, so 123456 becomes "23456".
                if (ssn.length()>5) ssn = ssn.substring(1,6);

                // For a 2024 due date and sequencia 13 this is "24200013", whose check digit from
                // the trace above is 0. The result is "242000130".
                sNossoNumero = ss + ssn;

                dvnumero = calcularDVNossoNumero(sNossoNumero);

                return sNossoNumero + dvnumero.trim();

            } else {
                return "";
            }

        }
        catch (Exception ex) {
            merro = "Erro montando Nosso Número: " + ex.getMessage();
            System.err.println(merro);
            return "";
        }

    }

    /**
     * Modulus 11 over the 24-digit free field, with weights cycling 9 down to 2. Remainders 0 and
     * 1 give 0, and any other remainder r gives 11 - r, so r = 5 gives 6.
     */
    public static String calcMod11Sicredi(String cnn) {

        int nSoma = 0;
        int lDV   = 0;

        for (int i = 0; i < 24; i++) {
            nSoma += Integer.parseInt(String.valueOf(cnn.charAt(i)))*Integer.parseInt(String.valueOf("987654329876543298765432".charAt(i)));
        }

        lDV = (nSoma % 11);

        return format((lDV > 1)?(11 - lDV):0, "0");

    }

    /**
     * Builds the 44-digit bar code. It holds bank code (3), currency digit 9, a placeholder 0,
     * due-date factor (4), amount (10), and a 25-digit bank-specific free field.
     * calcularDVCodigoBarras then fills the placeholder. Exceptions are logged to merro and return
     * "".
     */
    public static String montarCodigoBarras() {
        try {

            long lFatorVencimento = 0;
            Date VencimentoMoeda;

            if ((Banco == 1) || (Banco == 33) || (Banco == 237) || (Banco == 748) || (Banco == 99)) { //-- fator de vencimento contado a partir de 07/10/1997
                VencimentoMoeda = Funcoes.TextoData("07-10-1997", "dd-MM-yyyy");

                // Days between the due date and the reference date parsed just above. A factor
                // above 9999 is wrapped by subtracting 9000, so 10050 days gives 1050.
                long diff = Math.abs(vencimento.getTime() - VencimentoMoeda.getTime());
                long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                lFatorVencimento = diffDays;
                if (lFatorVencimento > 9999) {
                    lFatorVencimento = lFatorVencimento - 9000;
                }

            } else if (Banco == 756) {
                VencimentoMoeda = Funcoes.TextoData("03-07-2000", "dd-MM-yyyy");

                long diff = Math.abs(vencimento.getTime() - VencimentoMoeda.getTime());
                long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                // This code adds 1000 to the day count and wraps above 9999 by subtracting 8999,
                // so 9000 days gives 10000, which becomes 1001.
                lFatorVencimento = diffDays + 1000;

                if (lFatorVencimento > 9999) {
                    lFatorVencimento = diffDays +1000 - 8999;
                }
            }

            // Indexes 0–18. The amount is multiplied by 100 and formatted to ten digits, so 363.33
            // fills the field as its value in cents.
            String cb = format(Banco, "000") + "90" + format(lFatorVencimento, "0000") + Funcoes.Formata(valor * 100, "0000000000");

            if (Banco == 1) { //-- BB
                if (nossono.trim().length() >13) {
                    cb = cb + "000000" +nossono.substring(0,17) + format(carteira, "00");
                } else {
                    cb = cb + nossono.substring(0,11) + format(agencia, "0000") + format(conta, "00000000") + format( carteira, "00");
                }
            }

            if ((Banco == 237) || (Banco == 99) || (Banco == 133)) { //-- Bradesco e códigos 99/133
                cb = cb + format(agencia, "0000") + format(carteira, "00").substring(0,2) +   format(sequencia, "00000000000") + format(conta, "0000000") + "0";
            }

            if (Banco == 33) { //-- Santander
                cb = cb + "9" + contrato.substring(8,7) + nossono.trim() + "0" + format(carteira, "000").substring(0,3);
            }

            if (Banco == 748) {  //-- Sicredi

                String scodigo = "";

                // Free field of 24 digits: contrato[7..9] (2), nossono (9), agency (4),
                // contrato[0..2] (2), contrato[2..7] (5) and "10" (2). Its modulus-11 digit brings
                // the code to 44.
                scodigo = "" + contrato.substring(7,9);
                scodigo = scodigo + nossono.trim();
                scodigo = scodigo + format(agencia, "0000");
                scodigo = scodigo + contrato.substring(0,2);
                scodigo = scodigo + contrato.substring(2,5+2);
                scodigo = scodigo + "10";

                cb = cb + scodigo + calcMod11Sicredi(scodigo);
            }

            if (Banco == 756) { //-- Sicoob
                cb = cb + format(carteira, "000").substring(2,1) + format(agencia, "0000") + "01" + contrato.substring(3,7) + nossono + "001";
            }

            return calcularDVCodigoBarras(cb);

        }
        catch (Exception ex)
        {
            merro = "Erro montando código barras: " + ex.getMessage();
            System.err.println(merro);
            return "";
        }

    }

    /**
     * Splits codigob into the printed line. It gives three fields, each with a dot after its fifth
     * digit and its own modulus-10 digit, then the bar-code check digit, then the factor and
     * amount. codigob must already hold 44 digits, or substring throws and "" is returned.
     */
    public static String montarLinhaDigitavel() {
        try {
            int     nDV     = 0;
            String sLinhaDigitavel  = "";

            //-- Cálculo do dígito verificador dos campos da linha digitável
            //-- O campo verificador tem seu cálculo efetuado com base no conteúdo (dado) de cada campo,
            //-- juntamente com o seu próprio dígito verificador.
            //-- Cada campo (dado + DV) é separadamente submetido ao processo “Módulo 10”, onde os algarismos
            //-- do campo são multiplicados por “21” e “12” alternadamente, e no caso de resultar um valor com
            //-- dois algarismos, deve-se somar cada algarismo separadamente para compor a soma dos resultados a
            //-- ser calculada. Para achar o dígito verificador ("DV") multiplica-se o número inteiro da soma por
            //-- 10 e subtrai este resultado por “resto” da divisão por 10 e o valor deste cálculo.

            sLinhaDigitavel = codigob.substring(0,4)  + codigob.substring(19,20) + "." + codigob.substring(20,24);
            // Field 1 is the bank, currency and the first five free-field digits (indexes 19–23),
            // with the bar-code check digit at index 4 skipped.
            nDV             = calcularDVLinhaDigitavel(codigob.substring(0,4) + codigob.substring(19, 24), 1);  //-- 9 dígitos
            sLinhaDigitavel = sLinhaDigitavel + format(nDV, "0") + " ";
            sLinhaDigitavel = sLinhaDigitavel + codigob.substring(24,29) + "." + codigob.substring(29,34);
            nDV             = calcularDVLinhaDigitavel(codigob.substring(24,29) + codigob.substring(29,34), 2);
            sLinhaDigitavel = sLinhaDigitavel + format(nDV, "0") + " ";
            sLinhaDigitavel = sLinhaDigitavel + codigob.substring(34,39) + "." + codigob.substring(39);
            nDV             = calcularDVLinhaDigitavel(codigob.substring(34,39) + codigob.substring(39), 3);
            sLinhaDigitavel = sLinhaDigitavel + format(nDV, "0") + " ";
            // The bar-code check digit from index 4 stands alone, followed by the 14 digits of
            // factor and amount (indexes 5–18).
            sLinhaDigitavel = sLinhaDigitavel + String.valueOf(codigob.charAt(4)) + " ";
            sLinhaDigitavel = sLinhaDigitavel + codigob.substring(5,19);

            return sLinhaDigitavel;

        }
        catch (Exception ex)
        {
            merro = "MontarLinhaDigitavel: " + ex.getMessage();
            System.err.println(merro);
        }
        return "";

    }

    /**
     * Builds a new slip from the static fields, saves it locally and remotely, and draws it. It
     * returns null, with pub.gerro and merro set, when the codes cannot be built or either save
     * fails.
     */
    public static Bitmap GerarBoleto(Context ctx, String Tabela) throws ParseException {

        double valormora      = 0;
        double valormulta     = 0;

        String documento      = "";
        String endereco       = "";
        String enderecocompl  = "";
        String agenciaconta   = "";
        String sdataemissao   = "";
        String sdatavenc      = "";

        nossono = montarNossoNumero();
        codigob = montarCodigoBarras();
        // Skips the line when the bar code failed, so an empty line marks any failure in the build
        // chain.
        linhad  = codigob.isEmpty() ? "" : montarLinhaDigitavel();
        if (linhad.isEmpty()) {
            pub.gerro = merro;
            return null;
        }

        if (mora > 0) {
            // Daily late charge: 363.33 at mora 3 gives 10.8999 / 30 ≈ 0.3633.
            valormora      = (valor * (mora/100))/30;
        }

        if (multa > 0) {
            valormulta     = valor * (multa/100);
        }

        // Over 11 characters is labeled CNPJ, otherwise CPF.
        if (docpagador.trim().length() >11)
            documento = "CNPJ: " + Funcoes.FormataCNPJCPF(docpagador);
        else
            documento = "CPF: " + Funcoes.FormataCNPJCPF(docpagador);

        endereco      = ruapagador.trim() + ", " + nropagador;
        enderecocompl = bairropagador.trim() + " - " + cidadepagador.trim() + " - " + ufpagador.trim() + " - CEP: " + format(ceppagador,"00000000");
        agenciaconta  = format(agencia, "0000") + "/" + format(conta, "00000");

        sdataemissao  = Funcoes.FormataData(emissao,"dd/MM/yyyy");
        sdatavenc     = Funcoes.FormataData(vencimento,"dd/MM/yyyy");

        BoletoClasse bol = new BoletoClasse();
        // sequencia doubles as the record id and as the number printed on the slip.
        bol.id       = sequencia;
        bol.filial   = pub.config.filial;
        bol.cliente  = idpagador;
        bol.controle = idvenda;
        bol.nossono  = nossono;
        bol.emissao  = sdataemissao;
        bol.vencimento= sdatavenc;
        bol.baixa    = "";
        bol.situacao = "G";
        bol.carteira = String.valueOf(carteira);
        bol.valor    = valor;
        bol.detalhe  = "";
        bol.linhadigitavel = linhad;
        bol.codigobarras = codigob;
        bol.moradiaria = valormora;
        bol.diasprotesto = 0;
        bol.notafiscal = "";
        bol.uid = uidvenda;
        bol.solicitacao = "";
        bol.pdf = "";


        // The local save must succeed before the remote insert is attempted.
        if (!bol.incluir(ctx)) {
            pub.gerro = "Erro ao incluir boleto: " + pub.gerro;
            merro = pub.gerro ;
            return null;
        }

        String ssql = bol.gerarinsert(Tabela);

        // Set before APIExec.
        pub.tiposerv = "R";
        if (!Api.APIExec(ssql)) {
            pub.gerro = "Erro ao incluir boleto: " + Api.merro;
            merro = pub.gerro ;
            return null;
        }


        // Single quotes in the UID are doubled before it is embedded in the SQL text. This copies
        // Controle from the matching areceber row, and the result of the call is not checked.
        ssql = "UPDATE boletos b INNER JOIN areceber r ON b.UID = r.UID SET b.Controle = r.Controle WHERE b.UID = '" + String.valueOf(bol.uid).replace("'", "''") + "';";
        Api.APIExec(ssql);


        // Loads the company data for the current branch into pub.emp before the drawing step.
        pub.emp = new EmpresaClasse();
        pub.emp.ler(ctx, pub.config.filial);

        MontarBoleto.Inicializar(format(Banco, "000"), "SICREDI", codigob, linhad, agenciaconta,
                nossono,format(sequencia, "000000"), sdataemissao, sdatavenc, valor,
                valormora, valormulta, nomepagador, documento, endereco, enderecocompl);

        return MontarBoleto.Desenho();

    }

    /**
     * Redraws the slip linked to a sale from the local boleto table, and falls back to lerapi when
     * no row matches. The stored codes are reused as they are, while Banco keeps whatever value it
     * already holds. Any exception sets merro and returns null.
     */
    public static Bitmap ler(Context ctx, long idvenda) {
        try {

            double valormora      = 0;
            double valormulta     = 0;

            String documento      = "";
            String endereco       = "";
            String enderecocompl  = "";
            String agenciaconta   = "";
            String sdataemissao   = "";
            String sdatavenc      = "";

            MeuBD banco              = new MeuBD(ctx);
            SQLiteDatabase bancodados= banco.getWritableDatabase();
            Cursor cursor            = bancodados.rawQuery("SELECT * FROM boleto WHERE controle = " + String.valueOf(idvenda) + ";", null);

            // Closes the cursor and database before handing over to the remote lookup.
            if (cursor.getCount() < 1) {
                cursor.close();
                bancodados.close();
                return lerapi(ctx, idvenda);
            }

            cursor.moveToFirst();

            DadosBoletoClasse dadosboleto = new DadosBoletoClasse();
            // Bank settings are reloaded into the static fields so the printed agency, account and
            // charges match the stored configuration.
            dadosboleto.ler(ctx);

            agencia  = dadosboleto.agencia;
            conta    = dadosboleto.conta;
            dvagencia= dadosboleto.dvagencia;
            dvconta  = dadosboleto.dvconta;
            carteira = dadosboleto.carteira;
            formato  = dadosboleto.formato;
            mora     = dadosboleto.jurosmora;
            multa    = dadosboleto.multa;

            ClienteClasse cli = new ClienteClasse();
            cli.ler(ctx,cursor.getLong(cursor.getColumnIndexOrThrow("cliente")));

            idpagador = cursor.getLong(cursor.getColumnIndexOrThrow("cliente"));
            docpagador = cli.cnpj;
            nomepagador= cli.nome;
            ceppagador = (int) cli.cep;
            ruapagador = cli.logradouro;
            nropagador = cli.numero;
            bairropagador = cli.bairro;
            cidadepagador  = cli.cidade;
            ufpagador = cli.uf;

            String id = cursor.getString(cursor.getColumnIndexOrThrow("controle"));

            GerarBoleto.idvenda = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("controle")));
            GerarBoleto.sequencia = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            GerarBoleto.valor = cursor.getDouble(cursor.getColumnIndexOrThrow("valor"));
            // Dates are stored as dd/MM/yyyy text and parsed back into the static Date fields.
            GerarBoleto.emissao    = Funcoes.TextoData(cursor.getString(cursor.getColumnIndexOrThrow("emissao")),"dd/MM/yyyy");
            GerarBoleto.vencimento = Funcoes.TextoData(cursor.getString(cursor.getColumnIndexOrThrow("vencimento")),"dd/MM/yyyy");
            nossono = cursor.getString(cursor.getColumnIndexOrThrow("nossono"));
            codigob = cursor.getString(cursor.getColumnIndexOrThrow("codigobarras"));
            linhad  = cursor.getString(cursor.getColumnIndexOrThrow("linhadigitavel"));

            // Closed only after every column has been read, because the reads need the open
            // cursor.
            cursor.close();
            bancodados.close();

            if (mora > 0) {
                valormora      = (valor * (mora/100))/30;
            }

            if (multa > 0) {
                valormulta     = valor * (multa/100);
            }

            if (docpagador.trim().length() >11)
                documento = "CNPJ: " + Funcoes.FormataCNPJCPF(docpagador);
            else
                documento = "CPF: " + Funcoes.FormataCNPJCPF(docpagador);

            endereco      = ruapagador.trim() + ", " + nropagador;
            enderecocompl = bairropagador.trim() + " - " + cidadepagador.trim() + " - " + ufpagador.trim() + " - CEP: " + format(ceppagador,"00000000");
            agenciaconta  = format(agencia, "0000") + "/" + format(conta, "00000");

            sdataemissao  = Funcoes.FormataData(emissao,"dd/MM/yyyy");
            sdatavenc     = Funcoes.FormataData(vencimento,"dd/MM/yyyy");

            pub.emp = new EmpresaClasse();
            pub.emp.ler(ctx, pub.config.filial);

            MontarBoleto.Inicializar(format(Banco, "000"), "SICREDI", codigob, linhad, agenciaconta,
                    nossono,format(sequencia, "000000"), sdataemissao, sdatavenc, valor,
                    valormora, valormulta, nomepagador, documento, endereco, enderecocompl);

            return MontarBoleto.Desenho();

        } catch (Exception ex) {
            merro = ex.getMessage();
            return null;
        }

    }

    /**
     * Finds the sale's UID, fetches the remote boletos rows with that UID, and redraws the slip
     * from the first row. It returns null when the sale is not found, has no UID, or the response
     * is empty or an empty array, and also on any exception, which sets merro.
     */
    public static Bitmap lerapi(Context ctx, long idvenda) {

        try {
            double valormora = 0;
            double valormulta = 0;

            String documento = "";
            String endereco = "";
            String enderecocompl = "";
            String agenciaconta = "";
            String sdataemissao = "";
            String sdatavenc = "";

            VendaClasse ven = new VendaClasse();

            ven.ler(ctx,idvenda);
            if (ven.idvenda == -1) return null;

            if (ven.uid.isEmpty()) return null;

            // Single quotes are doubled before the UID is embedded in the query.
            String re = Api.APILer("SELECT * FROM boletos WHERE UID = '" + ven.uid.replace("'", "''") + "';");

            if (re.isEmpty()) return null;

            JSONArray editorjson = new JSONArray(re);

            if (editorjson.length() < 1) return null;

            DadosBoletoClasse dadosboleto = new DadosBoletoClasse();
            dadosboleto.ler(ctx);

            agencia = dadosboleto.agencia;
            conta = dadosboleto.conta;
            dvagencia = dadosboleto.dvagencia;
            dvconta = dadosboleto.dvconta;
            carteira = dadosboleto.carteira;
            formato = dadosboleto.formato;
            mora = dadosboleto.jurosmora;
            multa = dadosboleto.multa;

            ClienteClasse cli = new ClienteClasse();
            // Remote column names start with a capital letter, unlike the lowercase local columns
            // read in ler.
            cli.ler(ctx, Long.parseLong(editorjson.getJSONObject(0).getString("Cliente")));

            idpagador = Long.parseLong(editorjson.getJSONObject(0).getString("Cliente"));

            docpagador = cli.cnpj;
            nomepagador = cli.nome;
            ceppagador = (int) cli.cep;
            ruapagador = cli.logradouro;
            nropagador = cli.numero;
            bairropagador = cli.bairro;
            cidadepagador = cli.cidade;
            ufpagador = cli.uf;

            String id = editorjson.getJSONObject(0).getString("Controle");

            GerarBoleto.idvenda = Long.parseLong(editorjson.getJSONObject(0).getString("Controle"));
            GerarBoleto.sequencia = Integer.parseInt(editorjson.getJSONObject(0).getString("Id"));
            GerarBoleto.valor = Double.parseDouble(editorjson.getJSONObject(0).getString("Valor"));
            // Parsed with Funcoes.TextoData without a format argument, unlike ler, which passes
            // dd/MM/yyyy.
            GerarBoleto.emissao = Funcoes.TextoData(editorjson.getJSONObject(0).getString("Emissao"));
            GerarBoleto.vencimento = Funcoes.TextoData(editorjson.getJSONObject(0).getString("Vencimento"));
            nossono = editorjson.getJSONObject(0).getString("NossoNo");
            codigob = editorjson.getJSONObject(0).getString("CodigoBarras");
            linhad = editorjson.getJSONObject(0).getString("LinhaDigitavel");

            if (mora > 0) {
                valormora = (valor * (mora / 100)) / 30;
            }

            if (multa > 0) {
                valormulta = valor * (multa / 100);
            }

            if (docpagador.trim().length() > 11)
                documento = "CNPJ: " + Funcoes.FormataCNPJCPF(docpagador);
            else
                documento = "CPF: " + Funcoes.FormataCNPJCPF(docpagador);

            endereco = ruapagador.trim() + ", " + nropagador;
            enderecocompl = bairropagador.trim() + " - " + cidadepagador.trim() + " - " + ufpagador.trim() + " - CEP: " + format(ceppagador, "00000000");
            agenciaconta = format(agencia, "0000") + "/" + format(conta, "00000");

            sdataemissao = Funcoes.FormataData(emissao, "dd/MM/yyyy");
            sdatavenc = Funcoes.FormataData(vencimento, "dd/MM/yyyy");

            pub.emp = new EmpresaClasse();
            pub.emp.ler(ctx, pub.config.filial);

            // Passes the reloaded fields and the stored codes to the same drawing call that
            // GerarBoleto and ler use.
            MontarBoleto.Inicializar(format(Banco, "000"), "SICREDI", codigob, linhad, agenciaconta,
                    nossono, format(sequencia, "000000"), sdataemissao, sdatavenc, valor,
                    valormora, valormulta, nomepagador, documento, endereco, enderecocompl);

            return MontarBoleto.Desenho();


        } catch (Exception ex) {
            merro = ex.getMessage();
            return null;
        }
    }


}
