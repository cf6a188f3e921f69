package playground;

/**
 * Declares an entry point whose main method does nothing.
 */
public class RunAsClient {
    public static void main(String[] args) {
    }
}
