/*
 * Adds no behaviour. Both constructors pass the context and the optional finish callback straight
 * to AsyncEscPosPrint.
 */
package br.com.midalix.janusvendas.async;

import android.content.Context;

public class AsyncTcpEscPosPrint extends AsyncEscPosPrint {
    public AsyncTcpEscPosPrint(Context context) {
        super(context);
    }

    public AsyncTcpEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }
}
