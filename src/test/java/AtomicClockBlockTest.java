/*
 * Runs AtomicClockBlock in a root container beside a Probe, with the block's outports 1, 2 and 3
 * connected to the probe's inports of the same numbers (objects 0 root, 1 block, 2 probe). Before
 * each test the block's static status and deltaTime are reset by reflection and the clockservice
 * property points at a free local port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;

/**
 * The clock block against a clock service on this machine, and without one.
 */
public class AtomicClockBlockTest {
    private int port;

    @Before
    public void resetTheMeasurementAndFindAFreePort() throws Exception {
        Field status = AtomicClockBlock.class.getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(null, 0);
        Field deltaTime = AtomicClockBlock.class.getDeclaredField("deltaTime");
        deltaTime.setAccessible(true);
        deltaTime.setLong(null, 0);
        // Port 0 asks for any free port; the socket closes at once so the service can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("clockservice", "http://localhost:" + port + "/clockservice/AtomicClock");
    }

    /** Runs the block until it found or gave up, then a few frames more; checks its hour angle. */
    private void run(String pulse, long offset) throws Exception {
        SceneFile s = new SceneFile();
        s.container(true, new Rectangle(0, 0, 1, 1), 0, 2);
        s.head("AtomicClockBlock", "", true, 0, null, -1)
                .outports("Atomic time found", "Unable to find atomic time", "Hour Angle");
        s.head("SceneFile$Probe", "", true, 0, null, -1);
        Player player = s.player(1, 1, 2, 1, 1, 2, 2, 2, 1, 3, 2, 3);
        SceneFile.Probe probe = (SceneFile.Probe) player.root.operators[1];
        player.sendSysEv(1);

        // Up to 200 passes of 50 ms, 10 s in all, until inport 1 or 2 got its event; the two
        // frames after let an hour angle follow.
        for (int i = 0; i < 200 && !probe.events.contains("1 null") && !probe.events.contains("2 null"); i++) {
            Thread.sleep(50);
            player.frame();
        }
        player.frame();
        player.frame();
        assertTrue(probe.events.contains(pulse));
        assertEquals(probe.events.indexOf(pulse), probe.events.lastIndexOf(pulse)); // Once.

        Date time = new Date(System.currentTimeMillis() + offset);
        // 30 degrees an hour and half a degree a minute, plus 21: at 3:10 that is 21 + 90 + 5 =
        // 116.
        double expected = 21 + 30 * time.getHours() + time.getMinutes() * .5;
        double got = Double.parseDouble(probe.last().substring(2));
        // Maps the difference into -180 to 180, so angles a full turn apart agree: got 116 and
        // expected 476 give 0; within 1 degree passes.
        assertEquals(0, ((got - expected) % 360 + 540) % 360 - 180, 1);
    }

    @Test
    public void withTheServiceTheHandsShowItsTime() throws Exception {
        long fiveHours = 5 * 3600 * 1000;
        // The service gets the port and an offset of five hours in ms, which run expects the hands
        // to show.
        ClockService.main(new String[] {"" + port, "" + fiveHours});
        run("1 null", fiveHours);
    }

    @Test
    public void withoutTheServiceTheHandsShowThisMachinesTime() throws Exception {
        run("2 null", 0);
    }
}
