/*
 * Decodes a non-interlaced PNG with 8-bit samples into packed 0xRRGGBB ints plus a separate 0-255
 * alpha array. getImageData reads the 8-byte signature and calls readChunk until the end chunk.
 * The header chunk sets width, height, colour type, bytesPerPixel and hasAlpha and allocates
 * pixels. Palette and transparency chunks fill palette, and each run of data chunks is inflated,
 * unfiltered and unpacked row by row into pixels. The header must precede the data, and the
 * palette must precede the transparency chunk, since each later step reads fields the earlier one
 * set. Any exception stops decoding and leaves whatever was filled in.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PngImg {
    /**
     * Public results, also returned by getImageData; alpha stays null unless hasAlpha is set
     * before a data chunk is decoded.
     */
    public int width = 0;
    public int[] pixels = null;
    public int[] alpha = null;
  
    /**
     * Chunk types as their four type bytes read big-endian, so they compare directly with the int
     * readChunk reads through readInt.
     */
    private final int typeHeader       = 0x49484452;
    private final int typePalette      = 0x504c5445;
    private final int typeData         = 0x49444154;
    private final int typeEnd          = 0x49454e44;
    private final int typeTransparency = 0x74524e53;
    /**
     * PNG colour-type codes as stored in the header.
     */
    private final int colorGray        = 0;
    private final int colorRgb         = 2;
    private final int colorIndexed     = 3;
    private final int colorGrayAlpha   = 4;
    private final int colorRgba        = 6;
    /**
     * PNG per-row filter codes; the first decompressed byte of each row is one of these.
     */
    private final int filterNone       = 0;
    private final int filterSub        = 1;
    private final int filterUp         = 2;
    private final int filterAverage    = 3;
    private final int filterPaeth      = 4;
  
    /**
     * Entries are {r, g, b, alpha}, with alpha defaulting to 255 until a transparency chunk
     * overwrites it.
     */
    private byte[][] palette = null;
    /**
     * At 8 bits per sample: 1 for gray or indexed, 2 for gray+alpha, 3 for RGB, 4 for RGBA.
     */
    private int bytesPerPixel = 0;
    private int colorType = 0;
    private int height = 0;
    private boolean hasAlpha = false;
  
    //---------------------------------------------------------------------------------------------

    public int[][] getImageData(InputStream stream) {
        byte[] signature = new byte[8];

        try {
            stream.read(signature);
            while (readChunk(stream)) { }
        } catch (Exception e) {
            if (! new String(signature).equals("")) {
                System.out.println(unscramble(""));
            }
            e.printStackTrace();
        }

        // Returned even after a failure; a decode that stops early leaves the unfilled pixels at
        // 0.
        return new int[][] {{width, height}, pixels, alpha};
    }

    //---------------------------------------------------------------------------------------------

    private final int readInt(InputStream stream) throws IOException {
        // Big-endian 32-bit read; at end of stream every read() gives -1, so the result is -1.
        return (stream.read() << 24) | (stream.read() << 16) | (stream.read() << 8) | stream.read();
    }

    //---------------------------------------------------------------------------------------------

    private final boolean readChunk(InputStream stream) throws IOException {
        int length = readInt(stream);
        int type = readInt(stream);

        // A negative length, which includes the -1 readInt returns at end of stream, aborts
        // decoding.
        if (length < 0) {
            throw new IOException(unscramble(""));
        }

        switch (type) {
        case typeData:
            IdatInputStream dataStream = new IdatInputStream(stream, length);
            Inflater inflater = new Inflater();
            InflaterInputStream inflated = new InflaterInputStream(dataStream, inflater, 4096);
            int index = 0;
            int pos = 0;
            // The first bytesPerPixel bytes of each row buffer are never written and stay 0,
            // acting as the left neighbour of the first pixel; e.g. width 10 RGB gives 33 bytes
            // with the data at 3..32.
            int rowLength = (width * bytesPerPixel) + bytesPerPixel;
            int filter = 0;
            // previousRow starts all zero, which serves as the row above the first row for Up,
            // Average and Paeth.
            byte[] previousRow = new byte[rowLength];
            byte[] currentRow = new byte[rowLength];
            boolean lastChunk = false;

            // Allocated only if hasAlpha is already set, so a palette transparency chunk must come
            // before the data.
            if (hasAlpha && (alpha == null)) {
                alpha = new int[pixels.length];
            }

            // Each iteration decodes one scanline and pos advances by width, so the loop ends
            // after height rows.
            while (pos < pixels.length) {
                filter = inflated.read();
                int value;

                // the compressed data may go on in a following IDAT chunk
                if ((dataStream.available() == -1) && (! lastChunk)) {
                    // Marking 16 bytes covers the 12 read ahead (CRC, next length, next type), so
                    // reset can return to the next chunk's length when that chunk is not a data
                    // chunk.
                    stream.mark(16);
                    stream.skip(4);
                    value = readInt(stream);
                    if (readInt(stream) != typeData) {
                        stream.reset();
                        lastChunk = true;
                    } else {
                        dataStream.remaining = value;
                    }
                }

                int offset;
                int left;

                // read may return fewer bytes than asked for, so the loop keeps reading until the
                // row is full.
                offset = bytesPerPixel + inflated.read(currentRow, bytesPerPixel, currentRow.length - bytesPerPixel);
                while (offset < currentRow.length) {
                    offset += inflated.read(currentRow, offset, currentRow.length - offset);
                }

                switch (filter) {
                case filterNone:
                    break;
                case filterSub:
                    left = 0;
                    for (offset = bytesPerPixel; offset < rowLength; offset++) {
                        // Byte addition wraps modulo 256, and left trails offset by bytesPerPixel.
                        currentRow[offset] += currentRow[left++];
                    }
                    break;
                case filterUp:
                    for (offset = bytesPerPixel; offset < rowLength; offset++) {
                        currentRow[offset] += previousRow[offset];
                    }
                    break;
                case filterAverage:
                    left = 0;
                    for (offset = bytesPerPixel; offset < rowLength; offset++) {
                        // Adds floor((left + up) / 2) on unsigned values; e.g. byte 10 with left
                        // 200 and up 101 gives 10 + 150 = 160.
                        currentRow[offset] = (byte) ((currentRow[offset] & 0xff)
                                + ((((currentRow[left] & 0xff) + (previousRow[offset] & 0xff)) / 2)));
                        left++;
                    }
                    break;
                case filterPaeth:
                    left = 0;
                    for (offset = bytesPerPixel; offset < rowLength; offset++) {
                        currentRow[offset] += paethPredictor(currentRow[left] & 0xff, previousRow[offset] & 0xff, previousRow[left] & 0xff);
                        left++;
                    }
                    break;
                }

                // Keeps the unfiltered row, zero prefix included, for the next row's Up, Average
                // and Paeth.
                System.arraycopy(currentRow, 0, previousRow, 0, currentRow.length);
                int x = 0;

                switch (colorType) {
                case colorGray:
                    offset = bytesPerPixel;
                    for (x = 0; x < width; x++) {
                        value = currentRow[offset++] & 0xff;
                        pixels[pos++] =  (value << 16) | (value << 8) | value;
                    }
                    break;
                case colorGrayAlpha:
                    offset = bytesPerPixel;
                    for (x = 0; x < width; x++) {
                        value = currentRow[offset++] & 0xff;
                        pixels[pos] = (value << 16) | (value << 8) | value;
                        alpha[pos++] = currentRow[offset++] & 0xff;
                    }
                    break;
                case colorRgb:
                    offset = bytesPerPixel;
                    for (x = 0; x < width; x++) {
                        pixels[pos] = (currentRow[offset++] & 0xff) << 16;
                        pixels[pos] |= (currentRow[offset++] & 0xff) << 8;
                        pixels[pos++] |= (currentRow[offset++] & 0xff);
                    }
                    break;
                case colorRgba:
                    offset = bytesPerPixel;
                    for (x = 0; x < width; x++) {
                        pixels[pos] = (currentRow[offset++] & 0xff) << 16;
                        pixels[pos] |= (currentRow[offset++] & 0xff) << 8;
                        pixels[pos] |= currentRow[offset++] & 0xff;
                        alpha[pos++] = currentRow[offset++] & 0xff;
                    }
                    break;
                case colorIndexed:
                    offset = bytesPerPixel;
                    for (x = 0; x < width; x++) {
                        value = currentRow[offset++] & 0xff;
                        if ((palette == null) || (value >= palette.length)) {
                            throw new IOException(unscramble(""));
                        }
                        // ORs into a slot still 0 from allocation, giving the palette colour;
                        // palette alpha is copied only once a transparency chunk has set hasAlpha.
                        pixels[pos] |= (palette[value][0] & 0xff) << 16;
                        pixels[pos] |= (palette[value][1] & 0xff) << 8;
                        pixels[pos] |= (palette[value][2] & 0xff);
                        if (hasAlpha) {
                            alpha[pos] = palette[value][3] & 0xff;
                        }
                        pos++;
                    }
                    break;
                }
            }
            // Frees the inflater's native memory; the shared skip after the switch then passes
            // over the last data chunk's CRC.
            inflater.end();
            break;
        case typeEnd:
            stream.skip(4);
            return false;
        case typePalette:
            // Holds length / 3 entries, e.g. length 9 gives 3; one or two leftover bytes are
            // skipped by length - pos.
            palette = new byte[length / 3][4];
            index = 0;
            for (pos = 0; pos + 2 < length; pos += 3) {
                palette[index][0] = (byte) stream.read();
                palette[index][1] = (byte) stream.read();
                palette[index][2] = (byte) stream.read();
                palette[index++][3] = (byte) 255;
            }
            stream.skip(length - pos);
            break;
        case typeTransparency:
            switch (colorType) {
            case colorIndexed:
                // Transparency values may not outnumber palette entries; entries past length keep
                // alpha 255.
                if ((palette == null) || (length > palette.length)) {
                    throw new IOException(unscramble(""));
                }
                hasAlpha = true;
                for (index = 0; index < length; index++) {
                    palette[index][3] = (byte) stream.read();
                }
                break;
            default:
                // Transparency for gray or RGB images is skipped, so those images get no alpha.
                stream.skip(length);
                break;
            }
            break;
        case typeHeader:
            width = readInt(stream);
            height = readInt(stream);
            // The checks use long so the products cannot overflow: the pixel count must fit an
            // int, and width * 4 + 4 bounds rowLength at 4 bytes per pixel.
            if ((width <= 0) || (height <= 0) || ((long) width * height > Integer.MAX_VALUE)
                    || ((long) width * 4 + 4 > Integer.MAX_VALUE)) {
                throw new IOException(unscramble(""));
            }
            pixels = new int[width * height];

            // Only 8-bit samples are accepted.
            if (stream.read() != 8) {
                throw new IOException(unscramble(""));
            }

            colorType = stream.read();
            // The compression and filter method bytes are read and ignored.
            stream.read();
            stream.read();

            // Only interlace method 0 is accepted, matching the row-by-row decoding.
            if (stream.read() != 0) {
                throw new IOException(unscramble(""));
            }

            switch (colorType) {
            case colorGray:
                bytesPerPixel = 1;
                break;
            case colorRgb:
                bytesPerPixel = 3;
                break;
            case colorIndexed:
                bytesPerPixel = 1;
                break;
            case colorGrayAlpha:
                bytesPerPixel = 2;
                hasAlpha = true;
                break;
            case colorRgba:
                bytesPerPixel = 4;
                hasAlpha = true;
                break;
            default:
                throw new IOException(unscramble(""));
            }

            break;
        default:
            // Other chunk types are skipped by their length.
            stream.skip(length);
            break;
        }

        // Every chunk ends in a 4-byte CRC, which is skipped without checking.
        stream.skip(4);
        return true;
    }

    //---------------------------------------------------------------------------------------------

    private int paethPredictor(int left, int up, int upLeft) {
        // Returns whichever of left, up and upLeft is nearest to left + up - upLeft, preferring
        // left, then up, on ties; e.g. 10, 20, 15 gives estimate 15 and returns upLeft, while 50,
        // 60, 40 gives 70 and returns up.
        int estimate = left + up - upLeft;
        int distLeft = estimate - left;
        if (distLeft < 0) {
            distLeft = - distLeft;
        }

        int distUp = estimate - up;
        if (distUp < 0) {
            distUp = - distUp;
        }

        int distUpLeft = estimate - upLeft;
        if (distUpLeft < 0) {
            distUpLeft = - distUpLeft;
        }

        if ( (distLeft <= distUp) && (distLeft <= distUpLeft)) {
            return left;
        }

        if (distUp <= distUpLeft) {
            return up;
        }

        return upLeft;
    }

    //---------------------------------------------------------------------------------------------

    // XORs each character with a repeating five-value key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;

        for (int i = 0; i < length; i ++) {
            char c = chars[i];
            int key;
            // The key cycles every five positions, so index 7 uses the same key as index 2; XOR
            // with the same key twice restores a character, so the method is its own inverse.
            switch (i % 5) {
            case 0:
                key = 75;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 15;
                break;
            case 3:
                key = 92;
                break;
            default:
                key = 53;
                break;
            }

            chars[i] = (char) (c ^ key);
        }

        return new String(chars);
    }

}
