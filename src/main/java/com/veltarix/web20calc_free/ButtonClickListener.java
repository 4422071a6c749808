/*
 * Click handler for a calculator button. It sends the button's insertion, command or toggle to the
 * listener lists held on Btn, chosen by the button's mode field.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.Button;

class ButtonClickListener implements View.OnClickListener {
    final Btn btn;
    private final Button button;

    ButtonClickListener(Btn btn, Button button) {
        this.btn = btn;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // In mode 1, secondInsertion inserts win over secondCommand calls. There is no return, so
        // the toggle listeners below also fire.
        if (btn.secondInsertion != null && btn.mode == 1)
            for (InsertListener listener : btn.insertListeners)
                listener.onExpressionEvent(v.getId(), btn.secondInsertion, btn.secondSyntaxHint);
        else if (btn.mode == 1 && btn.secondCommand != null)
            for (StringListener listener : btn.commandListeners)
                listener.onStringEvent(v.getId(), btn.secondCommand, btn.secondSyntaxHint);

        // A mode 0 command stops here, with no insert or toggle.
        if (btn.command != null && btn.mode == 0) {
            for (StringListener listener : btn.commandListeners)
                listener.onStringEvent(v.getId(), btn.command, btn.syntaxHint);
            return;
        }
        // Reached in mode 1, or in mode 0 without a command. Mode 0 with an insertion inserts, and
        // every other case falls to the toggle.
        if (btn.insertion != null && btn.mode == 0)
            for (InsertListener listener : btn.insertListeners)
                listener.onExpressionEvent(v.getId(), btn.insertion, btn.syntaxHint);
        else {
            // CursorBtn and ArrowBtn get no toggle here, because ArrowBtn sends its own from
            // onTouch. The flag is true in mode 1, so mode 1 with a secondInsertion inserts and
            // then toggles with true.
            if (!(button instanceof CursorBtn) && !(button instanceof ArrowBtn))
                for (ToggleListener listener : btn.clickListeners)
                    listener.onToggle(v.getId(), btn.syntaxHint, btn.mode == 1);
        }
    }
}
