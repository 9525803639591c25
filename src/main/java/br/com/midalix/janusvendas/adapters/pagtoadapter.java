/*
 * Fills rows for PagamentoClasse entries: for each row it loads the CarteiraClasse record matching
 * the payment's carteira code through c.ler, then shows that record's descricao beside the payment
 * valor.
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
import br.com.midalix.janusvendas.classes.CarteiraClasse;
import br.com.midalix.janusvendas.classes.PagamentoClasse;
import br.com.midalix.janusvendas.pub;

import java.util.List;

public class pagtoadapter extends ArrayAdapter<PagamentoClasse> {

    private int resourceLayout;
    private Context mContext;

    public pagtoadapter(Context context, int resource, List<PagamentoClasse> items) {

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

        PagamentoClasse p = getItem(position);

        // A fresh CarteiraClasse is read on every getView call, so the lookup is repeated for each
        // row drawn, including during scrolling.
        CarteiraClasse c = new CarteiraClasse();

        // When the lookup fails, a dialog shows pub.gerro and the view is returned without new
        // texts, so a recycled row keeps the texts it last showed.
        if (!c.ler(mContext, p.carteira)) {
            pub.Aviso(mContext, pub.gerro);
            return v;
        }

        b = v.findViewById(R.id.tPagCarteira);

        if (b != null) {
            b.setText(String.valueOf(c.descricao));
        }

        b = v.findViewById(R.id.tPagValor);

        if (b != null) {

            b.setText(Funcoes.Formata(p.valor,"0.00"));

        }

        return v;

    }

}
