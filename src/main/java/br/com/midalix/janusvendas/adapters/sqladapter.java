/*
 * Shows a list of plain strings, one per row, in the tSQLRow text of the layout resource given at
 * construction. A recycled row is reused, and only its text is replaced.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.pub;

import java.util.List;

public class sqladapter extends ArrayAdapter<String> {
    private int resourceLayout;
    private Context mContext;

    public sqladapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is reported to the user through pub.Aviso along with its
        // message, and null is returned in place of the row.
        try {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(mContext);
                v = vi.inflate(resourceLayout, null);
            }

            // minha classe

            String p = getItem(position);

            TextView tt1 = (TextView) v.findViewById(R.id.tSQLRow);

            if (tt1 != null) {
                tt1.setText(p);
            }

            return v;

        } catch (Exception ex) {
            pub.Aviso(mContext, "Erro no adapter: " + ex.getMessage());
            return null;
        }
    }
}
