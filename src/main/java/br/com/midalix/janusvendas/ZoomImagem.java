/*
 * Image view that always reports it can scroll in both directions, so a parent that checks
 * canScrollHorizontally or canScrollVertically before taking over a drag sees true; performClick
 * only delegates to the base class.
 */
package br.com.midalix.janusvendas;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImagem extends AppCompatImageView {
    public ZoomImagem(Context context) {
        super(context);
    }

    public ZoomImagem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImagem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }
}
