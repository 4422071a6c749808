package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.Button;

class ButtonLongClickListener implements View.OnLongClickListener {
    final Btn btn;
    private final Button button;

    ButtonLongClickListener(Btn btn, Button button) {
        this.btn = btn;
        this.button = button;
    }

    @Override
    public boolean onLongClick(View v) {
        // Mode 0 with a tertiaryLabel inserts and stops.
        if (btn.tertiaryLabel != null && btn.mode == 0) {
            for (InsertListener listener : btn.insertListeners)
                listener.onExpressionEvent(v.getId(), btn.tertiaryLabel, btn.topLabel);
            return true;
        }
        if (btn.shiftLabel != null)
            for (StringListener listener : btn.commandListeners) {
                // Mode 1, or no alphaLabel, sends shiftLabel with commandKey. Otherwise alphaLabel
                // goes with topLabel.
                if (btn.mode == 1 || btn.alphaLabel == null)
                    listener.onStringEvent(v.getId(), btn.shiftLabel, btn.commandKey);
                else
                    listener.onStringEvent(v.getId(), btn.alphaLabel, btn.topLabel);
            }
        else {
            if (!(button instanceof CursorBtn) && !(button instanceof ArrowBtn))
                for (ToggleListener listener : btn.clickListeners) {
                    // The down flag is the inverse of the click case: true unless in mode 1.
                    if (btn.mode == 1 || btn.topLabel == null)
                        listener.onToggle(v.getId(), btn.commandKey, btn.mode != 1);
                    else
                        listener.onToggle(v.getId(), btn.topLabel, btn.mode != 1);
                }
        }
        // Always consumes the event, so no click follows a long press.
        return true;
    }
}
