/*
 * Renders the infAdic XML fragment: the optional fiscal and complementary texts, trimmed, then
 * each NFObsCont fragment in list order.
 */
package br.com.midalix.janusvendas.classes;

import java.util.ArrayList;

public class NFInformacoes {
    public String infadfisco = "";
    public String infcpl = "";
    public ArrayList<NFObsCont> obscont = null;

    public String xmlout() {
        String result;
        int i;

        // Both branches open infAdic; infAdFisco is added only when non-empty, so when both texts
        // are present it comes before infCpl.
        if (!this.infadfisco.isEmpty()) {
            result = "<infAdic>";
            result += "<infAdFisco>" + this.infadfisco.trim() + "</infAdFisco>";
        }
        else
            result = "<infAdic>";

        if (!this.infcpl.isEmpty())
            result += "<infCpl>" + this.infcpl.trim() + "</infCpl>";

        // A null or empty obscont list adds nothing.
        if (this.obscont != null) {
            for (i = 0; i < this.obscont.size(); i++)
                result += this.obscont.get(i).xmlout();
        }

        result += "</infAdic>";

        return result;
    }
}
