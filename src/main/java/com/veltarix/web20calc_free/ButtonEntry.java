package com.veltarix.web20calc_free;

class ButtonEntry {
    String text;
    int selectionLength;
    int cursor;

    /**
     * Takes cursor before selectionLength, the reverse of the field order.
     */
    public ButtonEntry(String text, int cursor, int selectionLength) {
        this.text = text;
        this.selectionLength = selectionLength;
        this.cursor = cursor;
    }
}
