/*
 * Plain data holder of three public mutable fields, without validation.
 */
package br.com.midalix.janusvendas.classes;

public class ParcelaClasse {
    public String vencto;
    /**
     * A binary double, so decimal amounts may not be exact.
     */
    public double valor;
    public String obs;
}
