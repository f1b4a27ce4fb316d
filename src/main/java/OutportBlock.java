/*
 * Base for blocks that send values on named outports. readOutports loads the outport names from a
 * stream. Each send method turns a name into a 1-based index and passes the value to the matching
 * create method of bob. readOutports has to run before any send, since outportIndex reads the
 * array it fills, and start2 just hands over to the subclass's init.
 */
import java.io.DataInputStream;

public abstract class OutportBlock extends bob {

    /**
     * Position i holds the name of outport i + 1.
     */
    private String[] outportNames;
    /**
     * Last event argument, stored by subclasses' handleEv and returned by getArg.
     */
    protected bob _arg;

    //---------------------------------------------------------------------------------------------

    public bob getArg() {
        return _arg;
    }

    //---------------------------------------------------------------------------------------------

    public void start2() {
      init();
    }
  
    //---------------------------------------------------------------------------------------------

    abstract public void init();

    //---------------------------------------------------------------------------------------------

    @Override
    public void readOutports(DataInputStream stream) {
        try {
            // Stream layout is a short count followed by that many UTF strings. A negative count
            // throws before assignment, so earlier names stay, and a failure partway leaves the
            // later entries null.
            outportNames = new String[stream.readShort()];
            for (short i = 0; i < outportNames.length; i ++) {
                outportNames[i] = stream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------

    private int outportIndex(String outport) {
        // Duplicate names resolve to the first match and an unknown name gives 0; e.g. names
        // {"Date", "Day"} map "Day" to 2 and "Month" to 0.
        for (int i = 0; i < outportNames.length; i ++) {
            if (outportNames[i].equals(outport)) {
                return i + 1;
            }
        }

        return 0;
    }

    //---------------------------------------------------------------------------------------------

    public void sendPulse(String outport) {
        createEv(null, outportIndex(outport));
    }

    //---------------------------------------------------------------------------------------------

    public void sendNumber(String outport, double value) {
        createNumberEv(value, outportIndex(outport));
    }

    //---------------------------------------------------------------------------------------------

    public void sendBoolean(String outport, boolean value) {
        createBooleanEv(value, outportIndex(outport));
    }

    //---------------------------------------------------------------------------------------------

    public void sendText(String outport, String value) {
        createTextEv(value, outportIndex(outport));
    }

    //---------------------------------------------------------------------------------------------

    public void send2DNumber(String outport, double value0, double value1) {
        super.create2DNumberEv(value0, value1, outportIndex(outport));
    }

}
