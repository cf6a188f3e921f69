/*
 * Declares an empty public class with no fields or methods.
 */
package playground;

public class MemoryCounter {
}
