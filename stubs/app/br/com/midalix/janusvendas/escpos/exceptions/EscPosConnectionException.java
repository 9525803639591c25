// Stand-in for the ESC/POS library's connection exception (vendored printer library, not served by
// any registry); written from the app's calls.
package br.com.midalix.janusvendas.escpos.exceptions;

/**
 * Raised when a printer connection cannot be opened or written to.
 */
public class EscPosConnectionException extends Exception {

    public EscPosConnectionException(String message) {
        super(message);
    }

    public EscPosConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
