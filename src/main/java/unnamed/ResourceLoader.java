package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    // The image, or null where the resource is absent.
    public static Image loadImage(String path) {
        try {
            // Image.createImage throws on an absent resource; that becomes null.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static InputStream openStream(String path) {
        // getResourceAsStream gives null when the resource is absent.
        return ResourceLoader.class.getResourceAsStream(path);
    }

    // The first int of the resource, -1 where it is absent.
    public static int readInt(String path) {
        try {
            // An absent resource gives a null stream; the failure is caught and gives -1, the same
            // as a stored -1.
            DataInputStream in = new DataInputStream(openStream(path));
            int value = in.readInt();
            in.close();
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    // The whole stream as UTF-8 text, null where it is absent.
    public static String readText(InputStream in) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            // Bytes are decoded all at once, so multi-byte UTF-8 sequences are never cut.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
