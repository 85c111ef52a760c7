package ms.imfusion.exception;

/**
 * A request the base layer refuses, such as a position outside a grid; the message says why.
 */
public class MSException extends Exception {

    public MSException(String message) {
        super(message);
    }
}
