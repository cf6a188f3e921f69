package com.valraria.esb.synch.routing;

/**
 * Specifies a Database, Company, or Division level
 */
public enum Level {
    /**
     * Database, Company and Division, from broadest to narrowest.
     */
    Database, Company, Division
}
