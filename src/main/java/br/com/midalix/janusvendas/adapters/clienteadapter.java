/*
 * Fills list rows for ClienteClasse entries: getView reuses the recycled row or inflates the
 * constructor's layout, then writes the client number, nome, cnpj and fantasia into four text
 * views, skipping any id the layout lacks.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.ClienteClasse;

import java.util.List;

public class clienteadapter extends ArrayAdapter<ClienteClasse> {

    private int resourceLayout;
    private Context mContext;

    public clienteadapter(Context context, int resource, List<ClienteClasse> items) {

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
            // Inflating with a null root means the layout's own root layout parameters are ignored
            // and the view is not attached to the list.
            v = vi.inflate(resourceLayout, null);

        }

        ClienteClasse p = getItem(position);

        b = v.findViewById(R.id.eccliente);

        if (b != null) {
            // The numeric cliente code is turned into text with String.valueOf, while the other
            // fields are set as stored.
            b.setText(String.valueOf(p.cliente));
        }

        b = v.findViewById(R.id.ecnome);

        if (b != null) {
            b.setText(p.nome);
        }

        b = v.findViewById(R.id.eccnpj);

        if (b != null) {
            b.setText(p.cnpj);
        }

        b = v.findViewById(R.id.ecfantasia);

        if (b != null) {
            b.setText(p.fantasia);
        }

        return v;

    }

}
