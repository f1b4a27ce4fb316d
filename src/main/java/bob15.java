/*
 * Draws an image whose pixels, mask and row stride come from getImageData, loaded in init when the
 * resource is already present and otherwise on the first draw. renderPrep can swap the image by
 * polling a named player property, clearing the pixels so the next draw reloads them. A kind-1
 * event takes the rotation from a bob10 value, dirtying the old area before the new angle is
 * stored.
 */
import java.awt.Rectangle;
import java.io.DataInputStream;

public class bob15 extends bob { 
    private int[] pixelData;
    private int stride;
    private int[] maskData;
    private boolean useMaskAsPixels;
    private boolean extra;
    private boolean blend = true;
    public String imageName;
    public boolean tile;
    private String propName = "";
    
    
    public void init() {
        alwaysDirty = false;
        
        if (player.resourceManager.resources.get(imageName) != null) loadImage();
    }

    
    public void renderPrep() {
        super.renderPrep();
        
        if (!propName.equals("")) { // Poll the image property each frame.
            String prop = player.getProp(propName);
            
            if ((prop != null) && !prop.equals(imageName)) {
                imageName = prop;
                pixelData = null; // Make renderer reload pixels.
                makeDirty();
            }
        }
    }
    
    
    /**
     * Loads imageName: image[0][0] is the row stride, image[1] the pixels, image[2] the mask.
     * Leaves pixelData unchanged if getImageData gives null.
     */
    public void loadImage() {
        player.setBusy(true);
        int[][] image = getImageData(imageName, true);
        
        if (image == null) {
            player.setBusy(false);
            return;
        }
        
        pixelData = image[1];
        maskData = image[2];
        stride = image[0][0];
        
        // Each pixel becomes the low byte of its mask entry, and the mask is dropped so draw
        // treats the image as unmasked.
        if (useMaskAsPixels && (maskData != null)) {
            for (int i = 0; i < pixelData.length; i++)
                pixelData[i] = maskData[i] & 0xff;
            
            maskData = null;
        }
        
        player.setBusy(false);
    }

    
    public void draw() {
        Rectangle src;
        
        if (pixelData == null) loadImage();
        if (pixelData == null) return;
        // A zero stride would divide by zero when the height is worked out below.
        if (stride == 0) return;
        
        // Tiling uses the bounds() size as the source area.
        if (tile) {
            src = new Rectangle(0, 0, bounds().width, bounds().height);
        } else {
            // Height is the pixel count over the stride, so 1200 pixels at stride 40 give a 40 by
            // 30 source.
            src = new Rectangle(0, 0, stride, pixelData.length / stride);
        }
        
        // With no level-0 frame buffer the mask array is passed as the destination, using the
        // image stride and source rectangle.
        if (pixels(0) == null)  {
            apply(pixelData, stride, src, maskData, stride, src, blend);
            return;
        }
        
        apply(pixelData, stride, src, pixels(0), getFrameBounds(0).width, tile ? src : getFrameBounds(0), blend);
    }
    
    
    public void handleEv(bob kid, int i) {
        super.handleEv(kid, i);
        
        if (i == 1) { // Rotation bob has registered a modification.
            double angle = ((bob10) kid).value;
            
            if (angle != rotation) {
                // Runs while rotation still holds the previous angle.
                addDirtToScene();
                makeDirty();
                rotation = angle;
            }
        }
    }

 
    /**
     * Fields come in a fixed order; if a read fails, the later ones keep their defaults, so
     * propName stays empty and no property is polled.
     */
    public void read(DataInputStream s) {
        try {
            imageName = s.readUTF();
            tile = s.readBoolean();
            useMaskAsPixels = s.readBoolean();
            extra = s.readBoolean();
            blend = s.readBoolean();
            propName = s.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
