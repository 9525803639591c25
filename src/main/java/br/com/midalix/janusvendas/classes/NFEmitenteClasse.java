/*
 * Builds the emit XML section for the issuer. It chooses CPF or CNPJ by length, as the recipient
 * section does, then adds the names, the address wrapped as enderEmit, IE, an optional IEST and
 * the CRT code.
 */
package br.com.midalix.janusvendas.classes;

//### Emitente
public class NFEmitenteClasse {
    public String cnpj,xnome,xfant;
    public NFEnderecoClasse enderemit;
    public String ie,iest;
    public int crt;

    public String xmlout() {

        String resp = "";

        // A trimmed number of up to 11 characters gives CPF and anything longer gives CNPJ. Every
        // String field and enderemit must be set, because each is trimmed or called without a null
        // check.
        if (cnpj.trim().length() < 12) {
            resp += "<emit><CPF>" + cnpj.trim() + "</CPF>";
        } else {
            resp += "<emit><CNPJ>" + cnpj.trim() + "</CNPJ>";
        }

        resp += "<xNome>" + xnome.trim() + "</xNome>";
        resp += "<xFant>" + xfant.trim() + "</xFant>";
        resp += enderemit.xmlout("E");
        resp += "<IE>" + ie.trim() + "</IE>";
        // IEST is the only optional element; it is left out when the field is empty.
        if (!iest.isEmpty()) resp += "<IEST>" + iest.trim() + "</IEST>";

        resp += "<CRT>"+String.valueOf(crt)+"</CRT>";
        resp += "</emit>";

        return resp;

    }

}
