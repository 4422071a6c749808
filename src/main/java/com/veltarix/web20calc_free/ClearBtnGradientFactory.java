/*
 * Shader factory that gives ClearBtn a vertical linear gradient from the top edge to the button's
 * current height, repeated beyond it.
 */
package com.veltarix.web20calc_free;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.Button;

class ClearBtnGradientFactory extends android.graphics.drawable.ShapeDrawable.ShaderFactory {
    final ClearBtn clearBtn;
    private final Button button;

    ClearBtnGradientFactory(ClearBtn clearBtn, Button button) {
        this.clearBtn = clearBtn;
        this.button = button;
    }

    @Override
    public Shader resize(int width, int height) {
        final int[] colors = new int[2];
        return new LinearGradient(0, 0, 0, button.getHeight(), colors, new float[]{0, 1}, Shader.TileMode.REPEAT);
    }
}
