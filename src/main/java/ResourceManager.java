import java.util.Hashtable;

/**
 * The resources of a scene: resource name -> the bytes of that PNG file.
 */
public class ResourceManager {
    public Hashtable resources = new Hashtable();
}
