import java.awt.Event;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Base of every object of a scene: its place in its container, its connections and events, its
 * dirt, and how it draws into its container's frame.
 */
public class bob {
    public Player player;
    public int type; // 3: container, a bob1.
    public boolean visible; // Drawn by its container.
    public boolean ignoresMouse; // Never takes the mouse, unless a container.
    public boolean drag; // Mouse pressed on it.
    public int cursor; // Cursor type shown over it; 14: none.
    public boolean alwaysDirty = true;
    public Rectangle bounds;
    public double rotation; // Rotation in degrees, clockwise, about the centre of bounds.
    public bob1 container;
    public bob1 maskContainer;
    public Vector connections = new Vector(); // Of {Integer outport, bob target, Integer inport}.
    private boolean dirty = true;


    public void start2() {
        init();
    }


    public void init() {
    }


    public void read(DataInputStream in) {
    }


    public void readOutports(DataInputStream in) {
    }


    public void handleSysEv(Event e) {
    }


    public void handleEv(bob kid, int inport) {
    }


    public void enableSysEv(int id) {
        player.sysEv[id].addElement(this);
    }


    public void createEv(bob arg, int outport) {
        for (int i = 0; i < connections.size(); i++) {
            Object[] c = (Object[]) connections.elementAt(i);

            if (((Integer) c[0]).intValue() == outport)
                ((bob) c[1]).handleEv(arg, ((Integer) c[2]).intValue());
        }
    }


    public void createNumberEv(double value, int outport) {
        bob10 arg = new bob10();
        arg.value = value;
        createEv(arg, outport);
    }


    public void createBooleanEv(boolean value, int outport) {
        bob11 arg = new bob11();
        arg.value = value;
        createEv(arg, outport);
    }


    public void createTextEv(String value, int outport) {
        bob12 arg = new bob12();
        arg.value = value;
        createEv(arg, outport);
    }


    public void createColorEv(int color, int outport) {
        bob14 arg = new bob14();
        arg.color = color;
        createEv(arg, outport);
    }


    public void create2DNumberEv(double value0, double value1, int outport) {
        bob13 arg = new bob13();
        arg.value0 = value0;
        arg.value1 = value1;
        createEv(arg, outport);
    }


    public boolean isDirty() {
        return dirty || alwaysDirty;
    }


    public void makeDirty() {
        dirty = true;
    }


    public void removeDirt() {
        dirty = false;
    }


    /**
     * A container with a frame of its own renders it here, and is dirty when it drew, so its
     * container draws it again.
     */
    public void renderPrep() {
        if (type == 3 && !((bob1) this).sharesFrame()) {
            ((bob1) this).render();
            if (((bob1) this).rendered) makeDirty();
        }
    }


    public Rectangle bounds() {
        return bounds;
    }


    /**
     * With global, bounds moved by the bounds of every container above.
     */
    public Rectangle bounds(boolean global) {
        if (!global) return bounds;
        Rectangle t = new Rectangle(bounds);

        for (bob1 c = container; c != null; c = c.container) {
            if (c.bounds != null) t.translate(c.bounds.x, c.bounds.y);
        }
        return t;
    }


    /**
     * The area it covers in its container: the bounding box of bounds turned by rotation about
     * its centre.
     */
    public Rectangle coveredArea() {
        if (bounds == null) return new Rectangle();
        double a = Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(a));
        double sin = Math.abs(Math.sin(a));
        double halfW = (bounds.width * cos + bounds.height * sin) / 2;
        double halfH = (bounds.width * sin + bounds.height * cos) / 2;
        double cx = bounds.x + bounds.width / 2.0;
        double cy = bounds.y + bounds.height / 2.0;
        int x = (int) Math.floor(cx - halfW);
        int y = (int) Math.floor(cy - halfH);
        return new Rectangle(x, y, (int) Math.ceil(cx + halfW) - x, (int) Math.ceil(cy + halfH) - y);
    }


    public void addDirtToScene() {
        container.addDirt(coveredArea());
    }


    public boolean mouseInside(Event e) {
        return bounds != null && coveredArea().contains(e.x, e.y);
    }


    public void mouseEvent(Event e) {
        if (e.id == Event.MOUSE_DOWN) drag = true;
        if (e.id == Event.MOUSE_UP) drag = false;
    }


    public void draw() {
    }


    /**
     * Draws it into its container's background, so it stays there when it moves or hides.
     */
    public void stamp() {
        container.createPixels();
        int[] frame = container.framePixels[0];
        container.framePixels[0] = container.backgroundPixels;
        draw();
        container.framePixels[0] = frame;
    }


    /**
     * Draws an area of srcRect's size into its container's frame, top left at that of bounds,
     * turned by rotation about the centre of bounds. Source and mask wrap at their sizes, so a
     * larger area tiles them. The mask's low byte is the alpha: blended over the frame, or else
     * copied where not 0.
     */
    public void apply(int[] src, int srcStride, Rectangle srcRect, int[] mask, int maskStride,
            Rectangle maskRect, boolean blend) {
        int[] frame = container.framePixels[0];
        int frameStride = container.frameBounds.width;
        Rectangle area = coveredArea().intersection(container.frameBounds);
        double a = Math.toRadians(rotation);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        double cx = bounds.x + bounds.width / 2.0;
        double cy = bounds.y + bounds.height / 2.0;

        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                double dx = x + 0.5 - cx;
                double dy = y + 0.5 - cy;
                int sx = (int) Math.floor(cx + dx * cos + dy * sin) - bounds.x;
                int sy = (int) Math.floor(cy - dx * sin + dy * cos) - bounds.y;

                if (sx < 0 || sy < 0 || sx >= srcRect.width || sy >= srcRect.height) continue;
                sx += srcRect.x;
                sy += srcRect.y;
                int pixel = src[Math.floorMod(sy, src.length / srcStride) * srcStride + Math.floorMod(sx, srcStride)];
                int alpha = 255;

                if (mask != null) {
                    alpha = mask[Math.floorMod(sy - maskRect.y, mask.length / maskStride) * maskStride
                            + Math.floorMod(sx - maskRect.x, maskStride)] & 0xff;
                }
                int i = y * frameStride + x;

                if (!blend) {
                    if (alpha != 0) frame[i] = pixel;
                    continue;
                }
                int mixed = 0;

                for (int shift = 0; shift < 24; shift += 8) {
                    mixed |= (((pixel >> shift & 0xff) * alpha + (frame[i] >> shift & 0xff) * (255 - alpha)) / 255) << shift;
                }
                frame[i] = mixed;
            }
        }
    }


    /**
     * Copies rect of src into its container's frame at the top left of bounds, as it is.
     */
    public void applyFast(int[] src, int stride, Rectangle rect, int[] mask, int maskStride, Rectangle maskRect) {
        Rectangle area = new Rectangle(bounds.x, bounds.y, rect.width, rect.height).intersection(container.frameBounds);

        for (int y = area.y; y < area.y + area.height; y++) {
            System.arraycopy(src, (rect.y + y - bounds.y) * stride + rect.x + area.x - bounds.x,
                    container.framePixels[0], y * container.frameBounds.width + area.x, area.width);
        }
    }


    public int[] pixels(int i) {
        return (i == 0 && maskContainer != null) ? maskContainer.framePixels[0] : null;
    }


    public Rectangle getFrameBounds(int i) {
        return (i == 0 && maskContainer != null) ? maskContainer.frameBounds : null;
    }


    /**
     * The PNG resource name as {{width, height}, pixels, alpha}; null when there is no such
     * resource. Without alpha the alpha array is left out.
     */
    public int[][] getImageData(String name, boolean alpha) {
        byte[] data = (byte[]) player.resourceManager.resources.get(name);
        if (data == null) return null;
        int[][] image = new PngImg().getImageData(new ByteArrayInputStream(data));
        return alpha ? image : new int[][] {image[0], image[1]};
    }
}
