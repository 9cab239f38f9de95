/*
 * Always throws IllegalArgumentException, with the template formatted by String.format using args.
 */
package app.net.helper;

public class Preconditions {

    public static void formatAndThrow(String template, Object... args) {
        throw new IllegalArgumentException(String.format(template, args));
    }
}
