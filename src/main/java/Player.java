/*
 * Reads a scene from a data stream in a fixed order: format version, named resources, a tree of
 * objects read depth first, connections between objects by their index in that order, and then
 * each object's mask container, after which every object is started. The root container's pixel
 * array backs an animated image source, so frame() renders the root, pushes new pixels only when
 * something was drawn and repaints. run() sends system event 1 once and then a frame every 40 ms;
 * frame(), sendSysEv and root.mouseEvent all hold the player's lock, so rendering and mouse input
 * never interleave.
 */
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The scene player: reads a scene, starts its objects, sends them the system events, renders the
 * root container into its frame and routes the mouse to it.
 */
public class Player extends Canvas implements Runnable {
    public int version; // The scene's format version.
    public ResourceManager resourceManager = new ResourceManager();
    public bob1 root;
    public Vector[] sysEv = {new Vector(), new Vector()}; // Objects enabled for system event 0, 1.
    private Vector objects = new Vector(); // In file order.
    private Vector masks = new Vector(); // Mask container number of each object, -1 for none.
    private Hashtable names = new Hashtable();
    private MemoryImageSource source;
    private Image image;


    public Player(DataInputStream scene) throws Exception {
        version = scene.readShort();

        // Each resource is a UTF name, an int length and that many bytes; a repeated name replaces
        // the earlier bytes.
        for (int n = scene.readShort(); n > 0; n--) {
            String name = scene.readUTF();
            byte[] data = new byte[scene.readInt()];
            scene.readFully(data);
            resourceManager.resources.put(name, data);
        }
        // read() adds each object to objects before its children, so index 0 is the root and, for
        // a root with two leaf children, those are 1 and 2; connections and masks below use these
        // indices.
        root = (bob1) read(scene, null);

        // Each connection is four shorts, from, outport, to, inport, and is kept on the from
        // object as {outport, target, inport}.
        for (int k = scene.readShort(); k > 0; k--) {
            bob from = (bob) objects.elementAt(scene.readShort());
            Integer outport = Integer.valueOf(scene.readShort());
            from.connections.addElement(new Object[] {outport, objects.elementAt(scene.readShort()),
                    Integer.valueOf(scene.readShort())});
        }

        // Masks are resolved only once every object exists, so a mask index may name an object
        // read later; a negative index leaves maskContainer null.
        for (int i = 0; i < objects.size(); i++) {
            int mask = ((Integer) masks.elementAt(i)).intValue();
            if (mask >= 0) ((bob) objects.elementAt(i)).maskContainer = (bob1) objects.elementAt(mask);
        }

        // Objects start in file order, after connections and masks are set, so an init that sends
        // events already reaches its targets.
        for (int i = 0; i < objects.size(); i++) {
            ((bob) objects.elementAt(i)).start2();
        }
        root.createPixels();
        // The root's first pixel array is the image's own buffer, taken as 0xRRGGBB with no alpha
        // and one frame row per scan line.
        source = new MemoryImageSource(root.frameBounds.width, root.frameBounds.height,
                new DirectColorModel(24, 0xff0000, 0xff00, 0xff), root.framePixels[0], 0, root.frameBounds.width);
        // Animated, so each newPixels() in frame() sends the changed array to the image.
        source.setAnimated(true);
        image = createImage(source);
        setSize(root.frameBounds.width, root.frameBounds.height);
    }


    /**
     * Reads an object and, for a container, its children.
     */
    private bob read(DataInputStream in, bob1 container) throws Exception {
        // The record starts with a class name loaded by reflection and built by its no-argument
        // constructor; then name, type, visible, ignoresMouse, cursor, optional bounds and a mask
        // index, then whatever the object's own read and readOutports take.
        bob o = (bob) Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
        objects.addElement(o);
        o.player = this;
        o.container = container;
        String name = in.readUTF();
        // An empty name is not registered; a repeated name keeps the last object.
        if (!name.equals("")) names.put(name, o);
        o.type = in.readInt();
        o.visible = in.readBoolean();
        o.ignoresMouse = in.readBoolean();
        o.cursor = in.readInt();
        if (in.readBoolean()) o.bounds = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        masks.addElement(Integer.valueOf(in.readShort()));
        o.read(in);
        o.readOutports(in);

        // For type 3 the record goes on with the background colour and the children.
        if (o.type == 3) {
            bob1 c = (bob1) o;
            c.backgroundColor = in.readInt();

            if (c.sharesFrame()) { // Shares its container's frame.
                // The same Rectangle and array as the container's, so drawing lands straight in
                // the container's frame; the root is read with a null container and so must have a
                // frame of its own.
                c.frameBounds = container.frameBounds;
                c.framePixels = container.framePixels;
            } else {
                // An own frame starts at 0,0 and takes its size from bounds, which must be
                // present.
                c.frameBounds = new Rectangle(0, 0, c.bounds.width, c.bounds.height);
            }
            c.operators = new bob[in.readShort()];

            for (int i = 0; i < c.operators.length; i++) {
                // Children are read right after their container, with it as container, which keeps
                // the depth-first order of objects.
                c.operators[i] = read(in, c);
            }
        }
        return o;
    }


    public String getProp(String name) {
        Object o = names.get(name);
        // Null when no object has that name, else the object's text form.
        return o == null ? null : o.toString();
    }


    public void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }


    public synchronized void sendSysEv(int id) {
        // id is 0 or 1, the two lists of sysEv; size() is read again each pass, so an object
        // enabled during the loop also gets this event.
        for (int i = 0; i < sysEv[id].size(); i++) {
            ((bob) sysEv[id].elementAt(i)).handleSysEv(new Event(this, id, null));
        }
    }


    public synchronized void frame() {
        sendSysEv(0);
        root.render();

        // Pixels go to the image and a repaint is asked only when the root drew; dirt is cleared
        // either way.
        if (root.rendered) {
            source.newPixels();
            repaint();
        }
        root.clearDirt();
    }


    public void run() {
        sendSysEv(1);

        while (true) {
            frame();
            try {
                // 40 ms between frames, so at most 25 frames a second; an interrupt ends the loop.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }


    /**
     * Mouse events go to the root container; then the cursor is that of the object it found.
     */
    public boolean handleEvent(Event e) {
        // Only ids from MOUSE_DOWN to MOUSE_DRAG, which are press, release, move, enter, exit and
        // drag, go to the root; others take the default handling.
        if (e.id < Event.MOUSE_DOWN || e.id > Event.MOUSE_DRAG) return super.handleEvent(e);

        synchronized (this) {
            root.mouseEvent(e);
        }
        // A null cursorOwner gives the default cursor.
        setCursor(Cursor.getPredefinedCursor(root.cursorOwner == null ? Cursor.DEFAULT_CURSOR : root.cursorOwner.cursor));
        return true;
    }


    public void update(Graphics g) {
        // Skips the default clearing of the background before paint, so frames don't flicker.
        paint(g);
    }


    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }


    /**
     * Shows the player of the scene file args[0] in a window; closing it ends the program.
     */
    public static void main(String[] args) throws Exception {
        Player player = new Player(new DataInputStream(new BufferedInputStream(new FileInputStream(args[0]))));
        Frame frame = new Frame(args[0]) {
            public boolean handleEvent(Event e) {
                // Closing the window ends the whole program.
                if (e.id == Event.WINDOW_DESTROY) System.exit(0);
                return super.handleEvent(e);
            }
        };
        frame.add(player);
        frame.pack();
        frame.setVisible(true);
        // The player's own thread runs the frames, apart from the AWT event thread that delivers
        // mouse events.
        new Thread(player).start();
    }
}
