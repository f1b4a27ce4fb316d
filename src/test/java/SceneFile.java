/*
 * Appends to a byte buffer the records that Player's constructor and read take, in the same order:
 * version and resources in the constructor, then objects depth first, each container's children
 * right after it through container(), head() and image(), and last the connections in player(). A
 * container's count must match the records that follow it, since Player reads just that many.
 */
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * Writes a scene file (format version 2) for a test and reads it into a Player.
 */
class SceneFile extends DataOutputStream {

    /** Resources as name, PNG bytes, name, PNG bytes ... */
    SceneFile(Object... resources) throws IOException {
        super(new ByteArrayOutputStream());
        // Format version, then resource count: pairs, so 4 arguments make 2 resources.
        writeShort(2);
        writeShort(resources.length / 2);
        for (int i = 0; i < resources.length; i += 2) {
            writeUTF((String) resources[i]);
            writeInt(((byte[]) resources[i + 1]).length);
            write((byte[]) resources[i + 1]);
        }
    }

    /** The fields every object has: ignoresMouse false; type 3 for a bob1. */
    SceneFile head(String cls, String name, boolean visible, int cursor, Rectangle bounds, int mask) throws IOException {
        writeUTF(cls);
        writeUTF(name);
        // Only "bob1" gets type 3, the type that makes Player.read take the container part.
        writeInt(cls.equals("bob1") ? 3 : 0);
        writeBoolean(visible);
        // ignoresMouse.
        writeBoolean(false);
        writeInt(cursor);
        writeBoolean(bounds != null);
        if (bounds != null) {
            writeInt(bounds.x);
            writeInt(bounds.y);
            writeInt(bounds.width);
            writeInt(bounds.height);
        }
        // Index of the mask container in depth-first order; -1 for none.
        writeShort(mask);
        return this;
    }

    /** A container whose count children follow. */
    SceneFile container(boolean visible, Rectangle bounds, int backgroundColor, int count) throws IOException {
        // The boolean is what the container's own read methods take here; background and child
        // count follow, as Player.read reads them.
        head("bob1", "", visible, 0, bounds, -1).writeBoolean(false);
        writeInt(backgroundColor);
        writeShort(count);
        return this;
    }

    SceneFile image(String image, Rectangle bounds, int mask, boolean tile, boolean maskAsPixels, String prop)
            throws IOException {
        // After the name of the image resource: tile, maskAsPixels, two fixed booleans and the
        // property name.
        head("bob15", "", true, 0, bounds, mask).writeUTF(image);
        writeBoolean(tile);
        writeBoolean(maskAsPixels);
        writeBoolean(false);
        writeBoolean(true);
        writeUTF(prop);
        return this;
    }

    SceneFile outports(String... names) throws IOException {
        // Count, then each name, for an object whose readOutports takes them.
        writeShort(names.length);
        for (String name : names) {
            writeUTF(name);
        }
        return this;
    }

    /** Connections as from, outport, to, inport, ... */
    Player player(int... connections) throws Exception {
        // Four shorts a connection, so 8 values make 2.
        writeShort(connections.length / 4);
        for (int c : connections) {
            writeShort(c);
        }
        // out is the ByteArrayOutputStream given to super.
        return new Player(new DataInputStream(new ByteArrayInputStream(((ByteArrayOutputStream) out).toByteArray())));
    }

    static byte[] png(int width, int... argb) throws IOException {
        // Height is argb.length / width: png(2, a, b, c, d) is 2x2, rows a b and c d.
        BufferedImage image = new BufferedImage(width, argb.length / width, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, argb.length / width, argb, 0, width);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Keeps what reaches it: "inport value" of each event, the id of each mouse event. */
    public static class Probe extends bob {
        public Vector events = new Vector();
        public Vector mouse = new Vector();

        public void handleEv(bob kid, int inport) {
            // Kept as "inport value": a 2D event of 1.5 and 2 on inport 4 gives "4 1.5,2.0", a
            // colour its hex digits, anything else its text form.
            Object value = kid;
            if (kid instanceof bob13) value = ((bob13) kid).value0 + "," + ((bob13) kid).value1;
            if (kid instanceof bob14) value = Integer.toHexString(((bob14) kid).color);
            events.addElement(inport + " " + value);
        }

        public void mouseEvent(Event e) {
            // super keeps drag in step with presses and releases.
            super.mouseEvent(e);
            mouse.addElement(Integer.valueOf(e.id));
        }

        String last() {
            // Vector.lastElement throws when nothing came.
            return (String) events.lastElement();
        }
    }
}
