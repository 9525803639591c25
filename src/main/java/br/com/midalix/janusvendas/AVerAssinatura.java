/*
 * Shows, in landscape, the stored signature of the sale whose id is in pub.pedido.
 * AssinaturaClasse.ler loads it and Funcoes.Base64ToBitmap turns its Base64 text into the
 * displayed image. When ler returns false the image stays empty, and OK closes the screen.
 */
package br.com.midalix.janusvendas;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.janusvendas.classes.AssinaturaClasse;

public class AVerAssinatura extends AppCompatActivity {

    private Button bok;
    private ImageView assinatura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lverassinatura);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        bok = findViewById(R.id.bVASOK);
        bok.setOnClickListener(v -> finish());

        assinatura = findViewById(R.id.iVASAssinatura);

        AssinaturaClasse a = new AssinaturaClasse();
        if( a.ler( this, pub.pedido))
        {
            Bitmap bitmap = Funcoes.Base64ToBitmap( a.assinatura);
            assinatura.setImageBitmap( bitmap);
        }
    }

}
