/*
 * Drives clock-hand outputs from the local time corrected by an offset fetched once from a time
 * service. A system event with id 1 starts a thread that runs measureDeltaTime. Every other system
 * event first reports the measurement outcome, once per instance, then sends hand angles and
 * calendar values for the corrected time. The offset and status are static and shared by all
 * instances, and until a measurement succeeds the offset is 0, so the plain local clock is used.
 */
import java.awt.Event;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class AtomicClockBlock extends OutportBlock implements Runnable {

    /**
     * Milliseconds added to the local clock; e.g. a service time 1500 ms ahead of the local clock
     * gives 1500.
     */
    private static volatile long deltaTime;
    /**
     * Per instance, so each block sends its outcome pulse only once even though the measurement is
     * shared.
     */
    private boolean retrieveInfoSent = false;
    // 0: not measured yet, 1: measured, 2: measuring failed
    private static volatile int status = 0;
    
    // angle offset added to the hands
    double delta;

    //---------------------------------------------------------------------------------------------

    public AtomicClockBlock() {
        delta = 21.;
    }
    
    public void handleEv(bob arg, int inportNum) {
        _arg = arg;
    }

    //---------------------------------------------------------------------------------------------

    public void init() {
        enableSysEv(1);
        enableSysEv(0);
    }

    //---------------------------------------------------------------------------------------------

    public void run() {
        measureDeltaTime();
    }

    //---------------------------------------------------------------------------------------------

    private static synchronized void measureDeltaTime() {
        // Together with synchronized, this check means only the first thread measures; later calls
        // return at once.
        if (status != 0) {
            // already done/aborted
            return;
        }

        try {
            // The service address can be overridden with the clockservice system property.
            URL url = new URL(System.getProperty("clockservice", "http://203.0.113.6:1080/clockservice/AtomicClock"));
            DataInputStream is = new DataInputStream(
                    url.openConnection().getInputStream());
            long atomicTime;
            try {
                // The first response line must be epoch milliseconds; a missing or unparsable line
                // ends in the catch and sets status 2.
                atomicTime = Long.parseLong(is.readLine());
            } finally {
                is.close();
            }

            TimeZone gmtZone = new SimpleTimeZone(0, "GMT");
            long systemGMTTime = (new GregorianCalendar(gmtZone, Locale.US))
                    .getTime().getTime();

            deltaTime = atomicTime - systemGMTTime;
            status = 1;
        } catch(Exception e) {
            status = 2;
        }

    }

    //---------------------------------------------------------------------------------------------

    public void handleSysEv(Event _evt) {
        if (_evt.id == 1) {
            new Thread(this).start();
        } else {
            if (status == 1 && ! retrieveInfoSent) {
                sendPulse("Atomic time found");
                retrieveInfoSent = true;
            }
            if (status == 2 && ! retrieveInfoSent) {
                sendPulse("Unable to find atomic time");
                retrieveInfoSent = true;
            }

            Date now = new Date(System.currentTimeMillis() + deltaTime);

            int cycles = 8;
            double seconds = now.getTime() % 1000 / 1000.0 + now.getSeconds();
            // Rounds down to eighths of a second: 12.37 s gives floor(98.96)/8 = 12.25, so with
            // delta 21 the automatic hand gets 94.5 degrees.
            seconds = Math.floor(seconds*cycles)/cycles;
            sendNumber("Quartz Second Angle", 6 * now.getSeconds());
            sendNumber("Automatic Second Angle", delta + 6 * seconds);
            sendNumber("Minute Angle", delta + 6 * now.getMinutes() + now.getSeconds() * .1);
            sendNumber("Hour Angle", delta + 30 * now.getHours() + now.getMinutes() * .5);
            sendNumber("Date Angle", 11.6129 * now.getDate());
            sendNumber("Date", now.getDate() - 1);
            sendNumber("Day", now.getDay());
            sendNumber("Month", now.getMonth());
            
        }
    }

}

//-----------------------------------------------------------------------------
