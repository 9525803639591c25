/*
 * Fills rows for ParcelaClasse entries with vencto and valor, and makes both views inert: each is
 * set non-clickable, non-focusable and disabled, so the rows only display data.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.ParcelaClasse;

import java.util.List;

public class parcelaadapter extends ArrayAdapter<ParcelaClasse> {

    private int resourceLayout;
    private Context mContext;

    public parcelaadapter(Context context, int resource, List<ParcelaClasse> items) {

        super(context, resource, items);

        this.resourceLayout = resource;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {

        View v = conView;
        TextView b;

        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);

        }

        ParcelaClasse p = getItem(position);

        b = v.findViewById(R.id.eParcVencto);
        // Turning off click and focus keeps these cells from taking touches or focus away from the
        // list row itself; this runs on every call, so recycled rows stay disabled too.
        b.setClickable(false);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        b.setEnabled(false);

        if (b != null) {
            b.setText(p.vencto);
        }

        b = v.findViewById(R.id.eParcValor);
        b.setClickable(false);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        b.setEnabled(false);

        if (b != null) {
            // The valor is shown with two decimals using the pattern "0.00".
            b.setText(Funcoes.Formata(p.valor, "0.00"));
        }

        return v;

    }

}
