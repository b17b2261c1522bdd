/*
 * Cuts the resource image into square tiles from left to right, each as wide as the strip is high.
 * A leftover narrower than a tile is dropped; a 100×16 strip gives 6 images.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Square images cut from one strip, as high as the strip.
 */
final class ImageList
{
	final Vector images = new Vector();

	ImageList(String resource) throws IOException
	{
		Image strip = Image.createImage(resource);
		int size = strip.getHeight();
		for (int x = 0; x + size <= strip.getWidth(); x += size)
			images.addElement(Image.createImage(strip, x, 0, size, size, Sprite.TRANS_NONE));
	}

	Image getImage(int i)
	{
		return (Image) images.elementAt(i);
	}
}
