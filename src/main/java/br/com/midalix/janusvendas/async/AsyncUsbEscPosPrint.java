/*
 * Adds no behaviour. Both constructors pass the context and the optional finish callback straight
 * to AsyncEscPosPrint.
 */
package br.com.midalix.janusvendas.async;

import android.content.Context;

public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {
    public AsyncUsbEscPosPrint(Context context) {
        super(context);
    }

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }
}
