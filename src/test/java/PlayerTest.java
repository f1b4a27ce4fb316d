/*
 * Drives a Player through handleEvent and sendSysEv, with the example scene file or scenes built
 * by SceneFile, and checks what reached its objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import org.junit.Test;

/**
 * The player's events: system events, connections through containers and the mouse.
 */
public class PlayerTest {

    private static void mouse(Player player, int id, int x, int y) {
        // An AWT event of that id at x, y, with no key or modifiers.
        player.handleEvent(new Event(player, 0, id, x, y, 0, 0));
    }

    @Test
    public void aPressOnAHandOfTheExampleReachesItAndSetsTheCursor() throws Exception {
        // Read relative to the working directory; the press at 100, 60 must reach the root's
        // fourth child.
        Player player = new Player(new DataInputStream(new FileInputStream("example/watch.scene")));
        mouse(player, Event.MOUSE_DOWN, 100, 60);
        assertTrue(player.root.operators[3].drag);
        assertEquals(Cursor.HAND_CURSOR, player.getCursor().getType());
    }

    @Test
    public void aContainerPassesOnWhatReachesItsInport0() throws Exception {
        SceneFile s = new SceneFile();
        // Objects in order: 0 root, 1 inner container, 2 the bob10 inside it, 3 the probe;
        // connection 2,1 to 1,0 feeds the container's inport 0, and 1,0 to 3,7 leads its outport 0
        // to the probe's inport 7.
        s.container(true, new Rectangle(0, 0, 4, 4), 0, 2);
        s.container(true, new Rectangle(0, 0, 2, 2), 0, 1);
        s.head("bob10", "", true, 0, null, -1).writeDouble(5);
        s.writeBoolean(true);
        s.head("SceneFile$Probe", "", true, 0, null, -1);
        Player player = s.player(2, 1, 1, 0, 1, 0, 3, 7);
        player.sendSysEv(1);
        assertEquals(Arrays.asList("7 " + player.root.operators[0]), ((SceneFile.Probe) player.root.operators[1]).events);
    }

    @Test
    public void theMouseGoesToTheChildUnderItUnlessAnotherIsDragged() throws Exception {
        SceneFile s = new SceneFile();
        s.container(true, new Rectangle(0, 0, 10, 4), 0, 2);
        // The two probes overlap at x 4 and 5; the first has the hand cursor, the second cursor
        // 14.
        s.head("SceneFile$Probe", "", true, Cursor.HAND_CURSOR, new Rectangle(0, 0, 6, 4), -1);
        s.head("SceneFile$Probe", "", true, 14, new Rectangle(4, 0, 6, 4), -1);
        Player player = s.player();
        SceneFile.Probe first = (SceneFile.Probe) player.root.operators[0];
        SceneFile.Probe second = (SceneFile.Probe) player.root.operators[1];

        mouse(player, Event.MOUSE_MOVE, 5, 1); // Both are under it: the later one takes it.
        assertNull(player.root.cursorOwner); // Its cursor is 14.
        assertEquals(Cursor.DEFAULT_CURSOR, player.getCursor().getType());
        // The press at 1, 1 is on the first alone, so it drags, and the drag at 5, 1 stays with it
        // though the later probe would take that point; the second then gets an exit.
        mouse(player, Event.MOUSE_DOWN, 1, 1);
        mouse(player, Event.MOUSE_DRAG, 5, 1);
        assertEquals(Arrays.asList(Event.MOUSE_MOVE, Event.MOUSE_EXIT), second.mouse);
        assertEquals(Arrays.asList(Event.MOUSE_DOWN, Event.MOUSE_DRAG), first.mouse);
        assertSame(first, player.root.cursorOwner);
        assertEquals(Cursor.HAND_CURSOR, player.getCursor().getType());
    }
}
