/*
 * Declares two control-number kinds, SCANCT and SCANIM, with no behavior.
 */
package com.valraria.corp;

public enum ControlNumberType {
    SCANCT, SCANIM
}
