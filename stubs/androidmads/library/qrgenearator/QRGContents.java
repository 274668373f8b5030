// Stand-in for QRGenerator's QRGContents (com.github.androidmads:QRGenerator, on no reachable registry): the content
// type the app uses.
package androidmads.library.qrgenearator;

public final class QRGContents {
    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
