// Stand-in for the ESC/POS library's abstract device connection (vendored printer library, not
// served by any registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.connection;

import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A printer link seen as an output stream. Bytes given to write are buffered and only reach the
 * printer on send.
 */
public abstract class DeviceConnection {

    protected OutputStream outputStream;
    protected ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * Opens the link; does nothing when it is already open.
     */
    public abstract DeviceConnection connect() throws EscPosConnectionException;

    /**
     * Closes the link, dropping any bytes not yet sent.
     */
    public DeviceConnection disconnect() {
        data.reset();
        fechar(outputStream);
        outputStream = null;
        return this;
    }

    protected static void fechar(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return outputStream != null;
    }

    /**
     * Queues bytes for the next send.
     */
    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    /**
     * Writes the queued bytes to the printer and empties the queue.
     */
    public void send() throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("Impressora desconectada.");
        }
        try {
            outputStream.write(data.toByteArray());
            outputStream.flush();
            data.reset();
        } catch (IOException e) {
            throw new EscPosConnectionException("Erro ao enviar dados para a impressora: " + e.getMessage(), e);
        }
    }
}
