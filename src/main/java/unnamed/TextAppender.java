package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Puts a text into a chat view, broken into lines at its width, at spaces where it can; the last
 * line is left for the caller to end.
 */
public final class TextAppender
{
	public static void append(ScrollView view, String text, int fontStyle, int colour, int block)
	{
		Font font = ScrollView.getFont(fontStyle);
		// Leaves a pixel on each side; ScrollView draws text at x 1.
		int width = view.getWidth() - 2;
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int space = -1;
			// A line always takes at least one character, even one wider than the view, so the
			// loop always moves forward.
			while (end < text.length() && text.charAt(end) != '\n'
					&& (end == start || font.substringWidth(text, start, end - start + 1) <= width)) {
				if (text.charAt(end) == ' ')
					space = end;
				end++;
			}
			// Breaks at the last space only when the width cut the line, not at a newline or at
			// the end of the text.
			if (end < text.length() && text.charAt(end) != '\n' && space > start)
				end = space;
			view.addLine(text.substring(start, end), colour, fontStyle, block);
			start = end;
			if (start < text.length()) {
				view.endLine(block);
				// The space or newline at the break is dropped and does not start the next line.
				if (text.charAt(start) == ' ' || text.charAt(start) == '\n')
					start++;
			}
		}
	}
}
