/*
 * Lists sales (VendaListaClasse) in rows from the layout resource given at construction, showing
 * code, date, client name and total. The code text turns red for troca sales and otherwise copies
 * the colours of the date text in the same row. All binding sits in one try block. Any failure,
 * including a layout without tVenData when the code is not red, is reported through pub.Aviso, and
 * the row comes back as null.
 */
package br.com.midalix.janusvendas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midalix.janusvendas.Funcoes;
import br.com.midalix.janusvendas.R;
import br.com.midalix.janusvendas.classes.VendaListaClasse;
import br.com.midalix.janusvendas.pub;

import java.util.List;

public class vendaadapter extends ArrayAdapter<VendaListaClasse> {
    private int resourceLayout;
    private Context mContext;

    public vendaadapter(Context context, int resource, List<VendaListaClasse> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(mContext);
                v = vi.inflate(resourceLayout, null);
            }

            // minha classe

            VendaListaClasse p = getItem(position);

            // status

            TextView tt1 = (TextView) v.findViewById(R.id.tVenCodigo);

            if (tt1 != null) {
                tt1.setText(String.valueOf(p.idvenda));

                // Only troca sales get a red code; a recycled row takes back the colour of the
                // row's other texts.
                if (p.troca) {
                    tt1.setTextColor(Color.RED);
                } else {
                    tt1.setTextColor(((TextView) v.findViewById(R.id.tVenData)).getTextColors());
                }
            }

            // data

            tt1 = (TextView) v.findViewById(R.id.tVenData);

            if (tt1 != null) {
                // The stored date is parsed with Funcoes.TextoData and formatted back with
                // Funcoes.FormataData, both using the day/month/year pattern, so the shown text is
                // what FormataData produces rather than the raw string.
                tt1.setText(Funcoes.FormataData(Funcoes.TextoData(p.data, "dd/MM/yyyy"), "dd/MM/yyyy"));
            }

            // cliente

            tt1 = (TextView) v.findViewById(R.id.tVenCliente);

            if (tt1 != null) {
                tt1.setText(p.nome);
            }

            // vlr

            tt1 = (TextView) v.findViewById(R.id.tVenValor);

            if (tt1 != null) {
                // The total is given the "Valor R$ " prefix and the two-decimal pattern.
                tt1.setText("Valor R$ " + Funcoes.Formata(p.vlrtotal, "0.00"));
            }

            return v;

        } catch (Exception ex) {
            // The message joins a fixed prefix with ex.getMessage(). When an exception carries no
            // message, that part shows as the word null.
            pub.Aviso(mContext, "Erro no adapter: " + ex.getMessage());
            return null;
        }
    }
}
