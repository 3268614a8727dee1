/*
 * Draws an alert box on a canvas. Each paint call wraps the text to the screen width, then draws a
 * title bar, a filled body sized to the number of wrapped lines, and a border around both. Colours
 * come from the parent MIDlet's branding lookup, and the box starts below the offset that
 * Painter.fillBackground returns.
 */
package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AlertCanvas extends Canvas
{
	private int m_nWidth;
	private int m_nHeight;
	private String m_sTitle = "";
	private String m_sText = "";
	private Sudoku m_midletParent;

	public AlertCanvas(String title, String text, Sudoku midletParent)
	{
		m_midletParent = midletParent;
		m_nWidth = getWidth();
		m_nHeight = getHeight();
		m_sTitle = title;
		m_sText = text;
	}

	public final void paint(Graphics g)
	{
		int extray = Painter.fillBackground(g, m_nWidth, m_nHeight, m_midletParent.branding.getColor("BackgroundColor"));

		Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

		char[] chars = m_sText.toCharArray();
		Vector lines = new Vector();

		int cursor = 0;
		int lastSpace = 0;

		// Greedy word wrap: cursor marks the start of the current line and lastSpace the last
		// space that still fitted.
		for(int i = 0; i < chars.length; i++)
		{
			if(chars[i] == ' ' && i < chars.length - 1)
			{
				// On a 128-pixel screen, a space breaks the line once the text since cursor
				// reaches 118 pixels, and the line ends at the previous space.
				int w = small.charsWidth(chars, cursor, i - cursor);

				if(w < m_nWidth - 10)
				{
					lastSpace = i;
				} else
				{
					lines.addElement(new String(chars, cursor, lastSpace - cursor));
					cursor = lastSpace + 1;
					lastSpace = i;
				}
			} else
			{
				// The last character flushes the rest of the text; a trailing space also lands
				// here because the first branch skips it. If the rest is under width - 8 it stays
				// one line; otherwise it is split once at lastSpace.
				if(i == chars.length - 1)
				{
					int w = small.charsWidth(chars, cursor, i - cursor);

					if(w < m_nWidth - 8)
					{
						lines.addElement(new String(chars, cursor, i - cursor + 1));
					} else
					{
						lines.addElement(new String(chars, cursor, lastSpace - cursor));
						lines.addElement(new String(chars, lastSpace + 1, i - lastSpace));
					}
				}
			}
		}

		g.setColor(m_midletParent.branding.getColor("AlertTitleBarFillColor"));
		g.fillRect(3, 5 + extray, m_nWidth - 6, small.getHeight());
		g.setColor(m_midletParent.branding.getColor("AlertTitleBarTextColor"));
		g.setFont(small);
		g.drawString(m_sTitle, 5, 5 + extray, Graphics.TOP | Graphics.LEFT);
		g.setColor(m_midletParent.branding.getColor("AlertBackgroundColor"));
		// Each body line takes the font height plus one pixel, so three lines need 3 * (h + 1)
		// pixels below the title bar.
		g.fillRect(3, 5 + extray + small.getHeight(), m_nWidth - 6, (small.getHeight() + 1) * lines.size());
		g.setColor(m_midletParent.branding.getColor("AlertTextColor"));

		for(int i = 0; i < lines.size(); i++)
		{
			g.drawString((String) lines.elementAt(i), 5, 5 + extray + small.getHeight() + (i * (small.getHeight() + 1)), Graphics.TOP | Graphics.LEFT);
		}

		g.drawRect(3, 5 + extray, m_nWidth - 6, ((small.getHeight() + 1) * lines.size()) + small.getHeight());
	}
}
