package br.com.midalix.janusvendas.classes;

import br.com.midalix.janusvendas.fiscal.Calculos;

public class NFResponsavel {
    public String cnpj = "11222333000181";
    public String xcontato = "Maria Exemplo";
    public String email = "contato@empresa.example";
    public String fone = "1100000000";
    public String idcsrt = "01";
    public String hashCSRT = "YOUR_CSRT_TOKEN";

    /**
     * idCSRT and hashCSRT are written only when cuf, the note's state code, is 41. The hash input
     * is the trimmed CSRT followed by the access key, trimmed again.
     */
    public String xmlout (int cuf, String chave) {
        String ihash, result;

        result = "<infRespTec>";
        result += "<CNPJ>" + this.cnpj + "</CNPJ>";
        result += "<xContato>" + this.xcontato + "</xContato>";
        result += "<email>" + this.email + "</email>";
        result +=  "<fone>" + this.fone + "</fone>";
        if (cuf == 41) {
            ihash = Calculos.computeSha1((this.hashCSRT.trim() + chave).trim());
            result +=  "<idCSRT>" + this.idcsrt + "</idCSRT>";
            result +=  "<hashCSRT>" + ihash + "</hashCSRT>";
        }
        result += "</infRespTec>";

        return result;
    }
}
