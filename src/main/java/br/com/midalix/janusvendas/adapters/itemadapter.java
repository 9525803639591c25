/*
 * Fills sale item rows for VendaItemClasse entries with a running item number, product code,
 * description, quantity, unit price and total. Recycled rows are reused, and each text view is
 * written only if the layout has it.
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
import br.com.midalix.janusvendas.classes.VendaItemClasse;

import java.util.List;

public class itemadapter extends ArrayAdapter<VendaItemClasse>  {

    private int resourceLayout;
    private Context mContext;

    public itemadapter(Context context, int resource, List<VendaItemClasse> items) {

        super(context, resource, items);

        this.resourceLayout = resource;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {

        View v = conView;
        TextView t;

        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);

        }

        VendaItemClasse p = getItem(position);

        t = v.findViewById(R.id.tIteItem);

        if (t != null) {
            // The item number comes from the list position, not from the item: the first row shows
            // 1 and the fifth shows 5, so numbers shift when items are removed or reordered.
            t.setText(String.valueOf(position + 1));
        }

        t = v.findViewById(R.id.tIteProduto);

        if (t != null) {
            t.setText(String.valueOf(p.produto));
        }

        t = v.findViewById(R.id.tIteDescricao);

        if (t != null) {
            t.setText(p.descricao);
        }

        t = v.findViewById(R.id.tIteQtde);

        if (t != null) {
            // Quantity uses three decimals ("0.000"), while unit price and total use two ("0.00");
            // total is read from the item and is not computed here.
            t.setText(Funcoes.Formata(p.qtde, "0.000"));
        }

        t = v.findViewById(R.id.tIteUnitario);

        if (t != null) {
            t.setText(Funcoes.Formata(p.unitario, "0.00"));
        }

        t = v.findViewById(R.id.tIteTotal);

        if (t != null) {
            t.setText(Funcoes.Formata(p.total, "0.00"));
        }

        return v;

    }

}
