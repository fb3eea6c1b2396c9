// Stand-in for TedPicker's Config: how many images ImagePickerActivity lets the user pick.
package com.gun0912.tedpicker;

/**
 * Holds only the selection bounds; TedPicker's Config also sets the picker's look.
 */
public class Config {

    private int selectionMin = 0;
    private int selectionLimit = Integer.MAX_VALUE;

    public int getSelectionMin() {
        return selectionMin;
    }

    public void setSelectionMin(int selectionMin) {
        this.selectionMin = selectionMin;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }
}
