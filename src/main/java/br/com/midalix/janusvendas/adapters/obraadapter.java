/*
 * Fills list rows for ObraClasse entries with the id and descricao, reusing a recycled row when
 * given one and inflating the constructor's layout otherwise.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.ObraClasse;

import java.util.List;

public class obraadapter extends ArrayAdapter<ObraClasse>  {

    private int resourceLayout;
    private Context mContext;

    public obraadapter(Context context, int resource, List<ObraClasse> items) {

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
            // With a null root the row is inflated without being attached to a parent, and getView
            // returns it unattached.
            v = vi.inflate(resourceLayout, null);

        }

        ObraClasse p = getItem(position);

        b = v.findViewById(R.id.eoid);

        if (b != null) {
            // The numeric id is converted with String.valueOf, because setText with an int would
            // be read as a string resource id.
            b.setText(String.valueOf(p.id));
        }

        b = v.findViewById(R.id.eodescricao);

        if (b != null) {
            b.setText(p.descricao);
        }

        return v;

    }

}
