/*
 * Fills list rows for ContaClasse entries with id, emissao, balance and vencto, reusing recycled
 * rows when the list supplies one. The id cell is also tinted light green when the entry's receber
 * flag is set, and white otherwise.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.ContaClasse;

import java.util.List;

public class contaadapter extends ArrayAdapter<ContaClasse> {

    private int resourceLayout;
    private Context mContext;

    public contaadapter(Context context, int resource, List<ContaClasse> items) {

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

        ContaClasse p = getItem(position);

        b = v.findViewById(R.id.tCtaConta);

        if (b != null) {
            b.setText(String.valueOf(p.id));
        }

        // Both branches set a colour, so a recycled row that was green for a receber entry is
        // reset to white for any other entry.
        if (p.receber) {
            b.setBackgroundColor(Color.parseColor("#AAFFAA"));
        } else {
            b.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        b = v.findViewById(R.id.tCtaEmissao);

        if (b != null) {
            b.setText(p.emissao);
        }

        b = v.findViewById(R.id.tCtaValor);

        if (b != null) {
            // vlrsaldo goes through Funcoes.Formata with the two-decimal pattern "0.00".
            b.setText(Funcoes.Formata(p.vlrsaldo, "0.00"));
        }

        b = v.findViewById(R.id.tCtaVencto);

        if (b != null) {
            b.setText(p.vencto);
        }

        return v;

    }

}
