/*
 * Drives the settings screen (AConfig) and the main screen under Robolectric against a fresh
 * Backend from Servidor.novo(), seeded with an appvendas row for seller 7. The successful save
 * reads that seller's parameters, saves, then reloads config.json into a new ConfigClasse to check
 * what was written. The failure cases snapshot config.json first and require it byte-for-byte
 * unchanged after the rejected save. The connection cases stop the Backend and expect the
 * "Servidor não responde: " warning, at startup or on return from another screen.
 */
package br.com.midalix.janusvendas;

import static br.com.midalix.janusvendas.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import br.com.midalix.janusvendas.classes.ConfigClasse;

/** J02 settings and J03 connection check against the back-end stand-in, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Context ctx;
    private Backend b;

    @Before
    public void preparar() {
        ctx = RuntimeEnvironment.getApplication();
        b = Servidor.novo();
        // Only seller 7 gets a row, so seller 99 is unknown; 28, 756 and 5 reappear in the string
        // asserted after the save, and the 0/1 flags come back as the booleans checked there.
        b.exec("INSERT INTO appvendas (Vendedor, diasprazo, precoatacado, estoquezero, vendamontada, pedirassinatura, "
                + "acrescimo, opcaovaga02, bancoboleto) VALUES (7, 28, 1, 0, 1, 1, 5, 1, 756)");
    }

    /**
     * The file must already exist when a failure test takes its snapshot, before AConfig is built,
     * or this read throws.
     */
    private byte[] configJson() throws Exception {
        return Files.readAllBytes(new File(ctx.getFilesDir(), "config.json").toPath());
    }

    @Test
    public void j02GravaConfiguracoesDoVendedor() throws Exception {
        AConfig tela = Robolectric.buildActivity(AConfig.class).setup().get();
        // Before any edit, the form shows the Backend's URL as local server and seller "5".
        assertEquals(b.url(), texto(tela, R.id.eServLocal));
        assertEquals("5", texto(tela, R.id.eVendedor));

        escrever(tela, R.id.eVendedor, "7");
        escrever(tela, R.id.eFilial, "1");
        escrever(tela, R.id.eRota, "3");
        ((CheckBox) tela.findViewById(R.id.cImpressora58)).setChecked(true);
        // Loads seller 7's appvendas row into pub.cfsvend; bancoboleto 756 confirms the row came
        // from the Backend.
        clicar(tela, R.id.bCfgLeVendedor);
        assertEquals("756", pub.cfsvend.getString("bancoboleto"));

        clicar(tela, R.id.bGravarConfigs);

        assertTrue(tela.isFinishing());
        // A fresh ConfigClasse means the assertions see only what LerConfigs reads back from the
        // file, not values left in memory by the save.
        pub.config = new ConfigClasse();
        assertTrue(pub.LerConfigs(ctx));
        ConfigClasse c = pub.config;
        // Seller, filial and rota come from the form, diasprazo and bancoboleto from the row;
        // acrescimo 5 returns as "5.0", a floating field.
        assertEquals(b.url() + "|7|1|3|28|756|5.0", c.servlocal + "|" + c.vendedor + "|" + c.filial + "|" + c.rota + "|"
                + c.diasprazo + "|" + c.bancoboleto + "|" + c.acrescimo);
        assertTrue(c.precoatacado && c.vendamontada && c.pedirassinatura && c.limitardesconto && c.imp58mm);
        assertFalse(c.estoquezero || c.clientesvendedor || c.enviarautomatico);
    }

    @Test
    public void vendedorDesconhecidoNaoGrava() throws Exception {
        byte[] antes = configJson();
        AConfig tela = Robolectric.buildActivity(AConfig.class).setup().get();
        escrever(tela, R.id.eVendedor, "99");

        clicar(tela, R.id.bGravarConfigs);

        // The message is also the failure text, so a mismatch shows what was actually displayed.
        assertTrue(aviso(), aviso().startsWith("CONFIG-LEVEND: ") && aviso().endsWith("(99)"));
        assertFalse(tela.isFinishing());
        assertEquals(new String(antes), new String(configJson()));
    }

    @Test
    public void j03ChecaConexaoNaPartidaENaVolta() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the Backend up, the startup check raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.findViewById(R.id.bClientes).performClick();
        Intent clientes = shadowOf(main).getNextStartedActivityForResult().intent;
        // The Backend is stopped only after the customer screen was launched, so the warning comes
        // from the check on return.
        b.stop();
        shadowOf(main).receiveResult(clientes, Activity.RESULT_OK, null);

        assertTrue(aviso(), aviso().startsWith("Servidor não responde: "));
    }

    @Test
    public void servidorQueNaoRespondeEAvisado() throws Exception {
        // Stopped before MainActivity is built, so the startup check fails.
        b.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(aviso(), aviso().startsWith("Servidor não responde: "));

        byte[] antes = configJson();
        AConfig tela = Robolectric.buildActivity(AConfig.class).setup().get();
        escrever(tela, R.id.eVendedor, "7");
        clicar(tela, R.id.bGravarConfigs);

        // Even the known seller 7 is rejected with the same prefix while the server is down.
        assertTrue(aviso(), aviso().startsWith("CONFIG-LEVEND: ") && aviso().endsWith("(7)"));
        assertEquals(new String(antes), new String(configJson()));
    }
}
