/*
 * Checks that DataLoader returns images and pictures at their expected sizes, both when read on
 * demand and after preloadImages has filled memory, with the phone running without the game.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DataLoaderTest {

    private static void assertSize(int width, int height, Image image) {
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    @Test
    public void imagesAndPicturesReadFromFilesAndFromMemory() {
        Phone.start(false);
        assertSize(224, 26, DataLoader.getImage("cfsy"));
        assertSize(40, 60, DataLoader.getPic("c0314"));
        // After preloading, a name already read must keep its size.
        DataLoader.preloadImages();
        assertSize(224, 26, DataLoader.getImage("cfsy"));
        assertSize(116, 32, DataLoader.getImage("tinf"));
        assertSize(30, 45, DataLoader.getPic("c1412"));
    }
}
