/*
 * Lists UAltRow entries, writing each one's unidade and origem into the tRUAUnidade and tRUAOrigem
 * texts of the layout resource given at construction. Recycled rows are reused, and both texts are
 * overwritten on every bind.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.UAltRow;

import java.util.List;

public class ualtadapter extends ArrayAdapter<UAltRow> {
    private int resourceLayout;
    private Context mContext;

    public ualtadapter(Context context, int resource, List<UAltRow> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflating happens only when no recycled view is offered, so a reused row keeps its old
        // texts until the lines below overwrite them.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        // minha classe

        UAltRow p = getItem(position);

        // unidade

        TextView tt1 = (TextView) v.findViewById(R.id.tRUAUnidade);

        // If the layout lacks either id, that text is skipped and the row is still returned.
        if (tt1 != null) {
            tt1.setText(String.valueOf(p.unidade));
        }

        // origem

        tt1 = (TextView) v.findViewById(R.id.tRUAOrigem);

        if (tt1 != null) {
            tt1.setText(p.origem);
        }

        return v;
    }
}
