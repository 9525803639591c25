/*
 * Draws text, rectangles and Base64-encoded images onto an Android Canvas, for output that is laid
 * out with fixed positions. The text methods Esquerda, Centro and Direita each rebuild the shared
 * Paint through SetarTinta, cut a line that is too wide down to the words that fit, and draw it on
 * one line. Justificar measures a line and either hands it to one of those three or wraps it into
 * several lines, returning the vertical position for the next line. Every method clears cerro on
 * entry and stores the exception message there instead of throwing, so callers check cerro after a
 * call.
 */
package br.com.midalix.janusvendas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Base64;

public final class CDesenho
{
    /**
     * Holds the message of the last exception caught by any method here, or an empty string.
     * Nested calls overwrite it, so after Justificar it reflects the last inner call.
     */
    public static String cerro = "";
    /**
     * Shared Paint that SetarTinta and SetarTintaDesenho replace with a new instance. Each public
     * drawing method resets it before measuring, so its earlier settings never carry over.
     */
    public static Paint tinta;

    /**
     * Black filled text at the given size; bold only when tipo trims to "B", normal otherwise.
     * tipo must not be null.
     */
    public static void SetarTinta (float Tamanho, String tipo)
    {
        tinta = new Paint();
        tinta.setColor(Color.BLACK);
        tinta.setTextSize(Tamanho);
        tinta.setStyle(Paint.Style.FILL);
        if (tipo.trim().equals("B")) tinta.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        else tinta.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    /**
     * Black stroke paint with no text size set, so rectangles are drawn as outlines; it is also
     * the paint passed with bitmaps.
     */
    public static void SetarTintaDesenho ()
    {
        tinta = new Paint();
        tinta.setColor(Color.BLACK);
        tinta.setStyle(Paint.Style.STROKE);
        tinta.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    /**
     * Pixel width of Linha in the given paint, or 0 with cerro set on failure.
     */
    private static float Largura (String Linha, Paint tinta)
    {
        try
        {
            cerro = "";
            return tinta.measureText(Linha);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
            return 0;
        }
    }

    /**
     * Returns Linha unchanged when it fits, otherwise the longest run of leading space-separated
     * words that fits. The result keeps a trailing space, and it is empty when even the first word
     * is too wide.
     */
    private static String Cortar (String Linha, float largura, Paint tinta)
    {
        String novalinha = "";
        try
        {
            cerro = "";
            if (Largura(Linha, tinta) <= largura) return Linha;
            String[] palavras = Linha.split(" ");
            String Trecho = "";
            for(int i=0; i<palavras.length; i++)
            {
                // The trailing space is counted in the width. For example, with a limit of 100, if
                // "ab " measures 40 and "ab cd " measures 110, the result is "ab ".
                Trecho = Trecho + palavras[i] + " ";
                float largtr = Largura(Trecho, tinta);
                // devolve as palavras que ainda cabiam antes de exceder a largura
                if (largtr > largura) return novalinha;
                novalinha = Trecho;
            }
            return novalinha;
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
            return Linha;
        }
    }

    /**
     * Greedy word wrap that returns one entry per output line, each ending with a space. A line
     * that already fits comes back as a single entry.
     */
    private static ArrayList<String> MontarJustificado (String Linha, float largura, Paint tinta)
    {
        ArrayList<String> LinhasFiltradas = new ArrayList<String>();
        try
        {
            cerro = "";
            if (Largura(Linha, tinta) <= largura)
            {
                LinhasFiltradas.add(Linha);
                return LinhasFiltradas;
            }
            String novalinha = "";
            String[] palavras = Linha.split(" ");
            String Trecho = "";
            for(int i=0; i<palavras.length; i++)
            {
                Trecho = Trecho + palavras[i] + " ";
                if (Largura(Trecho, tinta) > largura)
                {
                    // When the very first word is wider than the limit, novalinha is still empty
                    // here, so an empty entry is added before that word starts its own line.
                    LinhasFiltradas.add(novalinha);
                    novalinha = palavras[i] + " ";
                    Trecho = novalinha;
                }
                else novalinha = Trecho;
            }
            // Adds the last partly filled line, which the loop never adds itself.
            LinhasFiltradas.add(novalinha);
            return LinhasFiltradas;
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
            LinhasFiltradas.add(Linha);
            return LinhasFiltradas;
        }
    }

    /**
     * y is passed to drawText as the horizontal coordinate and x as the vertical one. largurajust
     * is the width of the box the text is centred in.
     */
    public static void Centro (Canvas canvas, String linha, float y, float x, float Tamanho, String tipo, float largurajust)
    {
        try
        {
            cerro = "";
            SetarTinta(Tamanho, tipo);
            if (Largura(linha, tinta) > largurajust) linha = Cortar(linha, largurajust, tinta);
            float alargurl = Largura(linha, tinta);
            // The unused width is split evenly. For example, a box of 200 and text of 120 leave
            // 80, so the text starts 40 after y.
            float arest = largurajust - alargurl;
            float argmeio = arest / 2;
            Rect rect = new Rect();
            tinta.getTextBounds(linha, 0, linha.length(), rect);
            float alt = rect.height();
            // drawText positions text by its baseline, so adding the text-bounds height places the
            // glyphs roughly below x rather than above it.
            canvas.drawText(linha, y + argmeio, x + alt, tinta);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
        }
    }

    /**
     * Same layout rules as Centro, but all of the unused width goes before the text, so its right
     * edge meets y + largurajust.
     */
    public static void Direita (Canvas canvas, String linha, float y, float x, float Tamanho, String tipo, float largurajust)
    {
        try
        {
            cerro = "";
            SetarTinta(Tamanho, tipo);
            if (Largura(linha, tinta) > largurajust) linha = Cortar(linha, largurajust, tinta);
            float alargurl = Largura(linha, tinta);
            float arest = largurajust - alargurl;
            Rect rect = new Rect();
            tinta.getTextBounds(linha, 0, linha.length(), rect);
            float alt = rect.height();
            canvas.drawText(linha, y + arest, x + alt, tinta);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
        }
    }

    /**
     * Draws the text starting at y, after cutting it to the words that fit in largurajust.
     */
    public static void Esquerda (Canvas canvas, String linha, float y, float x, float Tamanho, String tipo, float largurajust)
    {
        try
        {
            cerro = "";
            SetarTinta(Tamanho, tipo);
            if (Largura(linha, tinta) > largurajust) linha = Cortar(linha, largurajust, tinta);
            float alargurl = Largura(linha, tinta);
            Rect rect = new Rect();
            tinta.getTextBounds(linha, 0, linha.length(), rect);
            float alt = rect.height();
            canvas.drawText(linha, y, x + alt, tinta);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
        }
    }

    /* Justificado: C = centro, D = direita, E = esquerda */
    public static float Justificar(Canvas canvas, String linha, float y, float x, float Tamanho, String tipo, float largurajust, String posicao)
    {
        // Returns the vertical position where the next line should go: the starting x plus the
        // height of each drawn line plus 1, and one extra 1 after wrapped text. Returns 0 on
        // failure.
        try
        {
            cerro = "";
            SetarTinta(Tamanho, tipo);
            Rect rect = new Rect();
            tinta.getTextBounds(linha, 0, linha.length(), rect);
            float alt = rect.height();
            float largl = Largura(linha, tinta);
            if (largl <= largurajust)
            {
                // Any posicao other than "C", "D" or "E" draws nothing, but the returned position
                // still advances.
                switch (posicao)
                {
                    case "C": Centro(canvas, linha, y, x, Tamanho, tipo, largurajust); break;
                    case "D": Direita(canvas, linha, y, x, Tamanho, tipo, largurajust); break;
                    case "E": Esquerda(canvas, linha, y, x, Tamanho, tipo, largurajust); break;
                }
                return x + alt + 1;
            }
            ArrayList<String> LinhasFiltradasAux = new ArrayList<String>();
            // The wrapped lines are measured with the paint set by SetarTinta above. Centro,
            // Direita and Esquerda rebuild it with the same size and style, so the widths agree.
            LinhasFiltradasAux = MontarJustificado(linha, largurajust, tinta);
            float alt1 = x;
            for (int i=0; i<LinhasFiltradasAux.size(); i++)
            {
                String lin = LinhasFiltradasAux.get(i);
                tinta.getTextBounds(lin, 0, lin.length(), rect);
                float alt2 = rect.height();
                switch (posicao)
                {
                    case "C": Centro(canvas, lin, y, alt1, Tamanho, tipo, largurajust); break;
                    case "D": Direita(canvas, lin, y, alt1, Tamanho, tipo, largurajust); break;
                    case "E": Esquerda(canvas, lin, y, alt1, Tamanho, tipo, largurajust); break;
                }
                // Each line advances by its own text-bounds height, so lines with taller glyphs
                // take more vertical space.
                alt1 = alt1 + alt2 + 1;
            }
            return alt1 + 1;
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
            return 0;
        }
    }

    /**
     * As in the text methods, y is the left edge, x the top edge, w the width and h the height.
     * Non-blank texto is drawn inside as a bold caption of size 7.
     */
    public static void Retangulo(Canvas canvas, float y, float x, float w, float h, String texto)
    {
        try
        {
            cerro = "";

            SetarTintaDesenho();

            float y2 = y + w;
            float x2 = x + h;
            canvas.drawRect(y, x, y2, x2, tinta);

            if (texto.trim().isEmpty()) return;
            // An inset of 1 on each side leaves w - 2 for the caption, which is cut to the words
            // that fit.
            Esquerda(canvas, texto, y + 1, x + 0.5F, 7, "B", w - 2);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
        }
    }

    /**
     * Here x is the horizontal position and y the vertical one. The data must be plain Base64
     * without line breaks, because java.util.Base64's basic decoder rejects any other characters.
     */
    public static void Base64Img(Canvas canvas, String Base64Data, float x, float y, float w, float h)
    {
        try
        {
            cerro = "";

            byte[] decodedString = Base64.getDecoder().decode(Base64Data);
            // BitmapFactory returns null for bytes it cannot decode. The next line then throws,
            // and the message ends up in cerro.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            Bitmap tentar;
            // Square images are scaled using h for both sides, so they stay square.
            if (decodedByte.getHeight() == decodedByte.getWidth()) tentar = Redimensionar(decodedByte, (int)h, (int)h);
            else tentar = Redimensionar(decodedByte, (int)w, (int)h);

            SetarTintaDesenho();

            canvas.drawBitmap(tentar, x, y, tinta);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
        }
    }

    /**
     * Scales while keeping the aspect ratio. Images that are wider than tall, or square, take
     * their width from largura; taller images take their height from altura. The other argument is
     * ignored.
     */
    public static Bitmap Redimensionar (Bitmap bitmap, int largura, int altura)
    {
        try
        {
            int largatu = bitmap.getWidth();
            int altatu = bitmap.getHeight();
            double xratio = (double)largatu;
            double yratio = (double)altatu;
            double PorcentagemAlterada;

            int aw;
            int ah;

            // For example, 200x100 with largura 50 gives a ratio of 0.5 and a result of 50x25;
            // 100x200 with altura 80 gives 40x80.
            if (largatu >= altatu)
            {
                PorcentagemAlterada = yratio / xratio;
                aw = largura;
                ah = (int)(aw * PorcentagemAlterada);
            }
            else
            {
                PorcentagemAlterada = xratio / yratio;
                ah = altura;
                aw = (int)(ah * PorcentagemAlterada);
            }

            return Bitmap.createScaledBitmap(bitmap, aw, ah, true);
        }
        catch (Exception ex)
        {
            cerro = ex.getMessage();
            // The null result makes a following drawBitmap call fail; Base64Img catches that and
            // records it in cerro.
            return null;
        }
    }
}
