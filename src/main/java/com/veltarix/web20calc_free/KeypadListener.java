/*
 * Maps each keypad button to an edit on the main activity, with a long press often giving the
 * button a second action. Most keys forward to insert, operator or function helpers; the cursor,
 * hex, binary and 2nd keys also move the cursor or change button modes. Button ids not listed are
 * ignored.
 */
package com.veltarix.web20calc_free;

class KeypadListener implements ToggleListener {
    final MainActivity activity;

    KeypadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(int viewId, String hint, boolean isLongPress) {
        switch (viewId) {
            case R.id.ButtonVar:
                if (isLongPress) {
                    activity.showVariablesDialog();
                } else
                    activity.insertAtCursor("x");
                break;
            case R.id.ButtonPi:
                if (isLongPress) {
                    activity.showConstantsDialog();
                } else
                    activity.insertAtCursor("pi");
                break;


            case R.id.ButtonCalc:
                if (isLongPress)
                    activity.insertAtCursor("=");
                else
                    activity.evaluate();
                break;

            case R.id.ButtonAns:
                if (isLongPress) {
                    activity.showHistoryDialog();
                } else {
                    // Nothing is inserted while lastAnswer is null.
                    if (activity.lastAnswer != null)
                        activity.insertAtCursor(activity.lastAnswer);
                }
                break;
            case R.id.ButtonPlus:
                activity.insertOperator("+");
                break;

            case R.id.ButtonMinus:
                activity.insertOperator("-");
                break;

            case R.id.ButtonDiv:
                if (isLongPress)
                    activity.insertText(" mod ", hint);
                else
                    activity.insertOperator("/");
                break;

            case R.id.ButtonMult:
                if (isLongPress)
                    activity.insertText(" # ", hint);
                else
                    activity.insertOperator("*");
                break;

            case R.id.ButtonParanL:
                if (isLongPress) {
                    activity.insertOpenBracket();
                } else
                    activity.insertOpenParen();
                break;

            // PowXY and SqrtY swap their short and long actions, so either key offers both power
            // and root.
            case R.id.ButtonPowXY:
                if (isLongPress)
                    activity.applyFunction("sqrty", hint);
                else
                    activity.insertOperator("^");
                break;

            case R.id.ButtonSqrtY:
                if (isLongPress)
                    activity.insertOperator("^");
                else
                    activity.applyFunction("sqrty", hint);
                break;
            case R.id.ButtonParanR:
                if (isLongPress) {
                    activity.insertCloseBracket();
                } else
                    activity.insertCloseParen();
                break;
            case R.id.ButtonColon:
                activity.insertAtCursor(", ");
                break;

            case R.id.ButtonClear:
                activity.clearInput();
                break;

            case R.id.ButtonSign:
                activity.toggleSign();
                break;

            case R.id.ButtonBack:
                activity.backspace();
                break;

            // One key moves the cursor both ways: a short press steps left and stops at 0, a long
            // press steps right and stops at the input length; e.g. with "123" and the cursor at
            // 3, a long press leaves it at 3.
            case R.id.ButtonLeft: {
                activity.undoStack.clear();
                if (!isLongPress) {
                    int pos = activity.getCursorStart() - 1;
                    pos = pos >= 0 ? pos : 0;
                    activity.setCursor(pos);
                } else {
                    int pos = activity.getCursorStart() + 1;
                    int len = activity.getInput().length();
                    pos = pos <= len ? pos : len;
                    activity.setCursor(pos);
                }
                break;
            }

            // When this button's mode is 0, inserts 0x unless the input already ends with it, then
            // puts the hex digits, this key and the dot key into mode 1; otherwise it only returns
            // them to mode 0.
            case R.id.Button0X: {
                Btn btn = (Btn) activity.findViewById(viewId);
                if (btn.mode == 0) {
                    activity.updateButtonStates();
                    if (!activity.getInput().endsWith("0x")) {
                        // Only text left of the cursor is tested: with "12" before the cursor,
                        // insertOperator("+") runs before "0x" is inserted.
                        String LHS = activity.getInput().substring(0, activity.getCursorStart());
                        // A hex digit left of the cursor goes through insertOperator("+") first,
                        // keeping it apart from the new literal.
                        if (LHS.matches("^.*[0123456789abcdefABCDEF]$")) {
                            activity.insertOperator("+");
                        }
                        activity.insertAtCursor("0x");
                    }
                }
                // Toggles the listed buttons: mode 0 becomes 1 and any other mode becomes 0.
                activity.setModeForButtons(btn.mode == 0 ? 1 : 0,
                        new int[]{R.id.ButtonHexA, R.id.ButtonHexB, R.id.ButtonHexC, R.id.ButtonHexD,
                        R.id.ButtonHexE, R.id.ButtonHexF, R.id.Button0X, R.id.ButtonDot});
                break;
            }
            // Binary counterpart of the 0x case; digits 2 to 9, this key and the dot key are
            // switched, and the same hex-digit test decides whether a plus comes first.
            case R.id.Button0b: {
                Btn btn = (Btn) activity.findViewById(viewId);
                if (btn.mode == 0) {
                    activity.updateButtonStates();
                    if (!activity.getInput().endsWith("0b")) {
                        String LHS = activity.getInput().substring(0, activity.getCursorStart());
                        if (LHS.matches("^.*[0123456789abcdefABCDEF]$")) {
                            activity.insertOperator("+");
                        }
                        activity.insertAtCursor("0b");
                    }
                }
                // Same toggle as the 0x case, written with the condition reversed.
                activity.setModeForButtons(btn.mode != 0 ? 0 : 1,
                        new int[]{R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6,
                        R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button0b, R.id.ButtonDot});
                break;
            }

            // Cycles buttonMode between 0 and 1, e.g. 1 becomes (1+1)%2 = 0, then applies it to
            // the buttons.
            case R.id.Button2nd:
                activity.buttonMode = (activity.buttonMode + 1) % 2;
                activity.setButtonsMode();
                break;
        }
    }
}
