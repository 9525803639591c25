/*
 * Pairs a sale id, idvenda, with the string assinatura; data only.
 */
package br.com.midalix.janusvendas.classes;

public class VendaAssinada {
    public long idvenda;
    public String assinatura;
}
