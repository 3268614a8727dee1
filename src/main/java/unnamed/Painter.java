/*
 * Static drawing helpers that canvases call at the start of paint to lay down a background. Each
 * helper leaves the colour black and returns the y offset where content may start. drawHeader
 * returns the header height, while fillBackground and tileBackground return 0 through getNoOffset.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    public static final int getNoOffset() {
        return 0;
    }


    public static final int drawHeader( Graphics g, int width, int height ) {
        int y = 0;
        Font f;
        int fontHeight = ( f = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ) ).getHeight();

        g.setFont( f );

        g.setColor( 0, 0, 240 );
        g.fillRect( 0, y, width, fontHeight - 1 );
        g.setColor( 173, 216, 230 );
        // The light area starts one pixel above the font height and fills the rest, so the dark
        // bar is fontHeight - 1 pixels tall.
        g.fillRect( 0, y + fontHeight - 1, width, height - fontHeight + 1 );

        // Title with a one pixel drop shadow
        g.setColor( 0, 0, 0 );
        g.drawString( "Sudokumo", 1, y, Graphics.TOP | Graphics.LEFT );
        g.setColor( 255, 255, 255 );
        g.drawString( "Sudokumo", 2, y + 1, Graphics.TOP | Graphics.LEFT );

        return fontHeight;
    }

    public static final int fillBackground(Graphics g, int width, int height, int backgroundColor) {
    	g.setColor(backgroundColor);
    	g.fillRect(0, 0, width, height);
    	g.setColor(0, 0, 0);
    	return Painter.getNoOffset();
    }

    public static final int tileBackground(Graphics g, int width, int height, Image backgroundTile) {
    	// One extra tile per axis covers a partial tile at the edge; a width of 176 with a
    	// 50-pixel tile draws 4 columns.
    	int tilesX = (width / backgroundTile.getWidth()) + 1;
    	int tilesY = (height / backgroundTile.getHeight()) + 1;
    	for(int x = 0; x < tilesX; x++) {
    		for(int y = 0; y < tilesY; y++) {
    			g.drawImage(backgroundTile, x * backgroundTile.getWidth(), y * backgroundTile.getHeight(), Graphics.LEFT | Graphics.TOP);
    		}
    	}

    	g.setColor(0, 0, 0);
    	return Painter.getNoOffset();
    }

}
