package br.com.midalix.janusvendas.fiscal;

/**
 * Fixed texts of the SEFAZ web services. envelopeenvio is the SOAP 1.2 envelope of NFeAutorizacao4:
 * the enviNFe (without XML declaration) replaces ##xml##.
 */
public final class Textos {

    public static final String envelopeenvio = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
            + "<soap12:Body><nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4\">##xml##</nfeDadosMsg></soap12:Body>"
            + "</soap12:Envelope>";

    public static final String operacaosenvio = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";
}
