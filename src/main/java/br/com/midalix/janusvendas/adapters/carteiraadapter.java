/*
 * Fills list rows for CarteiraClasse entries: getView reuses the recycled row or inflates the
 * constructor's layout, then writes the item's carteira number and descricao into two text views.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.CarteiraClasse;

import java.util.List;

public class carteiraadapter extends ArrayAdapter<CarteiraClasse>  {

    /**
     * Layout resource id passed to the constructor; it is inflated whenever the list offers no row
     * view to reuse.
     */
    private int resourceLayout;
    private Context mContext;

    public carteiraadapter(Context context, int resource, List<CarteiraClasse> items) {

        super(context, resource, items);

        this.resourceLayout = resource;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {

        View v = conView;
        TextView b;

        // A non-null conView is a recycled row of the same layout, so only its texts are
        // overwritten.
        if (v == null) {

            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);

        }

        CarteiraClasse p = getItem(position);

        b = v.findViewById(R.id.tCarId);

        // Each lookup is null-checked, so a layout without this id just leaves that field out.
        if (b != null) {
            b.setText(String.valueOf(p.carteira));
        }

        b = v.findViewById(R.id.tCarDescricao);

        if (b != null) {
            b.setText(p.descricao);
        }

        return v;

    }

}
