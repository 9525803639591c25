/*
 * Lists visits (Visita) in rows from the layout resource given at construction, showing the id,
 * the date and time, and the client's name. For the name it builds a ClienteClasse and calls ler
 * with the context and the visit's cliente on every bind, so each row shown triggers its own
 * client read.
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
import br.com.midalix.janusvendas.classes.ClienteClasse;
import br.com.midalix.janusvendas.classes.Visita;

import java.util.List;

public class visitaadapter extends ArrayAdapter<Visita> {
    private int resourceLayout;
    private Context mContext;

    public visitaadapter(Context context, int resource, List<Visita> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        // minha classe

        Visita p = getItem(position);

        // id

        TextView tt1 = (TextView) v.findViewById(R.id.tRVisId);

        if (tt1 != null) {
            // The id is shown after the word Visita, so id 7 reads "Visita 7".
            tt1.setText("Visita " + String.valueOf(p.id));
        }

        // datahora

        tt1 = (TextView) v.findViewById(R.id.tRVisData);

        if (tt1 != null) {
            tt1.setText(Funcoes.FormataData(p.datahora, "dd/MM/yyyy HH:mm"));
        }

        // cliente

        tt1 = (TextView) v.findViewById(R.id.tRVisCliente);

        if (tt1 != null) {
            // Clearing first matters for recycled rows. When the read leaves cli.cliente at zero
            // or below, the row would otherwise keep the previous visit's client name.
            tt1.setText("");

            ClienteClasse cli = new ClienteClasse();
            cli.ler(mContext, p.cliente);

            if (cli.cliente > 0) {
                tt1.setText(cli.nome);
            }
        }

        return v;
    }
}
