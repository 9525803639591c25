/*
 * Binds each ProdutoClasse in the list to a row inflated from the layout resource given at
 * construction, filling in code, description, stock, retail and wholesale price, and brand.
 * ArrayAdapter holds the list and supplies getItem. getView reuses a recycled row when one is
 * passed, so every field it finds is rewritten for the current product.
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
import br.com.midalix.janusvendas.classes.ProdutoClasse;

import java.util.List;

public class produtoadapter extends ArrayAdapter<ProdutoClasse> {
    private int resourceLayout;
    private Context mContext;

    public produtoadapter(Context context, int resource, List<ProdutoClasse> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when the list has no recycled view to hand back, and it uses
        // the layout passed to the constructor.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        // minha classe

        ProdutoClasse p = getItem(position);

        // cod

        TextView tt1 = (TextView) v.findViewById(R.id.epcodigo);

        // Each lookup is null-checked, so a layout lacking one of these ids just leaves that field
        // out instead of failing.
        if (tt1 != null) {
            tt1.setText(String.valueOf(p.produto));
        }

        // desc

        TextView tt6 = (TextView) v.findViewById(R.id.epdescricao);

        if (tt6 != null) {
            tt6.setText(p.descricao);
        }

        // est

        tt6 = (TextView) v.findViewById(R.id.epestoque);

        if (tt6 != null) {
            // Stock gets a three-decimal pattern, while the two prices below get a two-decimal
            // one.
            tt6.setText(Funcoes.Formata(p.disponivel, "0.000"));
        }

        // vr

        tt6 = (TextView) v.findViewById(R.id.epvarejo);

        if (tt6 != null) {
            tt6.setText(Funcoes.Formata(p.preco1, "0.00"));
        }

        // vat

        tt6 = (TextView) v.findViewById(R.id.epatacado);

        if (tt6 != null) {
            tt6.setText(Funcoes.Formata(p.preco2, "0.00"));
        }


        // marca

        tt6 = (TextView) v.findViewById(R.id.epmarca);

        if (tt6 != null) {
            tt6.setText(p.marca);
        }

        return v;
    }
}
