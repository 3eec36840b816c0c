package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Superclass for views that supports theme color change/tint changes. (Base
 * color and accent color)
 */
public abstract class ThemedView extends View {

    /**
     * Color used as base color used within view.
     */
    private int baseColor = 0xFF2B2B2B;
    /**
     * Used as white, but changes when base color is bright to enhance dark
     * accents.
     */
    private int accentColor = Color.WHITE;
    /**
     * Used to adjust whether to darken or brighten the tint.
     */
    private boolean accentEnabled = false;

    /**
     * Instantiates a new ThemedView.
     *
     * @param context a Context.
     */
    public ThemedView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new ThemedView.
     *
     * @param context a Context.
     * @param attrs an AttributeSet.
     */
    public ThemedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new ThemedView.
     *
     * @param context a Context.
     * @param attrs an AttributeSet.
     * @param defStyleAttr the default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This style
     *        will be applied after the View's default style but before
     *        the given style.
     */
    public ThemedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tint the given paint.
     *
     * @param p       Will have its color set from {@link #baseColor} and {@link #accentColor}
     * @param alpha   Tinting alpha.
     * @param darken  flag to darken (instead of brighten)
     */
    public final void tint(@NonNull final Paint p, final float alpha, final boolean darken) {
        // Only the RGB channels are used, so the alpha byte of either color is ignored. Color.rgb
        // does not clamp, so alpha should keep every result within 0..255.
        int br = Color.red(baseColor);
        int bg = Color.green(baseColor);
        int bb = Color.blue(baseColor);

        int ar = Color.red(accentColor);
        int ag = Color.green(accentColor);
        int ab = Color.blue(accentColor);
        if (accentEnabled) {
            // Items are not white
            if (darken) {
                // Subtracts alpha times (base plus accent) from base and floors at 0. For example,
                // base 200, accent 4 and alpha 0.5 give 200 - 0.5 * 204 = 98.
                p.setColor(Color.rgb(Math.max((int) (br - alpha * (br + ar)), 0),
                        Math.max((int) (bg - alpha * (bg + ag)), 0), Math.max(
                        (int) (bb - alpha * (bb + ab)), 0)));
            } else {
                // Starts at the accent and adds alpha times (base plus accent), with no upper
                // clamp. For example, accent 4, base 100 and alpha 0.5 give 4 + 52 = 56.
                p.setColor(Color.rgb((int) (0 + ar + (br + ar) * alpha),
                        (int) (0 + ag + (bg + ag) * alpha),
                        (int) (0 + ab + (bb + ab) * alpha)));
            }
        } else {
            // Items are white
            if (darken) {
                // Moves linearly from base toward accent: alpha 0 gives base, alpha 1 gives
                // accent. For example, base 43, accent 255 and alpha 0.25 give 43 + 53 = 96.
                p.setColor(Color.rgb((int) (br + alpha * (ar - br)), 
                        (int) (bg + alpha * (ag - bg)), (int) (bb + alpha * (ab - bb))));
            } else {
                // Moves from accent toward base, the mirror of the darken case. Alpha 0 gives the
                // accent (white).
                p.setColor(Color.rgb((int) (ar - alpha * (ar - br)),
                        (int) (ag - alpha * (ag - bg)), (int) (ab - alpha * (ab - bb))));
            }
        }
    }

    /**
     * Set the window color and derive the base and accent colors from it.
     */
    public void setWindowColor(int color) {
        // A dark window gets a white accent and a brightened base. A light window gets a
        // near-black accent and a base reduced by 0x2C per channel. The new colors are used from
        // the next tint call; this does not redraw the view.
        if (ColorTheme.isDarkColor(color)) {
            accentEnabled = false;
            this.accentColor = Color.WHITE;
            baseColor = ColorTheme.brighten(color);
        } else {
            accentEnabled = true;
            this.accentColor = 0x040404;
            baseColor = ColorTheme.subtractColor(color, 0x2C2C2C);
        }
    }
    
    public abstract void setHeaderOffset(int offset, float offsetPx);
    
    public abstract void setOnHeaderClickListener(@Nullable HeaderClickListener listener);
    
    public abstract void setPageList(List pages);
    
    public abstract void clearItems();

}
