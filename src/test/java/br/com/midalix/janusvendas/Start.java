/*
 * Runs MainActivity under Robolectric with native graphics, so its window can be drawn into a
 * bitmap and saved as a PNG. The test then walks the view tree and prints the text of every
 * visible text view. Finally, it prints the class name of any screen MainActivity started on its
 * own while opening.
 */
package br.com.midalix.janusvendas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs MainActivity under Robolectric, writes a screenshot of its screen to
 * target/start.png and prints the texts the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void iniciar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view covers the whole window, title and content included, and is already laid
        // out after setup, so its width and height are known.
        View tela = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // The file is closed by try-with-resources; the target directory must already exist, or
        // opening the stream fails.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/start.png");
        imprimir(tela);
        // Only set when MainActivity started another screen while it was being created; otherwise
        // null and nothing is printed.
        Intent proxima = Shadows.shadowOf(main).getNextStartedActivity();
        if (proxima != null) System.out.println("Opens next: " + proxima.getComponent().getShortClassName());
    }

    private static void imprimir(View v) {
        // An invisible view is skipped along with its whole subtree, because the return comes
        // before the recursion.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their text is printed too, tagged with
        // their own class name.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
        }
    }
}
