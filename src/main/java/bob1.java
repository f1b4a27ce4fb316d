import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Container bob: keeps its children in operators, composites them into its own frame buffer and
 * routes mouse events to them.
 */
public class bob1 extends bob { 
 
    public Rectangle gr;
    public int[] bp; // Background pixels.
    public int[][] fp = new int[1][]; // Frame pixels.
    public bob cd;
    private bob capture;
    public int bc; // Background color.
    public bob[] operators;
    public boolean _m = false;
    private boolean hasSysEv;
    public Vector dirtyRects = new Vector();
    
    /**
     * Clips r to gr and drops it if it lies fully outside. Existing rectangles that overlap r are
     * merged into it, and r goes at index 0.
     */
    public void addDirt(Rectangle r) {
        // This is just bad, I'm intersecting twice. Need to intersect into Rectangle result = intersection(r1, r2);
        if (r.intersects(gr)) {
            r = gr.intersection(r);
        } else return;
        dirtyRects.insertElementAt(r, 0);
        
        for (int i = 1; i < dirtyRects.size(); i++) {
            Rectangle dirtyRect = (Rectangle) (dirtyRects.elementAt(i));
            
            if (r.intersects(dirtyRect)) {
                r.add(dirtyRect); // Grow rect to accomodate intersecting rectangle.
                dirtyRects.removeElementAt(i);
                // Step back so the element shifted into slot i is also tested.
                i--;
            }
        }
    }

    public void init() {
        alwaysDirty = false;
        if (hasSysEv) enableSysEv(1);
    }
    
 
    public void handleSysEv(Event e) {
        createEv(this, 0);
    }

    
    private boolean intersectsDirt(Rectangle r) {
        for (int i = 0; i < dirtyRects.size(); i++) {
            if (((Rectangle) dirtyRects.elementAt(i)).intersects(r)) return true;
        }
        return false;
    }

    
    /**
     * Clears the dirt list and the rendered flag here and in every nested type 3 child, so the
     * next render() draws again.
     */
    protected void b() {
        dirtyRects.removeAllElements();
        
        for (int i = 0; i < operators.length; i++) {
            bob kid = operators[i];
            if (kid.type == 3) ((bob1) kid).b();
        }
        
        _m = false;
    }

 
    private void copyDirtyRegions() { // Restores background pixels into the frame within the dirty regions.
        int yOff;
        cp();

        for (int i = 0; i < dirtyRects.size(); i++) {
            Rectangle rect = (Rectangle) (dirtyRects.elementAt(i));
            
            for (int y = rect.y; y < rect.y + rect.height; y++) {
                // Row start in the frame-wide buffers, e.g. width 100, x 10, row 3 gives 310.
                yOff = rect.x + y * gr.width;
                System.arraycopy(bp, yOff, fp[0], yOff, rect.width);
            }
        }
    }

    
    public boolean vs() {
        return bc == -2 ? true : false;
    }
    
    
    public void render() {
        if (operators.length == 0) {
            _m = false;
            return;
        }

        // Already rendered since the last b(); nothing more to do until b() resets _m.
        if (_m)
            return;

        for (int i = 0; i < operators.length; i++) {
            operators[i].renderPrep();
        }
        
        for (int i = 0; i < operators.length; i++) { // Add all initially dirty bobs to dirty rect list
            bob kid = operators[i];
            
            if (kid.visible && kid.isDirty())
                addDirt(kid.coveredArea());
        }

        int lastSize = 0;

        do { // Now see if any bobs have gone from being clean to dirty, and if so add to dirty rects list and mark clean bobs dirty.
            // Repeat until a full pass dirties no bob, since a grown rect can reach bobs already
            // checked. Each pass that repeats dirties at least one more bob, so the loop ends.
            lastSize = 0;

            for (int i = 0; i < operators.length; i++) {
                bob kid = operators[i];
                
                if (kid.visible && !kid.isDirty()) {
                    Rectangle rect = kid.coveredArea();
                    
                    if (intersectsDirt(rect)) {
                        addDirt(rect);
                        kid.makeDirty();
                        lastSize = 1;
                    }
                }
            }
        } while (lastSize != 0);

        if (dirtyRects.size() == 0) {
            _m = false;
            return;
        }
            
        // When vs() is true the background pixels are not restored.
        if (!vs())
            copyDirtyRegions();
        
        for (int i = 0; i < operators.length; i++) { // Finally, draw all dirty bobs
            bob kid = operators[i];
 
            if (kid.visible) {
                if (kid.type == 3)
                    if (((bob1) kid).vs())
                        ((bob1) kid).render();

                // Type 3 children with vs() true were drawn by their own render() above and skip
                // draw().
                if (kid.type != 3 || !((bob1) kid).vs()) {
                    if (kid.isDirty()) {
                        kid.draw();
                        kid.removeDirt();
                    }
                }
            }
        }
        
        _m = true;
    }
    
   
    public void draw() {
        cp();
        applyFast(fp[0], gr.width, gr, null, 0, null);
    }
    
     
    public void stamp() {
        for (int i = 0; i < operators.length; i++) {
            if (operators[i].visible) operators[i].stamp();
        }
    }
 
    
    public void dm(Event e) {
        // Keep the previous capture so it can get an exit event if it loses the pointer.
        bob ojec = capture;
        
        capture = null;
        
        for (int i = 0; i < operators.length; i++) {
            bob kid = operators[i];
            
            if (kid.ignoresMouse && kid.type != 3) continue;
            
            if (kid.mouseInside(e)) {
                // A later hit replaces the capture unless the current one is dragging.
                if (capture == null || !capture.drag)
                    capture = kid;
            }
        }
        
        if ((ojec != null) && (ojec != capture)) {
            int id = e.id;
            e.id = 505; // MOUSE_EXIT.
            ojec.mouseEvent(e);
            // Restore the id so the new capture sees the original event.
            e.id = id;
        }
        
        if (capture != null) capture.mouseEvent(e);
        
        cd = null;
        
        if (capture == null) {
            // Without a capture, take the last hit child in operators order, skipping cursor 14.
            for (int i = operators.length - 1; i >= 0; i--) {
                if (operators[i].cursor == 14) continue;
                
                if (operators[i].mouseInside(e)) {
                    cd = operators[i];
                    break;
                }
            }
        } else if (capture.type == 3) { 
            cd = ((bob1) capture).cd;
        } else if (capture != null && capture.cursor != 14) {
            cd = capture;
        }
    }
    
    
    public void mouseEvent(Event e) {
        super.mouseEvent(e);
        int x = e.x;
        int y = e.y;
        
        // Shift into local coordinates for the children; the originals are put back after dm so
        // the caller's event is unchanged.
        if (bounds != null) {
            e.x -= bounds(false).x;
            e.y -= bounds(false).y;
        }
        
        dm(e);
        e.x = x;
        e.y = y;
    }
    
 
    public void cp() {
        // Buffers are made once, sized gr.width * gr.height and filled with bc.
        if (fp[0] == null) {
            bp = new int[gr.width * gr.height];
            fp[0] = new int[gr.width * gr.height];
            
            for (int i = 0; i < bp.length; i++) {
                bp[i] = bc;
                fp[0][i] = bc;
            }
        }
    }
 
    
    public void read(DataInputStream in) {
        try {
            // hasSysEv is only in the stream when player.v is above 1; otherwise it keeps its prior
            // value.
            if (player.v > 1) {
                hasSysEv = in.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public void handleEv(bob kid, int i) {
        if (i == 0) createEv(this, 0); // Pass along events from children.
        super.handleEv(kid, i);
    }
}
