/*
 * Data holder with no behaviour: cst, aliquota and valor, all zero by default.
 */
package br.com.midalix.janusvendas.classes;

public class NFeCalcCOFINS {
    public int cst = 0;
    public double aliquota = 0;
    public double valor = 0;
}
