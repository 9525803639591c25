/*
 * Renders one obsCont element, with the trimmed xcampo as its xCampo attribute and the trimmed
 * xtexto as its xTexto child.
 */
package br.com.midalix.janusvendas.classes;

public class NFObsCont {
    public String xcampo = "";
    public String xtexto = "";

    public String xmlout() {
        String result;

        result = "<obsCont xCampo = \"" + this.xcampo.trim() + "\">";
        result += "<xTexto>" + this.xtexto.trim() + "</xTexto>";
        result += "</obsCont>";

        return result;
    }
}
