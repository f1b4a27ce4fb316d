/**
 * The carrier of a 2D number event.
 */
public class bob13 extends bob {
    public double value0;
    public double value1;
}
