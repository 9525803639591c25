/*
 * Runs SQL typed by the user against the app's database and shows query results one row at a time.
 * Text containing SELECT anywhere, in any case, goes through rawQuery. Anything else goes through
 * execSQL. The result cursor is kept in lido, and Proximo and Anterior step it, each rebuilding
 * the list as one "column: value" line per column. The cursor and the helper are closed in
 * onDestroy.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.adapters.sqladapter;

import java.util.ArrayList;

public class ASQL  extends AppCompatActivity {

    private EditText esql;
    private Button bsql;
    private Button bprev;
    private Button bnext;

    private ListView lsql;
    private TextView tvoltar;

    private ArrayList<String> lista;
    private Cursor lido;
    private MeuBD acesso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lsql);
        setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // One helper, and so one open database, serves the screen until it closes.
        acesso = new MeuBD(this);

        esql = findViewById(R.id.eSQL);

        bsql = findViewById(R.id.bSQLExec);
        bsql.setOnClickListener(v -> Executar());

        bprev = findViewById(R.id.bSQLPrev);
        bprev.setOnClickListener(v -> Anterior());

        bnext = findViewById(R.id.bSQLNext);
        bnext.setOnClickListener(v -> Proximo());

        lsql = findViewById(R.id.lSQLLista);

        tvoltar = findViewById(R.id.tSqlVoltar);
        tvoltar.setOnClickListener(v -> finish());
    }

    private void Executar() {
        try {
            if (esql.getText().toString().isEmpty()) {
                return;
            }
            // The match is on the whole text, so an INSERT INTO t SELECT statement also takes the
            // query path.
            if (esql.getText().toString().toUpperCase().contains("SELECT")) {
                Selecionar();
                return;
            }
            SQLiteDatabase db = acesso.getWritableDatabase();
            db.execSQL(esql.getText().toString());
            // Cleared only after execSQL succeeds. On an error the text stays in place for
            // editing.
            esql.setText("");
        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    private void Selecionar() {
        try {
            SQLiteDatabase db = acesso.getWritableDatabase();
            // Replaces the held cursor, closed then, with the new result and shows its first row
            // right away.
            Cursor anterior = lido;
            lido = db.rawQuery(esql.getText().toString(), null);
            if (anterior != null) anterior.close();
            // Moves the new cursor from before-first onto row one. With an empty result,
            // moveToNext is false and the previous row stays shown.
            Proximo();
        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    private void MontarLista() {
        try {
            sqladapter adapter = new sqladapter(this, R.layout.lsqlrow, lista);
            lsql.setAdapter(adapter);
        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    private void Proximo() {
        try {
            // Before any query lido is null. The resulting exception is caught below and its
            // message shown.
            if (lido.moveToNext()) {
                lista = new ArrayList<>();
                for (int n=0; n<lido.getColumnCount(); n++) {
                    // For example, a column idvenda holding 5 becomes the line "idvenda: 5".
                    lista.add(lido.getColumnName(n) + ": " + lido.getString(n));
                }
                MontarLista();
            }
        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    private void Anterior() {
        try {
            // From the first row this moves to before-first and returns false, leaving the display
            // unchanged.
            if (lido.moveToPrevious()) {
                lista = new ArrayList<>();
                for (int n=0; n<lido.getColumnCount(); n++) {
                    lista.add(lido.getColumnName(n) + ": " + lido.getString(n));
                }
                MontarLista();
            }
        } catch (Exception ex) {
            pub.Aviso(this, ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lido != null) lido.close();
        acesso.close();
    }

}
