package com.veltarix.web20calc_free;

class ButtonEntry {
    String label;
    int col;
    int row;

    /**
     * Takes row before col, the reverse of the field order.
     */
    public ButtonEntry(String label, int row, int col) {
        this.label = label;
        this.col = col;
        this.row = row;
    }
}
