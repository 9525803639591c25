/*
 * Renders the infNFeSupl XML fragment, copying qrcode and urlchave verbatim; both start empty, so
 * unset values give empty elements.
 */
package br.com.midalix.janusvendas.classes;

public class NFInfSuplementar {
    public String qrcode = "";
    public String urlchave = "";

    public String xmlout() {
        String result;

        result = "<infNFeSupl>";
        result += "<qrCode>" + this.qrcode + "</qrCode>";
        result += "<urlChave>" + this.urlchave + "</urlChave>";
        result += "</infNFeSupl>";

        return result;
    }
}
