package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view laid over the camera preview.
 */
public class GraphicOverlay extends View {

    /**
     * Draws nothing of its own; only the standard View behaviour applies.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
