/*
 * STAND-IN for the image host (http://img.example/): every path answers a generated PNG, one
 * solid colour derived from the path (snapshots 120x200, anything else 48x48). Not the real server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ImageStub implements StubServer.Site {

    /** The path of every image asked for, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        paths.add(path);
        StubServer.send(exchange, 200, "image/png", png(path));
    }

    /** The PNG served for a path. */
    public static byte[] png(String path) throws IOException {
        boolean snapshot = path.startsWith("snapshot/");
        BufferedImage image = new BufferedImage(snapshot ? 120 : 48, snapshot ? 200 : 48, BufferedImage.TYPE_INT_RGB);
        int colour = color(path);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The RGB colour of a path's image. */
    public static int color(String path) {
        return (path.hashCode() * 0x9E3779B1) & 0xFFFFFF;
    }
}
