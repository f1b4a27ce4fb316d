//-----------------------------------------------------------------------------

public class EllipseLengthBlockTwo extends OutportBlock {
    
    /**
     * A and B are the half-axes along x and y; phase, in degrees, shifts every input angle.
     */
    double A, B, phase;
    
    public EllipseLengthBlockTwo() {
        A = 505.;
        B = 518.;
        phase = 45.;
        
    }
    //---------------------------------------------------------------------------------------------
    
    public void handleEv(bob arg, int inportNum) {
        _arg = arg;
        
        switch (inportNum) {
        case 1: // angle
            inport_angle(((bob10) _arg).value);
            break;
        }
    }
    
    /**
     * Sends the distance from the centre to the ellipse along angle + phase degrees, turned into
     * the ellipse parameter by atan; e.g. angle -45 gives 505 (A) and angle 45 gives 518 (B).
     */
    public void inport_angle(double angle) {
        double phi = angle + phase;
        phi = Math.atan(A/B*Math.tan((phi)*Math.PI/180.));
        double x = A*Math.cos(phi);
        double y = B*Math.sin(phi);
        sendNumber("length", Math.sqrt(x*x+y*y));
    }
    
    public void init() {
    }

    
}
