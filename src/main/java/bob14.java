/*
 * Keeps a color read from the stream and copies or re-sends it as color events, while kinds 3 to 5
 * overwrite one byte of it from a bob10 value.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob14 extends bob {
    public int color;
    private boolean hasSysEv = false;
    
    
    public void init() {
        if (hasSysEv) enableSysEv(1);
    }
     
   
    public void handleSysEv(Event e) {
        createColorEv(color, 1);
    }
   
 
    public void handleEv(bob kid, int i) {
        switch (i) {
            case 1:
                color = ((bob14) kid).color;
                createColorEv(color, 2);
                break;
            case 2:
                createColorEv(color, 1);
                break;
            case 3:
            case 4:
            case 5:
                // Kind 3 gives shift 16, kind 4 gives 8, kind 5 gives 0; the mask clears that byte
                // and every bit above the low 24, and the value is clamped to 0..255 and
                // truncated, so 300.7 becomes 255 and 12.9 becomes 12; no event is sent.
                int shift = (5 - i) * 8;
                color &= (0xffffff - (0xff << shift));
                double newComp = ((bob10) kid).value;
                color += (int) Math.min(255, Math.max(newComp, 0)) << shift;
                break;
        }
    }

    
    public void read(DataInputStream in) {
        try {
            color = in.readInt();
            hasSysEv = in.readBoolean();
        } catch (Exception e) {}
    }
}
