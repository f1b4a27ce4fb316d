/*
 * Holds a text value that other bobs set or read through events. handleEv copies text from another
 * bob12 or converts a bob10 number, and in both cases emits code 2. It can also edit the value
 * with typed input. handleSysEv and code 2 send the value out as code 1, and init enables system
 * events only when hasSysEv is set.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob12 extends bob {
    public String value;
    private boolean hasSysEv = false;
       
       
    public void init() {
        if (hasSysEv) enableSysEv(1);
    }
     
     
    public void handleSysEv(Event e) {
        createTextEv(value, 1);
    }
    
    
    public String toString() {
        return value;
    }

    
    public void read(DataInputStream in) {
        try {
            // Stream order is value, then hasSysEv; a read failure is swallowed and leaves later
            // fields unchanged.
            value = in.readUTF();
            hasSysEv = in.readBoolean();
        } catch (Exception e) {}
    }

    
    public void handleEv(bob kid, int i) {
        switch (i) {
            case 1:
                value = ((bob12) kid).value;
                createTextEv(value, 2);
                break;
            case 2:
                createTextEv(value, 1);
                break;
            case 3:
                value = ((bob10) kid).value + "";
            
                // Whole numbers drop their trailing .0, so 3.0 becomes 3 while 2.5 stays.
                if (value.endsWith(".0")) {
                    value = value.substring(0, value.length() - 2);
                }
                createTextEv(value, 2);
                break;
            // Appends typed text without emitting an event.
            case 4:
                // A null value here or in the sender throws, since neither is checked.
                String input = ((bob12) kid).value;
                if (input.equals("\b")) { // User has pressed backspace.
                    // Math.max keeps an empty value empty instead of throwing.
                    value = value.substring(0, Math.max(0, value.length() - 1));
                } else {
                    value += input;
                }
                break;
        }
    }
}
