/*
 * Lists the feed modes, each fixing how many blank pages trigger a new patient file: two for
 * Duplex, one for Flatbed and Simplex.
 */
package com.valraria.scanning.device;

public enum Feeder {
    Flatbed(1),
    Simplex(1),
    Duplex(2);

    private int _blankPagesRequiredToTriggerNewPatientFile;

    Feeder(int blankPagesRequiredToTriggerNewPatientFile) {
        _blankPagesRequiredToTriggerNewPatientFile = blankPagesRequiredToTriggerNewPatientFile;
    }

    public int getBlankPagesRequiredToTriggerNewPatientFile() {
        return _blankPagesRequiredToTriggerNewPatientFile;
    }
}
