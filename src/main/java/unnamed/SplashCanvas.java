/*
 * Shows a timed start-up screen and then hands control back to the parent MIDlet. start schedules
 * two timers: one repaints every 200 ms, and one fires at 4000 ms, cancels both timers and calls
 * postSplash. Any key press runs that same task at once. Each paint advances a progress bar. When
 * a splash image loads, paint centres it over a tiled background; otherwise it draws a grid of
 * random digits that shifts one step per paint, with the game name, edition, address and a notice
 * in shadowed text.
 */
package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
    extends Canvas
{
    private Font m_fontText;
    private int m_nWidth;
    private int m_nHeight;
    private int m_nCellSize;
    private int[][] m_naSquares = new int[9][9];
    private Timer m_timerAnim;
    private TimerTask m_ttAnim;
    private Timer m_timerSplash;
    private TimerTask m_ttSplash;
    private Sudoku m_midletParent;
    /**
     * Width of the progress bar in pixels; it grows on every paint and is capped at width - 16.
     */
    private int m_nProgress = 0;
    private int m_nProgressInc = 0;
    private Image m_imageIcon;
    private Image m_imageSplash;
    private Image m_imageBackground;

    public SplashCanvas(Sudoku midletParent)
    {
        m_midletParent = midletParent;

        m_nWidth = getWidth();
        m_nHeight = getHeight();

        try
        {
            m_imageBackground = Image.createImage("/com/example/sudoku/images/background.png");
        } catch(Exception ex)
        {
        }
        try
        {
            m_imageIcon = Image.createImage("/icon.png");
        } catch (Exception ex)
        {
        }

        // Screens taller than 160 pixels get the large splash. A failed load leaves the image
        // null, which switches paint to the drawn grid.
        if(m_nHeight > 160)
        {
            try
            {
                m_imageSplash = Image.createImage("/com/example/sudoku/images/splashLarge.png");
            } catch (Exception ex)
            {
                m_imageSplash = null;
            }
        } else
        {
            try
            {
                m_imageSplash = Image.createImage("/com/example/sudoku/images/splash.png");
            } catch (Exception ex)
            {
                m_imageSplash = null;
            }
        }

        // Twenty steps fill the bar: on a 176-pixel screen the step is 8 and the full width is
        // 160, so at one paint per 200 ms the bar fills in the 4000 ms of the splash.
        m_nProgressInc = (m_nWidth - 16) / 20;

        // The cell size follows the smaller of the width and the height left after
        // Painter.getNoOffset, so the 9x9 grid fits both ways; a 128-pixel-wide screen with more
        // usable height than that gives 14-pixel cells.
        if(m_nWidth > m_nHeight - Painter.getNoOffset())
        {
            m_nCellSize = (m_nHeight - Painter.getNoOffset()) / 9;
        } else
        {
            m_nCellSize = m_nWidth / 9;
        }

        //Generate random square series
        Random rand = new Random();
        for(int y = 0; y < 9; y++)
            for(int x = 0; x < 9; x++)
            {
                // Each cell starts as a random digit from 0 to 8.
                m_naSquares[y][x] = Math.abs(rand.nextInt()) % 9;
            }

        m_timerAnim = new Timer();
        m_timerSplash = new Timer();

        // Each tick only requests a repaint. paint itself advances the progress bar and the digit
        // shift, so the paint rate sets their speed.
        m_ttAnim = new TimerTask() {
                public final void run()
                {
                    repaint();
                }
        };
        // Cancelling both timers stops the animation before the MIDlet switches screens.
        m_ttSplash = new TimerTask() {
                public final void run()
                {
                    m_timerAnim.cancel();
                    m_timerSplash.cancel();
                    m_midletParent.postSplash();
                }
        };
    }

    public final void start()
    {
        // Nothing animates or times out until start is called; the constructor only builds the
        // tasks.
        m_timerAnim.scheduleAtFixedRate(m_ttAnim, 200, 200);
        m_timerSplash.scheduleAtFixedRate(m_ttSplash, 4000, 4000);
    }

    /**
     * This reads m_fontText, which is only assigned inside paint, so it must be called after
     * paint has set the font.
     */
    private int centeredX(String text)
    {
        int textwidth = m_fontText.charsWidth(text.toCharArray(), 0, text.length());
        return (m_nWidth - textwidth) / 2;
    }

    public final void paint(Graphics g)
    {
        if(m_imageSplash != null)
        {
            // Image mode draws no grid, only the progress bar just below the centred splash image.
            Painter.tileBackground(g, m_nWidth, m_nHeight, m_imageBackground);

            g.drawImage(m_imageSplash, (m_nWidth - m_imageSplash.getWidth()) / 2, (m_nHeight - m_imageSplash.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

            m_nProgress += m_nProgressInc;

            if(m_nProgress > m_nWidth - 16)
            {
                m_nProgress = m_nWidth - 16;
            }

            g.setColor(0, 0, 255);
            g.fillRect(8, (m_nHeight - m_imageSplash.getHeight()) / 2 + m_imageSplash.getHeight() + 2, m_nProgress, 5);
            g.setColor(0, 0, 0);
            g.drawRect(8, (m_nHeight - m_imageSplash.getHeight()) / 2 + m_imageSplash.getHeight() + 2, m_nWidth - 16, 5);
        } else
        {
            Painter.fillBackground(g, m_nWidth, m_nHeight, m_midletParent.branding.getColor("BackgroundColor"));

            // extraW and extraH centre the grid by splitting the leftover space evenly on both
            // sides.
            int extraW = (m_nWidth - (m_nCellSize * 9)) / 2;
            int extraH = (m_nHeight - (m_nCellSize * 9)) / 2;

			g.setColor(255, 255, 255);
			g.fillRect(0 + extraW, extraH, 9 * m_nCellSize, 9 * m_nCellSize);
			g.setColor(220, 220, 220);

            // Ten lines on each axis bound nine cells; at 3 and 6 a second line one pixel over
            // thickens the box borders.
            for(int i = 0; i < 10; i++)
            {
                g.drawLine(0 + extraW, i * m_nCellSize + extraH, 9 * m_nCellSize + extraW, i * m_nCellSize + extraH);
                g.drawLine(i * m_nCellSize + extraW, 0 + extraH, i * m_nCellSize + extraW, 9 * m_nCellSize + extraH);

				if(i == 3 || i == 6)
                {
                    g.drawLine(0 + extraW, i * m_nCellSize + 1 + extraH, 9 * m_nCellSize + extraW, i * m_nCellSize + 1 + extraH);
                    g.drawLine(i * m_nCellSize + 1  + extraW, 0 + extraH, i * m_nCellSize + 1 + extraW, 9 * m_nCellSize + extraH);
                }
            }


            Font digitFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

            // The font steps down from large to medium to small while its height exceeds the cell
            // size minus 4, and stops at small.
            if(digitFont.getHeight() > (m_nCellSize - 4))
            {
                digitFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }

            if(digitFont.getHeight() > (m_nCellSize - 4))
            {
                digitFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }

            int digitInsetY = ((m_nCellSize - digitFont.getHeight()) / 2) + 1;

            g.setFont(digitFont);
            // The copy is needed because the shift reads neighbours that an in-place update would
            // already have overwritten.
            int[][] oldSquares = new int[9][9];
            for(int y = 0; y < 9; y++)
            {
                for(int x = 0; x < 9; x++)
                {
                    oldSquares[y][x] = m_naSquares[y][x];
                }
            }

            // Rotate even rows one way and odd rows the other to animate the grid
            for(int y = 0; y < 9; y+=2)
            {
                // In even rows the value at index 8 wraps to 0 and every other value moves up one
                // index.
                for(int x = 0; x < 9; x++)
                {
                    if(x == 0)
                    {
                        m_naSquares[y][x] = oldSquares[y][8];
                    } else
                    {
                        m_naSquares[y][x] = oldSquares[y][x - 1];
                    }
                }
            }
            // Odd rows move the other way: index 0 wraps to 8 and every other value moves down one
            // index.
            for(int y = 1; y < 9; y+=2)
            {
                for(int x = 0; x < 9; x++)
                {
                    if(x == 8)
                    {
                        m_naSquares[y][x] = oldSquares[y][0];
                    } else
                    {
                        m_naSquares[y][x] = oldSquares[y][x + 1];
                    }
                }
            }

            for(int y = 0; y < 9; y++)
            {
                for(int x = 0; x < 9; x++)
                {
                    String number = String.valueOf(m_naSquares[y][x]);
                    int width = digitFont.charWidth(number.charAt(0));

                    // For a 14-pixel cell and a 7-pixel digit, the inset is (14 - 7) / 2 + 1 = 4.
                    int digitInsetX = ((m_nCellSize - width) / 2) + 1;

                    // The first index picks the screen column, so the row shifts above move digits
                    // vertically on screen. The +1 in digitInsetX and digitInsetY nudges each digit
                    // past the grid line.
                    g.drawString(String.valueOf(m_naSquares[y][x]), y * m_nCellSize + digitInsetX + extraW, x * m_nCellSize + digitInsetY + extraH, Graphics.TOP | Graphics.LEFT);
                }
            }

            m_fontText = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            String titleStr = m_midletParent.branding.getString("GameName");
            String addrStr = m_midletParent.branding.getString("GameAddress");

            // The title drops to the small font when its width in the medium font exceeds the
            // screen.
            if(m_fontText.charsWidth(titleStr.toCharArray(), 0, titleStr.length()) > m_nWidth)
            {
                m_fontText = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }

            g.setFont(m_fontText);
            g.setColor(255, 255, 0);
            // Each string is drawn first in yellow, one pixel up and left, then in black at its
            // true position, which gives a shadow.
            g.drawString(titleStr, centeredX(titleStr) - 1, 12 + m_fontText.getHeight() - 1 + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString(titleStr, centeredX(titleStr), 12 + m_fontText.getHeight() + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            // extray keeps the title font height, because m_fontText is reset to medium for the
            // lines below while the row spacing must still account for the title's size.
            int extray = m_fontText.getHeight();
            m_fontText = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            g.setFont(m_fontText);
            g.setColor(255, 255, 0);
            String edStr = Localizer.getMessage("Edition") + m_midletParent.getEdition();
            g.drawString(edStr, centeredX(edStr) - 1, 12 + (2 * extray) - 1 + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString(edStr, centeredX(edStr), 12 + (2 * extray) + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 0);
            g.drawString(addrStr, centeredX(addrStr) - 1, 12 + (2 * extray) + m_fontText.getHeight() - 1 + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString(addrStr, centeredX(addrStr), 12 + (2 * extray) + m_fontText.getHeight() + 10 + extraH, Graphics.TOP | Graphics.LEFT);

            String copyright = "\u00A9 Gridcraft 2005";

            g.setColor(255, 255, 0);
            g.drawString(copyright, centeredX(copyright) - 1, 12 + (2 * extray) + (2 * m_fontText.getHeight()) - 1 + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawString(copyright, centeredX(copyright), 12 + (2 * extray) + (2 * m_fontText.getHeight()) + 10 + extraH, Graphics.TOP | Graphics.LEFT);
            m_nProgress += m_nProgressInc;

            if(m_nProgress > m_nWidth - 16)
            {
                m_nProgress = m_nWidth - 16;
            }

			g.setColor(0, 0, 255);
			g.fillRect(8, 12 + (2 * extray) + (3 * m_fontText.getHeight()) + 3 + 10 + extraH, m_nProgress, 5);
			g.setColor(0, 0, 0);
			g.drawRect(8, 12 + (2 * extray) + (3 * m_fontText.getHeight()) + 3 + 10 + extraH, m_nWidth - 16, 5);
            // The icon is centred as a 32-pixel-wide image, two pixels below the top of the grid.
            g.drawImage(m_imageIcon, (m_nWidth - 32) / 2, 2 + extraH, Graphics.LEFT | Graphics.TOP);

            m_fontText = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
    }

    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
            default:
                // Any key ends the splash early by running the timeout task directly on the event
                // thread instead of waiting for the timer.
                m_ttSplash.run();
        }
    }
}
