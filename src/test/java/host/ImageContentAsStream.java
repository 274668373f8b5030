package host;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Host shim, not app code. On Android `URLConnection.getContent()` returns the response stream for an image (the app
 * casts it to InputStream for BitmapFactory: SplashActivity's service images, Frg_ShowNotifi); the JVM's java.desktop
 * handlers turn image/* into an AWT ImageProducer instead. Installed by TestSupport.startServer(), image/* answers come
 * back as the stream, as on the device.
 */
public class ImageContentAsStream implements ContentHandlerFactory {
    private static final String INSTALLED = "host.ImageContentAsStream.installed";

    /** The JVM takes one factory, and Robolectric may load this class in more than one loader: a JVM-wide mark. */
    public static synchronized void install() {
        if (System.getProperty(INSTALLED) == null) {
            System.setProperty(INSTALLED, "true");
            URLConnection.setContentHandlerFactory(new ImageContentAsStream());
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        if (!mimetype.startsWith("image/")) {
            return null;
        }
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection urlc) throws IOException {
                return urlc.getInputStream();
            }
        };
    }
}
