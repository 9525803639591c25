/*
 * Captures a signature in landscape, turns the drawn bitmap into Base64 text, and saves it as an
 * AssinaturaClasse record tied to the current order pub.pedido. On success it clears the pad and
 * closes. If encoding gives empty text or incluir returns false, it shows pub.gerro and stays
 * open.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.AssinaturaClasse;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class AAssinar extends AppCompatActivity {
    private SignaturePad assinatura;
    private Button bgravar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lassinar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        bgravar = (Button) findViewById(R.id.bAssGravar);
        bgravar.setOnClickListener(v -> {
            // assinatura is assigned further down in onCreate, but this only runs on a click,
            // after onCreate has finished.
            String al = Funcoes.BitmapToBase64(assinatura.getSignatureBitmap());
            // Empty Base64 text counts as a failure, and the message shown is whatever pub.gerro
            // holds at that moment.
            if (al.isEmpty()) {
                pub.Aviso(this, pub.gerro);
                return;
            } else {
                AssinaturaClasse assinaturaClasse = new AssinaturaClasse();
                assinaturaClasse.idvenda = pub.pedido;
                assinaturaClasse.assinatura = al;
                if (!assinaturaClasse.incluir(this)) {
                    pub.Aviso(this, pub.gerro);
                    return;
                }
                assinatura.clear();
                AAssinar.this.finish();
            }

        });

        assinatura = (SignaturePad) findViewById(R.id.assinatura);


    }
}
