/*
 * A checked exception that only wraps another exception as its cause.
 */
package im.getsocial.sdk.core.resource;

public class ParsingException extends Exception {
    public ParsingException(Exception cause) {
        super(cause);
    }
}
