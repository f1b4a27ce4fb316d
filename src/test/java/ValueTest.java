/*
 * Checks how value operators and blocks send events by loading small scenes and recording what a
 * probe operator receives. Each test writes operator headers and data with SceneFile and lists the
 * connections in player(). It then sends the start event or calls handleEv on an operator's inport
 * by hand. The probe stores one string per event in arrival order, and the test asserts that whole
 * list.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.util.Arrays;
import org.junit.Test;

/**
 * The values' start events and inports, and the blocks' outports.
 */
public class ValueTest {

    /**
     * Builds an event that carries the given number, so an inport can be fed directly.
     */
    private static bob10 number(double value) {
        bob10 number = new bob10();
        number.value = value;
        return number;
    }

    private static bob12 text(String value) {
        bob12 text = new bob12();
        text.value = value;
        return text;
    }

    @Test
    public void valuesSendAtTheStartAndFollowTheirInports() throws Exception {
        SceneFile s = new SceneFile();
        s.container(true, new Rectangle(0, 0, 1, 1), 0, 5);
        s.head("bob10", "n", true, 0, null, -1).writeDouble(1);
        s.writeBoolean(true);
        s.head("bob11", "b", true, 0, null, -1).writeBoolean(true);
        s.writeBoolean(true);
        s.head("bob12", "t", true, 0, null, -1).writeUTF("x");
        s.writeBoolean(true);
        s.head("bob14", "c", true, 0, null, -1).writeInt(0x102030);
        s.writeBoolean(true);
        s.head("SceneFile$Probe", "", true, 0, null, -1);
        // Each expected string starts with the last number of a group of four: group 1, 1, 5, 11
        // matches the probe's first entry, "11 1.0".
        Player player = s.player(1, 1, 5, 11, 1, 2, 5, 12, 2, 1, 5, 21, 2, 2, 5, 22,
                3, 1, 5, 31, 3, 2, 5, 32, 4, 1, 5, 41, 4, 2, 5, 42);
        bob[] o = player.root.operators;
        // At start each of the four values sends its stored data, which gives the first four
        // expected entries.
        player.sendSysEv(1);
        o[0].handleEv(number(7), 1);
        o[0].handleEv(text("2.5"), 3);
        o[0].handleEv(text("two"), 3); // Not a number: nothing changes, nothing is sent.
        // Inport 2 carries no data; the value resends its current number, now 2.5, as "11 2.5".
        o[0].handleEv(null, 2);
        o[1].handleEv(new bob11(), 1);
        o[1].handleEv(null, 2);
        o[2].handleEv(text("y"), 1);
        // A whole number turns into text without a fraction, so 3 shows as "3" and 2.5 as "2.5".
        o[2].handleEv(number(3), 3);
        o[2].handleEv(number(2.5), 3);
        // Inport 4 appends to the text without sending, so "2.5" becomes "2.5z", which shows only
        // on the next inport 2 resend.
        o[2].handleEv(text("z"), 4);
        o[2].handleEv(null, 2);
        // Each backspace removes one character. "2.5z" has four, so the fifth finds empty text and
        // the resend shows "31 ".
        for (int i = 0; i < 5; i++) {
            o[2].handleEv(text("\b"), 4); // The last on empty text.
        }
        o[2].handleEv(null, 2);
        bob14 color = new bob14();
        color.color = 0x405060;
        o[3].handleEv(color, 1);
        // Inports 3 to 5 each replace one byte: 300 is expected to stop at ff, 1 gives 01, and
        // 12.7 drops its fraction to 0c.
        o[3].handleEv(number(300), 3);
        o[3].handleEv(number(1), 4);
        o[3].handleEv(number(12.7), 5);
        o[3].handleEv(null, 2);
        assertEquals(Arrays.asList("11 1.0", "21 true", "31 x", "41 102030", "12 7.0", "12 2.5", "11 2.5",
                "22 false", "21 false", "32 y", "32 3", "32 2.5", "31 2.5z", "31 ", "42 405060", "41 ff010c"),
                ((SceneFile.Probe) o[4]).events);
    }

    /** Sends to each kind of outport when it starts. */
    public static class Sender extends OutportBlock {
        public void init() {
            sendPulse("p");
            sendNumber("n", 2.5);
            sendBoolean("b", true);
            sendText("t", "hi");
            send2DNumber("d", 1, 2);
            // No outport has this name, yet the expected "10 9.0" shows it reaching the connection
            // from outport 0.
            sendNumber("nowhere", 9);
        }
    }

    @Test
    public void blocksSendToTheInportsConnectedToTheirNamedOutports() throws Exception {
        SceneFile s = new SceneFile();
        s.container(true, new Rectangle(0, 0, 1, 1), 0, 2);
        s.head("ValueTest$Sender", "", true, 0, null, -1).outports("p", "n", "b", "t", "d");
        s.head("SceneFile$Probe", "", true, 0, null, -1);
        Player player = s.player(1, 0, 2, 10, 1, 1, 2, 11, 1, 2, 2, 12, 1, 3, 2, 13, 1, 4, 2, 14, 1, 5, 2, 15);
        // A pulse carries no value and shows as "null". A 2D number shows both parts joined by a
        // comma.
        assertEquals(Arrays.asList("11 null", "12 2.5", "13 true", "14 hi", "15 1.0,2.0", "10 9.0"),
                ((SceneFile.Probe) player.root.operators[1]).events);
    }

    @Test
    public void ellipseBlocksSendTheRadiusOfTheirEllipseForTheAngle() throws Exception {
        SceneFile s = new SceneFile();
        s.container(true, new Rectangle(0, 0, 1, 1), 0, 5);
        s.head("bob10", "", true, 0, null, -1).writeDouble(30);
        s.writeBoolean(true);
        s.head("EllipseLengthBlockOne", "", true, 0, null, -1).outports("length");
        s.head("EllipseLengthBlockTwo", "", true, 0, null, -1).outports("length");
        s.head("EllipseLengthBlockThree", "", true, 0, null, -1).outports("length");
        s.head("SceneFile$Probe", "", true, 0, null, -1);
        Player player = s.player(1, 1, 2, 1, 1, 1, 3, 1, 1, 1, 4, 1, 2, 1, 5, 1, 3, 1, 5, 2, 4, 1, 5, 3);
        player.sendSysEv(1);
        double[][] axes = {{521, 534}, {505, 518}, {309, 322}};
        double angle = Math.toRadians(30 + 45); // Each block adds a phase of 45 degrees.

        for (int i = 0; i < 3; i++) {
            double a = axes[i][0];
            double b = axes[i][1];
            String sent = (String) ((SceneFile.Probe) player.root.operators[4]).events.elementAt(i);
            assertEquals(i + 1, Integer.parseInt(sent.split(" ")[0]));
            // The expected length is the polar radius of an ellipse with half-axes a and b at the
            // shifted angle.
            assertEquals(a * b / Math.hypot(b * Math.cos(angle), a * Math.sin(angle)),
                    Double.parseDouble(sent.split(" ")[1]), 1e-9);
        }
    }
}
