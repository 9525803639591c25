/*
 * Holds three text values, marca, modelo and ano, each starting empty.
 */
package br.com.midalix.janusvendas.classes;

public class visIntento {
    public String marca;
    public String modelo;
    public String ano;

    public visIntento() {
        marca = "";
        modelo = "";
        ano = "";
    }
}
