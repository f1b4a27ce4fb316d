/*
 * Builds scenes with SceneFile, runs frames and compares the root's framePixels with the expected
 * rows; the frame holds 0xRRGGBB, so RED and GREEN are the opaque ARGB given to the PNGs and R and
 * G what they become.
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.Rectangle;
import org.junit.Test;

/**
 * What the containers and images draw into the root's frame.
 */
public class RenderTest {
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int R = 0xff0000;
    private static final int G = 0xff00;

    @Test
    public void containersDrawTheirChildrenAtTheirPlace() throws Exception {
        SceneFile s = new SceneFile("red", SceneFile.png(2, RED, RED, RED, RED));
        // Root 8x4 with background 1: the image at 0,0, a 3x3 container at 3,0 with background 2
        // and an image at its 1,1, so at root 4,1, cut at the container's edge, and a container
        // sharing the root's frame.
        s.container(true, new Rectangle(0, 0, 8, 4), 1, 3);
        s.image("red", new Rectangle(0, 0, 2, 2), -1, false, false, "");
        s.container(true, new Rectangle(3, 0, 3, 3), 2, 1);
        s.image("red", new Rectangle(1, 1, 2, 2), -1, false, false, "");
        s.container(true, null, -2, 1); // Shares the root's frame.
        // Drawn at root coordinates 6, 2, as its container shares the root's frame.
        s.image("red", new Rectangle(6, 2, 2, 2), -1, false, false, "");
        Player player = s.player();
        player.frame();
        assertArrayEquals(new int[] {
            R, R, 1, 2, 2, 2, 1, 1,
            R, R, 1, 2, R, R, 1, 1,
            1, 1, 1, 2, R, R, R, R,
            1, 1, 1, 1, 1, 1, R, R}, player.root.framePixels[0]);
    }

    @Test
    public void anImageTurnedClockwiseInANestedContainerLeavesNoTrace() throws Exception {
        SceneFile s = new SceneFile("bar", SceneFile.png(4, RED, RED, GREEN, GREEN, RED, RED, GREEN, GREEN));
        // Objects: 0 root, 1 inner container at 1,0, 2 image, 3 the bob10 with 90, whose outport 1
        // feeds the image's inport 1.
        s.container(true, new Rectangle(0, 0, 7, 6), 1, 2);
        s.container(true, new Rectangle(1, 0, 6, 6), 0, 1);
        s.image("bar", new Rectangle(1, 2, 4, 2), -1, false, false, "");
        s.head("bob10", "", true, 0, null, -1).writeDouble(90);
        s.writeBoolean(true);
        Player player = s.player(3, 1, 2, 1);
        player.frame();
        player.sendSysEv(1);
        // Turned about the centre 3,3 of its bounds in the inner container, the 4x2 bar covers
        // inner x 2 to 3, y 1 to 4, root columns 3 and 4, red on top; columns 2 and 5 of rows 2
        // and 3, drawn in the first frame, are background again.
        player.frame();
        assertArrayEquals(new int[] {
            1, 0, 0, 0, 0, 0, 0,
            1, 0, 0, R, R, 0, 0,
            1, 0, 0, R, R, 0, 0,
            1, 0, 0, G, G, 0, 0,
            1, 0, 0, G, G, 0, 0,
            1, 0, 0, 0, 0, 0, 0}, player.root.framePixels[0]);
    }

    @Test
    public void imagesBlendTileMaskAndFollowTheirProperty() throws Exception {
        SceneFile s = new SceneFile("half", SceneFile.png(1, 0x80ff0000), "ab", SceneFile.png(2, 0xff111111, 0xff222222),
                "white", SceneFile.png(1, -1));
        // Background 0xff; half-red over it at 0,0 gives red 255*128/255 = 128 and blue
        // 255*127/255 = 127, so 0x80007f.
        s.container(true, new Rectangle(0, 0, 8, 2), 0xff, 8);
        s.image("half", new Rectangle(0, 0, 1, 1), -1, false, false, "");
        // Tiled, so the 2-pixel image repeats across 5.
        s.image("ab", new Rectangle(1, 0, 5, 1), -1, true, false, "");
        s.container(false, new Rectangle(0, 0, 2, 1), 0, 1); // 3: the mask, opaque at its left pixel only.
        s.image("white", new Rectangle(0, 0, 1, 1), -1, false, false, "");
        // Mask container 3 is white at its left pixel and background 0 at its right; the mask's
        // low byte makes column 6 show 0x111111 and leaves column 7 at 0xff.
        s.image("ab", new Rectangle(6, 0, 2, 1), 3, false, false, "");
        s.image("half", new Rectangle(0, 1, 1, 1), -1, false, true, "");
        s.image("white", new Rectangle(1, 1, 1, 1), -1, false, false, "which");
        s.head("bob12", "which", true, 0, null, -1).writeUTF("white");
        s.writeBoolean(false);
        s.head("bob12", "", true, 0, null, -1).writeUTF("ab");
        s.writeBoolean(true);
        // Object 9, the text "ab", is connected through outport 1 to inport 1 of object 8, named
        // "which", which image 7 at 1,1 names as its property; the expected 0x111111 there is the
        // first pixel of "ab".
        Player player = s.player(9, 1, 8, 1);
        player.frame();
        player.sendSysEv(1);
        player.frame();
        assertArrayEquals(new int[] {
            0x80007f, 0x111111, 0x222222, 0x111111, 0x222222, 0x111111, 0x111111, 0xff,
            0x80, 0x111111, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff}, player.root.framePixels[0]);
    }
}
