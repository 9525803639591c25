package br.com.midalix.janusvendas;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import br.com.midalix.janusvendas.classes.ConfigClasse;

/**
 * Test helper: one back-end stand-in per test JVM, on a free localhost port and a database of its
 * own; each call to novo() empties it and points a fresh pub.config at it.
 */
public final class Servidor {
    private static Backend backend;

    private Servidor() {
    }

    public static Backend novo() {
        if (backend != null) backend.stop();
        else Runtime.getRuntime().addShutdownHook(new Thread(() -> backend.exec("DROP DATABASE " + backend.database())));
        backend = Backend.start(0, "janus_t" + ProcessHandle.current().pid());
        Context app = RuntimeEnvironment.getApplication();
        pub.config = new ConfigClasse();
        pub.config.servlocal = backend.url();
        pub.config.vendedor = 5;
        pub.tiposerv = "L";
        pub.GravarConfigs(app);
        return backend;
    }
}
