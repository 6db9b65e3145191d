/*
 * STAND-IN for the androidmads QRGenerator library (artifact androidmads.library.qrgenearator:
 * QRGenearator, no longer published on a reachable repository). Only what the app uses.
 */
package androidmads.library.qrgenearator;

/** The content types the encoder accepts; the app encodes plain text. */
public final class QRGContents {

    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
