/*
 * Fills both unit spinners with the units of the type picked from a list. The clicked position
 * selects one of ten string arrays, in the order area, bits, density, energy, force, inertia,
 * length, power, speed, time. Both spinners then offer the same list of units.
 */
package com.veltarix.web20calc_free;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

class UnitTypeListener implements AdapterView.OnItemClickListener {

    /**
     * Spinners refilled on each click at a known position.
     */
    private final Spinner firstSpinner;
    private final Spinner secondSpinner;
    private final Resources resources;
    final MainActivity activity;


    UnitTypeListener(MainActivity activity, Resources resources, Spinner spinner1, Spinner spinner2) {
        this.activity = activity;
        this.resources = resources;
        this.firstSpinner = spinner1;
        this.secondSpinner = spinner2;
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        // units stays null for positions outside 0 to 9, and such clicks leave both spinners
        // unchanged; e.g. position 6 loads the length units.
        String[] units = null;
        switch (position) {
            case 0:
                units = resources.getStringArray(R.array.unittype_area);
                break;
            case 1:
                units = resources.getStringArray(R.array.unittype_bits);
                break;
            case 2:
                units = resources.getStringArray(R.array.unittype_density);
                break;
            case 3:
                units = resources.getStringArray(R.array.unittype_energy);
                break;
            case 4:
                units = resources.getStringArray(R.array.unittype_force);
                break;
            case 5:
                units = resources.getStringArray(R.array.unittype_inertia);
                break;
            case 6:
                units = resources.getStringArray(R.array.unittype_length);
                break;
            case 7:
                units = resources.getStringArray(R.array.unittype_power);
                break;
            case 8:
                units = resources.getStringArray(R.array.unittype_speed);
                break;
            case 9:
                units = resources.getStringArray(R.array.unittype_time);
                break;
        }

        if (units != null) {
            // Each spinner gets its own adapter over the same array; the context comes from
            // inputField, which must already be set.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity.inputField.getContext(), R.layout.spinner_item, units);
            firstSpinner.setAdapter(dataAdapter);
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(activity.inputField.getContext(), R.layout.spinner_item, units);
            secondSpinner.setAdapter(dataAdapter2);
        }
    }
}
