/*
 * Carries list filter options: an optional date range, a flag that says whether to apply it, and a
 * client code defaulting to 0.
 */
package br.com.midalix.janusvendas.classes;

import java.util.Date;

public class Filtro {

    public Date inicio = null;
    public Date fim = null;
    public Boolean usardatas = false;
    public long cliente = 0;

}
