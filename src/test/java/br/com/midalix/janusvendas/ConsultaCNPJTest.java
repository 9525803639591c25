/*
 * Exercises the customer form's long press on the CNPJ field, which looks the company up in the
 * SEFAZ registry and fills the form. Each test imports a company through Fiscal.empresaImportada
 * and adds one sefaz_cadastro row for CNPJ 98765432000198 in SP. The success case checks each
 * copied field against that row; the failure case covers a blank UF and an unregistered CNPJ, both
 * leaving the name empty.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import backend.Backend;

/** J08: AIncCliente's long press on the CNPJ fills the customer from the SEFAZ taxpayer registry. */
@RunWith(RobolectricTestRunner.class)
public class ConsultaCNPJTest {

    /**
     * Restores the JVM default zone so later tests don't run on São Paulo time.
     */
    @After
    public void fusoDaMaquina() {
        TimeZone.setDefault(null);   // Fiscal sets the app's (Brazil's)
    }

    private AIncCliente tela;

    /**
     * CNPJ and UF must both be written before the long press, because the lookup reads the UF
     * field.
     */
    private void consultar(String cnpj, String uf) {
        escrever(tela, R.id.eCliCNPJ, cnpj);
        escrever(tela, R.id.eCliUF, uf);
        tela.findViewById(R.id.eCliCNPJ).performLongClick();
    }

    private void novoCliente() throws Exception {
        Backend b = Fiscal.empresaImportada();
        b.exec("INSERT INTO sefaz_cadastro VALUES ('SP', '98765432000198', '110042490114', 1, 'COMERCIO EXEMPLO LTDA', "
                + "'RUA AUGUSTA', '1500', 'SALA 2', 'CONSOLACAO', '3550308', 'SAO PAULO', '01304001')");
        // Cleared before the activity is built, so setup sees no selected customer.
        pub.cliente = 0;
        tela = Robolectric.buildActivity(AIncCliente.class).setup().get();
    }

    @Test
    public void cnpjPreencheOClienteComOCadastroDaSefaz() throws Exception {
        novoCliente();
        consultar("98765432000198", "SP");
        assertEquals("COMERCIO EXEMPLO LTDA", texto(tela, R.id.eCliNome));
        assertEquals("110042490114", texto(tela, R.id.eCliIE));
        assertEquals("RUA AUGUSTA", texto(tela, R.id.eCliEndereco));
        assertEquals("1500", texto(tela, R.id.eCliNumero));
        assertEquals("CONSOLACAO", texto(tela, R.id.eCliBairro));
        assertEquals("SAO PAULO", texto(tela, R.id.eCliCidade));
        assertEquals("01304001", texto(tela, R.id.eCliCEP));
        assertEquals("3550308", texto(tela, R.id.eCliIBGE));
    }

    @Test
    public void semUFNaoConsultaECnpjForaDoCadastroAvisaARejeicao() throws Exception {
        novoCliente();
        consultar("98765432000198", "");
        assertEquals("A UF do CNPJ precisa ser informada...", aviso());
        // The name staying empty shows no lookup ran.
        assertEquals("", texto(tela, R.id.eCliNome));

        consultar("45678912000155", "SP");
        // A CNPJ absent from sefaz_cadastro yields rejection 259.
        assertEquals("259 - Rejei\u00e7\u00e3o: CNPJ da consulta n\u00e3o cadastrado como contribuinte na UF", aviso());
        assertEquals("", texto(tela, R.id.eCliNome));
    }
}
