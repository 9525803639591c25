// Stand-in for the ESC/POS library's TCP connection (vendored printer library, not served by any
// registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.connection.tcp;

import br.com.midalix.janusvendas.escpos.connection.DeviceConnection;
import br.com.midalix.janusvendas.escpos.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network printer reached through a plain socket, usually on port 9100.
 */
public class TcpConnection extends DeviceConnection {

    private static final int TIMEOUT_MS = 30000;

    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed() && super.isConnected();
    }

    @Override
    public TcpConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            outputStream = socket.getOutputStream();
            data.reset();
        } catch (IOException e) {
            disconnect();
            throw new EscPosConnectionException("Nao foi possivel conectar a impressora " + address + ":" + port + ".", e);
        }
        return this;
    }

    @Override
    public TcpConnection disconnect() {
        super.disconnect();
        fechar(socket);
        socket = null;
        return this;
    }
}
