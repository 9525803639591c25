/*
 * Fills list rows for visIntento entries with three labelled lines for marca, modelo and ano, each
 * prefixed with a fixed caption; recycled rows are reused and any missing text view is skipped.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.visIntento;

import java.util.List;

public class intentoadapter extends ArrayAdapter<visIntento>  {

    private int resourceLayout;
    private Context mContext;

    public intentoadapter(Context context, int resource, List<visIntento> items) {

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

        visIntento p = getItem(position);

        t = v.findViewById(R.id.tRIntMarca);

        if (t != null) {
            // Plain string concatenation is used, so a null marca shows as the text "null" after
            // the label; the extra spaces after "Marca:" are kept as written.
            t.setText("Marca:  " + p.marca);
        }

        t = v.findViewById(R.id.tRIntModelo);

        if (t != null) {
            t.setText("Modelo: " + p.modelo);
        }

        t = v.findViewById(R.id.tRIntAno);

        if (t != null) {
            t.setText("Ano: " + p.ano);
        }

        return v;

    }

}
