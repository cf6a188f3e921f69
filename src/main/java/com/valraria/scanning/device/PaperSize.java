/*
 * Enumerates two paper sizes, Letter and Legal.
 */
package com.valraria.scanning.device;

public enum PaperSize {
    Letter, Legal
}
