/*
 * Holds two strings, unidade and origem; it has no methods or logic.
 */
package br.com.midalix.janusvendas.classes;

public class UAltRow {
    public String unidade;
    public String origem;
}
