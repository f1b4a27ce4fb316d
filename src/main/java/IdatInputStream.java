import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of one IDAT chunk of a PNG stream. When none remain, available() gives -1 and PngImg
 * sets remaining to the length of a following IDAT chunk; read(byte[], int, int), which the inflater
 * calls in the middle of a row, goes on into a following IDAT chunk itself.
 */
public class IdatInputStream extends InputStream {

    public int remaining;
    private InputStream in;

    //---------------------------------------------------------------------------------------------

    public IdatInputStream(InputStream in, int length) {
        this.in = in;
        remaining = length;
    }

    //---------------------------------------------------------------------------------------------

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        remaining--;
        return in.read();
    }

    //---------------------------------------------------------------------------------------------

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining <= 0) { // A row may go on in a following IDAT chunk: skip the CRC and its head.
            DataInputStream data = new DataInputStream(in);
            in.mark(16);
            data.skipBytes(4);
            int next = data.readInt();
            if (data.readInt() != 0x49444154) {
                in.reset();
                return -1;
            }
            remaining = next;
        }
        int count = in.read(buffer, offset, Math.min(length, remaining));
        if (count > 0) {
            remaining -= count;
        }
        return count;
    }

    //---------------------------------------------------------------------------------------------

    public int available() {
        return remaining > 0 ? remaining : -1;
    }

}
