/*
 * Holds a boolean read from the stream and sends it as boolean events: kind 2 after copying
 * another instance's value, kind 1 on a kind-2 request or a system event.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob11 extends bob {
    public boolean value;
    private boolean hasSysEv = false;

    
    public String toString() {
        return value + "";
     } 
 
     
    public void init() {
        if (hasSysEv) enableSysEv(1);
    }
     
     
    public void handleSysEv(Event e) {
        createBooleanEv(value, 1);
    }
     
    
    public void read(DataInputStream in) {
        try {
            // If either read fails the exception is dropped and hasSysEv stays false, so init
            // enables no system event.
            value = in.readBoolean();
            hasSysEv = in.readBoolean();
        } catch (Exception e) {}
    }
 
    
    public void handleEv(bob kid, int i) {
        switch (i) {
            case 1:
                value = ((bob11) kid).value;
                createBooleanEv(value, 2);
                break;
            case 2:
                createBooleanEv(value, 1);
                break;
        }
    }
}
