/*
 * Each image is written by ImageIO and decoded by PngImg.getImageData, whose result is {{width,
 * height}, pixels as 0xRRGGBB, alpha or null}, then compared pixel by pixel. The second test
 * rewrites a file with each IDAT chunk split in two under new CRCs, and also decodes a
 * 3000-pixel-wide image; the third feeds 16-bit gray samples.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * PngImg against the samples of the images that ImageIO writes.
 */
public class PngImgTest {

    /**
     * Fills the image with rows of noise, planes, repeats and zeros: for an indexed image ImageIO
     * then writes each of the five row filters.
     */
    private static byte[] png(BufferedImage image) throws IOException {
        WritableRaster raster = image.getRaster();
        // Fixed seed, so every run writes the same bytes.
        Random random = new Random(2);

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                for (int b = 0; b < raster.getNumBands(); b++) {
                    // Rows by y mod 5: 0 noise, 1 and 2 a gradient (x 2, y 1, band 0 gives 17), 3
                    // a copy of row 2, 4 zeros; row 0 is noise, so the copy never reads row -1.
                    raster.setSample(x, y, b, y % 5 == 0 ? random.nextInt(256) : y % 5 < 3 ? x * 5 + y * 7 + b * 50
                            : y % 5 == 3 ? raster.getSample(x, y - 1, b) : 0);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void check(BufferedImage image, byte[] png) {
        int[][] got = new PngImg().getImageData(new ByteArrayInputStream(png));
        boolean gray = image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY;
        boolean alpha = image.getColorModel().hasAlpha();
        assertEquals(image.getWidth(), got[0][0]);
        assertEquals(image.getHeight(), got[0][1]);
        // The alpha array exists exactly when the image has alpha.
        assertEquals(alpha, got[2] != null);

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int i = y * image.getWidth() + x;
                int argb = image.getRGB(x, y);
                if (gray) { // Samples as they are, where getRGB would convert them.
                    // A gray sample 0x40 becomes 0x404040; the alpha sample goes in the top byte.
                    argb = image.getRaster().getSample(x, y, 0) * 0x10101;
                    if (alpha) argb |= image.getRaster().getSample(x, y, 1) << 24;
                }
                assertEquals(argb & 0xffffff, got[1][i]);
                // >>> keeps the alpha 0 to 255 where >> would give a negative value for alpha 128
                // or more.
                if (alpha) assertEquals(argb >>> 24, got[2][i]);
            }
        }
    }

    @Test
    public void eachColourTypeGivesThePixelsAndAlphaWritten() throws Exception {
        // Gray with straight, not premultiplied, 8-bit alpha.
        ComponentColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true,
                false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        byte[] palette = new byte[256];
        // The same bytes serve as red, green, blue and alpha, so entry i is a gray whose alpha
        // equals its level.
        new Random(3).nextBytes(palette);
        BufferedImage[] images = {
            new BufferedImage(16, 15, BufferedImage.TYPE_BYTE_GRAY),
            new BufferedImage(grayAlpha, grayAlpha.createCompatibleWritableRaster(16, 15), false, null),
            new BufferedImage(16, 15, BufferedImage.TYPE_3BYTE_BGR),
            new BufferedImage(16, 15, BufferedImage.TYPE_4BYTE_ABGR),
            new BufferedImage(16, 15, BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(8, 256, palette, palette, palette, palette))};

        for (BufferedImage image : images) {
            check(image, png(image));
        }
    }

    private static void chunk(DataOutputStream out, byte[] typeAndData, int from, int to) throws IOException {
        // PNG chunk: length, type, data, and a CRC over type and data; typeAndData holds the type
        // in bytes 0 to 3, and from, to pick the data part.
        CRC32 crc = new CRC32();
        crc.update(typeAndData, 0, 4);
        crc.update(typeAndData, from, to - from);
        out.writeInt(to - from);
        out.write(typeAndData, 0, 4);
        out.write(typeAndData, from, to - from);
        out.writeInt((int) crc.getValue());
    }

    @Test
    public void dataSpreadOverTwoIdatChunks() throws Exception {
        BufferedImage image = new BufferedImage(16, 15, BufferedImage.TYPE_4BYTE_ABGR);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png(image)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 8-byte PNG signature, copied as is.
        out.write(in.readNBytes(8));

        while (in.available() > 0) {
            // Length, then type and data; the old CRC is read and dropped, as chunk() computes a
            // new one.
            byte[] chunk = in.readNBytes(4 + in.readInt());
            in.readInt();
            // IDAT data is cut at its middle: 100 data bytes give a chunk of 104 and half 54, so
            // bytes 4 to 54 and 54 to 104; other chunks keep half at their length and are written
            // whole.
            int half = new String(chunk, 0, 4).equals("IDAT") ? 4 + (chunk.length - 4) / 2 : chunk.length;
            chunk(out, chunk, 4, half);
            if (half < chunk.length) chunk(out, chunk, half, chunk.length);
        }
        check(image, bytes.toByteArray());
        BufferedImage wide = new BufferedImage(3000, 40, BufferedImage.TYPE_3BYTE_BGR); // A chunk ends within a row.
        check(wide, png(wide));
    }

    @Test
    public void aBadHeaderThrowsNothingOutOfGid() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The only check is that PngImg returns without throwing and gives no alpha array.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_USHORT_GRAY), "png", bytes); // 16 bits a sample.
        assertEquals(null, new PngImg().getImageData(new ByteArrayInputStream(bytes.toByteArray()))[2]);
    }
}
