import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Container bob: keeps its children in operators, composites them into its own frame buffer and
 * routes mouse events to them.
 */
public class bob1 extends bob { 
 
    public Rectangle frameBounds;
    public int[] backgroundPixels;
    public int[][] framePixels = new int[1][];
    public bob cursorOwner;
    private bob capture;
    public int backgroundColor;
    public bob[] operators;
    public boolean rendered = false;
    private boolean hasSysEv;
    public Vector dirtyRects = new Vector();
    
    /**
     * Clips r to frameBounds and drops it if it lies fully outside. Existing rectangles that
     * overlap r are merged into it, and r goes at index 0.
     */
    public void addDirt(Rectangle r) {
        // This is just bad, I'm intersecting twice. Need to intersect into Rectangle result = intersection(r1, r2);
        if (r.intersects(frameBounds)) {
            r = frameBounds.intersection(r);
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
    protected void clearDirt() {
        dirtyRects.removeAllElements();
        
        for (int i = 0; i < operators.length; i++) {
            bob kid = operators[i];
            if (kid.type == 3) ((bob1) kid).clearDirt();
        }
        
        rendered = false;
    }

 
    private void copyDirtyRegions() { // Restores background pixels into the frame within the dirty regions.
        int yOff;
        createPixels();

        for (int i = 0; i < dirtyRects.size(); i++) {
            Rectangle rect = (Rectangle) (dirtyRects.elementAt(i));
            
            for (int y = rect.y; y < rect.y + rect.height; y++) {
                // Row start in the frame-wide buffers, e.g. width 100, x 10, row 3 gives 310.
                yOff = rect.x + y * frameBounds.width;
                System.arraycopy(backgroundPixels, yOff, framePixels[0], yOff, rect.width);
            }
        }
    }

    
    public boolean sharesFrame() {
        return backgroundColor == -2;
    }
    
    
    public void render() {
        if (operators.length == 0) {
            rendered = false;
            return;
        }

        // Already rendered since the last clearDirt(); nothing more to do until clearDirt() resets
        // rendered.
        if (rendered)
            return;

        for (int i = 0; i < operators.length; i++) {
            operators[i].renderPrep();
        }
        
        for (int i = 0; i < operators.length; i++) { // Add all initially dirty bobs to dirty rect list
            bob kid = operators[i];
            
            if (kid.visible && kid.isDirty())
                addDirt(kid.coveredArea());
        }

        boolean changed;

        do { // Now see if any bobs have gone from being clean to dirty, and if so add to dirty rects list and mark clean bobs dirty.
            // Repeat until a full pass dirties no bob, since a grown rect can reach bobs already
            // checked. Each pass that repeats dirties at least one more bob, so the loop ends.
            changed = false;

            for (int i = 0; i < operators.length; i++) {
                bob kid = operators[i];
                
                if (kid.visible && !kid.isDirty()) {
                    Rectangle rect = kid.coveredArea();
                    
                    if (intersectsDirt(rect)) {
                        addDirt(rect);
                        kid.makeDirty();
                        changed = true;
                    }
                }
            }
        } while (changed);

        if (dirtyRects.size() == 0) {
            rendered = false;
            return;
        }
            
        // When sharesFrame() is true the background pixels are not restored.
        if (!sharesFrame())
            copyDirtyRegions();
        
        for (int i = 0; i < operators.length; i++) { // Finally, draw all dirty bobs
            bob kid = operators[i];
 
            if (kid.visible) {
                if (kid.type == 3)
                    if (((bob1) kid).sharesFrame())
                        ((bob1) kid).render();

                // Type 3 children with sharesFrame() true were drawn by their own render() above and
                // skip draw().
                if (kid.type != 3 || !((bob1) kid).sharesFrame()) {
                    if (kid.isDirty()) {
                        kid.draw();
                        kid.removeDirt();
                    }
                }
            }
        }
        
        rendered = true;
    }
    
   
    public void draw() {
        createPixels();
        applyFast(framePixels[0], frameBounds.width, frameBounds, null, 0, null);
    }
    
     
    public void stamp() {
        for (int i = 0; i < operators.length; i++) {
            if (operators[i].visible) operators[i].stamp();
        }
    }
 
    
    public void dispatchMouse(Event e) {
        // Keep the previous capture so it can get an exit event if it loses the pointer.
        bob previous = capture;
        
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
        
        if ((previous != null) && (previous != capture)) {
            int id = e.id;
            e.id = Event.MOUSE_EXIT;
            previous.mouseEvent(e);
            // Restore the id so the new capture sees the original event.
            e.id = id;
        }
        
        if (capture != null) capture.mouseEvent(e);
        
        cursorOwner = null;
        
        if (capture == null) {
            // Without a capture, take the last hit child in operators order, skipping cursor 14.
            for (int i = operators.length - 1; i >= 0; i--) {
                if (operators[i].cursor == 14) continue;
                
                if (operators[i].mouseInside(e)) {
                    cursorOwner = operators[i];
                    break;
                }
            }
        } else if (capture.type == 3) { 
            cursorOwner = ((bob1) capture).cursorOwner;
        } else if (capture.cursor != 14) {
            cursorOwner = capture;
        }
    }
    
    
    public void mouseEvent(Event e) {
        super.mouseEvent(e);
        int x = e.x;
        int y = e.y;
        
        // Shift into local coordinates for the children; the originals are put back after
        // dispatchMouse so the caller's event is unchanged.
        if (bounds != null) {
            e.x -= bounds(false).x;
            e.y -= bounds(false).y;
        }
        
        dispatchMouse(e);
        e.x = x;
        e.y = y;
    }
    
 
    public void createPixels() {
        // Buffers are made once, sized frameBounds.width * frameBounds.height and filled with
        // backgroundColor.
        if (framePixels[0] == null) {
            backgroundPixels = new int[frameBounds.width * frameBounds.height];
            framePixels[0] = new int[frameBounds.width * frameBounds.height];
            
            for (int i = 0; i < backgroundPixels.length; i++) {
                backgroundPixels[i] = backgroundColor;
                framePixels[0][i] = backgroundColor;
            }
        }
    }
 
    
    public void read(DataInputStream in) {
        try {
            // hasSysEv is only in the stream when player.version is above 1; otherwise it keeps its
            // prior value.
            if (player.version > 1) {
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
