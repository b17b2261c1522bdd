package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What a list row shows, filled by the list's renderer before the row is painted.
 */
public final class ListItem
{
	/**
	 * Renderers overwrite the fields they use, because one item is reused for every row.
	 */
	public String text;
	public int color;
	public int fontId;
	public Image icon;
	public Image secondIcon;
	public Image thirdIcon;
	public Image fourthIcon;
	public Image rightIcon;
	public Image secondRightIcon;
	public boolean showNumber;
	public int number;
	public int offset;
}
