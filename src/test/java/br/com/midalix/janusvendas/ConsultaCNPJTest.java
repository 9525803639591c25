package br.com.midalix.janusvendas;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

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

    @After
    public void fusoDaMaquina() {
        TimeZone.setDefault(null);   // Fiscal sets the app's (Brazil's)
    }

    private AIncCliente tela;

    private String campo(int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    private void consultar(String cnpj, String uf) {
        ((EditText) tela.findViewById(R.id.eCliCNPJ)).setText(cnpj);
        ((EditText) tela.findViewById(R.id.eCliUF)).setText(uf);
        tela.findViewById(R.id.eCliCNPJ).performLongClick();
    }

    private void novoCliente() throws Exception {
        Backend b = Fiscal.empresaImportada();
        b.exec("INSERT INTO sefaz_cadastro VALUES ('SP', '98765432000198', '110042490114', 1, 'COMERCIO EXEMPLO LTDA', "
                + "'RUA AUGUSTA', '1500', 'SALA 2', 'CONSOLACAO', '3550308', 'SAO PAULO', '01304001')");
        pub.cliente = 0;
        tela = Robolectric.buildActivity(AIncCliente.class).setup().get();
    }

    @Test
    public void cnpjPreencheOClienteComOCadastroDaSefaz() throws Exception {
        novoCliente();
        consultar("98765432000198", "SP");
        assertEquals("COMERCIO EXEMPLO LTDA", campo(R.id.eCliNome));
        assertEquals("110042490114", campo(R.id.eCliIE));
        assertEquals("RUA AUGUSTA", campo(R.id.eCliEndereco));
        assertEquals("1500", campo(R.id.eCliNumero));
        assertEquals("CONSOLACAO", campo(R.id.eCliBairro));
        assertEquals("SAO PAULO", campo(R.id.eCliCidade));
        assertEquals("01304001", campo(R.id.eCliCEP));
        assertEquals("3550308", campo(R.id.eCliIBGE));
    }

    @Test
    public void semUFNaoConsultaECnpjForaDoCadastroAvisaARejeicao() throws Exception {
        novoCliente();
        consultar("98765432000198", "");
        assertEquals("A UF do CNPJ precisa ser informada...", Fiscal.mensagem());
        assertEquals("", campo(R.id.eCliNome));

        consultar("45678912000155", "SP");
        assertEquals("259 - Rejei\u00e7\u00e3o: CNPJ da consulta n\u00e3o cadastrado como contribuinte na UF", Fiscal.mensagem());
        assertEquals("", campo(R.id.eCliNome));
    }
}
