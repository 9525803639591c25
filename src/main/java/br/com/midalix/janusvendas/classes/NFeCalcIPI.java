/*
 * Data holder with no behaviour: a cst and an aliquota, both zero by default.
 */
package br.com.midalix.janusvendas.classes;

public class NFeCalcIPI {
    public int cst = 0;
    public double aliquota = 0;
}
