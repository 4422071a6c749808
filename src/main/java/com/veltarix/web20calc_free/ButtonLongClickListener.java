/*
 * Long-press handler that mirrors the click handler with the second-slot values. It sends an
 * insertion, command or toggle to Btn's listener lists according to mode. Both exits return true,
 * so the long press is consumed.
 */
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
        // Mode 0 with a secondInsertion inserts and stops.
        if (btn.secondInsertion != null && btn.mode == 0) {
            for (InsertListener listener : btn.insertListeners)
                listener.onExpressionEvent(v.getId(), btn.secondInsertion, btn.secondSyntaxHint);
            return true;
        }
        // Any command present goes to the command listeners, even in mode 1. Only a button without
        // a command reaches the toggles.
        if (btn.command != null)
            for (StringListener listener : btn.commandListeners) {
                // Mode 1, or no secondCommand, sends command with syntaxHint. Otherwise secondCommand
                // goes with secondSyntaxHint.
                if (btn.mode == 1 || btn.secondCommand == null)
                    listener.onStringEvent(v.getId(), btn.command, btn.syntaxHint);
                else
                    listener.onStringEvent(v.getId(), btn.secondCommand, btn.secondSyntaxHint);
            }
        else {
            if (!(button instanceof CursorBtn) && !(button instanceof ArrowBtn))
                for (ToggleListener listener : btn.clickListeners) {
                    // The flag is the reverse of the click handler's and is true outside mode 1.
                    // Mode 0 uses secondSyntaxHint when it is set.
                    if (btn.mode == 1 || btn.secondSyntaxHint == null)
                        listener.onToggle(v.getId(), btn.syntaxHint, btn.mode != 1);
                    else
                        listener.onToggle(v.getId(), btn.secondSyntaxHint, btn.mode != 1);
                }
        }
        return true;
    }
}
