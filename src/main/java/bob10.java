/*
 * Holds a double read from the stream and sends it on as number events: copying another instance
 * or parsing text sends kind 2, while a kind-2 request or a system event sends kind 1.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob10 extends bob {
    public double value;
    private boolean hasSysEv = false;
    
       
    public void init() {
        if (hasSysEv) enableSysEv(1);
    }
     
    
    public String toString() {
        return value + "";
    }

    
    public void handleSysEv(Event e) {
        createNumberEv(value, 1);
    }

    
    public void read(DataInputStream in) {
        try {
            value = in.readDouble();
            hasSysEv = in.readBoolean();
        } catch (Exception e) {}
    }
 
  
    public void handleEv(bob kid, int i) {
        if (i == 1) {
            value = ((bob10) kid).value;
            createNumberEv(value, 2);
        } else if (i == 2) {
            createNumberEv(value, 1);
        } else if (i == 3) { // Parse from a text bob.
            try {
                // If the conversion throws, value stays as it was and no event goes out.
                value = new Double(((bob12) kid).value);
                createNumberEv(value, 2);
            } catch (Exception e) {}
        }
    }
}
