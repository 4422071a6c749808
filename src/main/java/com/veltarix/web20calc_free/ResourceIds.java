/*
 * Attribute id arrays for the button and scroll view styles, each followed by int constants that
 * give positions within it.
 */
package com.veltarix.web20calc_free;

public final class ResourceIds {
    /**
     * Ten ids. The ten btn constants below take every value from 0 to 9 once, so each names one
     * entry; for example, btn_cmd = 6 picks the seventh.
     */
    public static final int[] com_veltarix_web20calc_free_btn = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009
    };
    public static final int com_veltarix_web20calc_free_btn_cmd = 6;
    public static final int com_veltarix_web20calc_free_btn_cmd2 = 7;
    public static final int com_veltarix_web20calc_free_btn_desc = 5;
    public static final int com_veltarix_web20calc_free_btn_desc2 = 4;
    public static final int com_veltarix_web20calc_free_btn_hide2 = 8;
    public static final int com_veltarix_web20calc_free_btn_ins = 2;
    public static final int com_veltarix_web20calc_free_btn_ins2 = 3;
    public static final int com_veltarix_web20calc_free_btn_text2 = 0;
    public static final int com_veltarix_web20calc_free_btn_text2_top = 1;
    public static final int com_veltarix_web20calc_free_btn_type = 9;
    /**
     * Three ids, indexed 0 to 2 by the cols, rows and showrows constants.
     */
    public static final int[] com_veltarix_web20calc_free_scrollview = {
        0x7f01000a, 0x7f01000b, 0x7f01000c
    };
    public static final int com_veltarix_web20calc_free_scrollview_cols = 0;
    public static final int com_veltarix_web20calc_free_scrollview_rows = 1;
    public static final int com_veltarix_web20calc_free_scrollview_showrows = 2;
}
