/*
 * Shows a scrollable block of help text. The constructor wraps the string once into lines in a
 * small bold font. paint draws those lines from the scroll index downward, and keyPressed moves
 * that index with the up and down game actions, then repaints. The text is black and begins below
 * the header height that Painter.drawHeader returns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas
    extends Canvas
{
    private int m_nWidth;
    private int m_nHeight;
    private int m_nScroll = 0;
    private Vector m_vLines;
    private String m_sHelpStr = "";
	private Font m_fontHelpFont;


    public HelpCanvas(String helpStr)
    {
        // Dimensions and font are set before wrapText runs, because the wrapping measures against
        // them.
        m_nWidth = getWidth();
        m_nHeight = getHeight();
        m_sHelpStr = helpStr;

        m_fontHelpFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        wrapText();
    }

    public final void paint(Graphics g)
    {
		int extray = Painter.drawHeader(g, m_nWidth, m_nHeight);

		g.setFont(m_fontHelpFont);
		g.setColor(0, 0, 0);

		// count is the on-screen row, so the line at m_nScroll is drawn at the top; lines past the
		// bottom edge are still passed to drawString and fall off-screen.
		int count = 0;

		for(int i = m_nScroll; i < m_vLines.size(); i++)
		{
			g.drawString((String) m_vLines.elementAt(i), 5, 2 + extray + (count * (m_fontHelpFont.getHeight() + 1)), Graphics.TOP | Graphics.LEFT);
			count = count + 1;
		}
    }

    /**
     * cursor marks the start of the current line and lastSpace the last break that fitted. A space
     * past width - 10 breaks at the previous space and becomes the next break. A newline forces a
     * break, splitting once at lastSpace if the text is too wide. The final character, a space
     * too, flushes the rest, with a limit of width - 8.
     */
    private void wrapText()
    {
        char[] chars = m_sHelpStr.toCharArray();

        m_vLines = new Vector();

        int cursor = 0;
        int lastSpace = 0;

        for(int i = 0; i < chars.length; i++)
        {
            if(chars[i] == ' ' && i < chars.length - 1)
            {
                int w = m_fontHelpFont.charsWidth(chars, cursor, i - cursor);

                if(w < m_nWidth - 10)
                {
                    lastSpace = i;
                } else
                {
                    m_vLines.addElement(new String(chars, cursor, lastSpace - cursor));
                    cursor = lastSpace + 1;
                    lastSpace = i;
                }
            } else if(chars[i] == '\n')
            {
                int w = m_fontHelpFont.charsWidth(chars, cursor, i - cursor);

                // On a 128-pixel screen, text before a newline stays one line if it is under 120
                // pixels wide; wider text is split once at lastSpace into two lines.
                if(w < m_nWidth - 8)
                {
                    m_vLines.addElement(new String(chars, cursor, i - cursor));
                    lastSpace = i;
                    cursor = i + 1;
                } else
                {
                    m_vLines.addElement(new String(chars, cursor, lastSpace - cursor));
                    m_vLines.addElement(new String(chars, lastSpace + 1, (i - (lastSpace + 1))));
                    cursor = i + 1;
                }
            } else if(i == chars.length - 1)
            {
                int w = m_fontHelpFont.charsWidth(chars, cursor, i - cursor);

                if(w < m_nWidth - 8)
                {
                    m_vLines.addElement(new String(chars, cursor, i - cursor + 1));
                } else
                {
                    m_vLines.addElement(new String(chars, cursor, lastSpace - cursor));
                    m_vLines.addElement(new String(chars, lastSpace + 1, i - lastSpace));
                }
            }
        }
    }


    public final void keyPressed(int keyCode)
    {
        // Each key press scrolls by one wrapped line, and the index stays between 0 and the last
        // line, so at least one line is shown at the top.
        switch(getGameAction(keyCode))
        {
            case Canvas.UP:
                m_nScroll--;

                if(m_nScroll < 0)
                    m_nScroll = 0;
                break;
            case Canvas.DOWN:
                m_nScroll++;

                if(m_nScroll > m_vLines.size() - 1)
                    m_nScroll = m_vLines.size() - 1;
                break;
        }

        // Any key repaints, even one that maps to no scroll action.
        repaint();
    }
}
