/*
 * Draws a scrolling, centred list of menu items over a tiled background, with a box around the
 * selected row. Each options row holds the label at [0] and, at [1], either null for a plain item
 * or a value where "true" draws a tick icon and anything else an empty box. The constructor picks
 * the largest font that fits the widest item and every row, then loads icons matching that size.
 * keyPressed moves selectedIndex and scrollTop and repaints; on FIRE it passes the selected index
 * to the game's callEvent.
 */
package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenuCanvas extends Canvas {

	private String options[ ][ ];
	private Font font;
	public int selectedIndex;
	/**
	 * Number of rows that fit on screen, capped at options.length; paint and the scrolling rules
	 * in keyPressed both depend on it.
	 */
	private int visibleRows;
	/**
	 * Index of the first item drawn; keyPressed adjusts it so the selection stays on screen.
	 */
	private int scrollTop = 0;
	private int canvasWidth;
	private int canvasHeight;
	private Sudoku sudoku;
	/**
	 * Width of the widest label, plus tickWidth when that item has a value; it sizes and centres
	 * the selection box.
	 */
	private int maxItemWidth;
	private Image background;
	private Image emptyIcon;
	private Image tickIcon;
	private int tickWidth = 0;
	/**
	 * Size tag "16", "12" or "8", set together with the font; it selects which tick and empty icon
	 * files are loaded.
	 */
	private String fontSizeName = "";

	public OptionMenuCanvas( String[ ][ ] options, Sudoku sudoku ) {
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
		this.sudoku = sudoku;
		this.options = options;

		try {

			background = Image.createImage( "/com/acmegames/sudoku/images/background.png" );

		} catch ( Exception e ) {
		}

		font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );
		fontSizeName = "16";
		tickWidth = 14;

		int maxStringWidth = 0;
		int maxStringIndex = 0;

		// Measures every item at the large font and records which one is widest; the later font
		// steps remeasure only that item.
		for ( int i = 0; i < options.length; i++ ) {
			int stringWidth = font.charsWidth( options[ i ][ 0 ].toCharArray(), 0, options[ i ][ 0 ].length() );
			if ( options[ i ][ 1 ] != null ) {
				stringWidth += tickWidth;
			}
			if ( stringWidth > maxStringWidth ) {
				maxStringWidth = stringWidth;
				maxStringIndex = i;
			}
		}
		maxItemWidth = maxStringWidth;
		// Shrink the font while the widest item does not fit the screen
		if ( maxItemWidth > canvasWidth ) {
			font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
			fontSizeName = "12";
			maxItemWidth = font.charsWidth( options[ maxStringIndex ][ 0 ].toCharArray(), 0, options[ maxStringIndex ][ 0 ].length() );

			tickWidth = 14;
			if ( options[ maxStringIndex ][ 1 ] != null ) {
				maxItemWidth += tickWidth;
			}

			if ( maxItemWidth > canvasWidth ) {
				font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
				fontSizeName = "8";
				maxItemWidth = font.charsWidth( options[ maxStringIndex ][ 0 ].toCharArray(), 0, options[ maxStringIndex ][ 0 ].length() );

				tickWidth = 14;
				if ( options[ maxStringIndex ][ 1 ] != null ) {
					maxItemWidth += tickWidth;
				}

			}
		}

		// Shrink the font while all items do not fit the screen height
		if ( ( font.getHeight() + 2 ) * options.length > canvasHeight ) {
			// The width check may already have moved to medium or small, so this steps down from
			// whatever size is current; if the font is already small nothing changes.
			if ( font.getSize() == Font.SIZE_LARGE ) {
				font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
				fontSizeName = "12";
				maxItemWidth = font.charsWidth( options[ maxStringIndex ][ 0 ].toCharArray(), 0, options[ maxStringIndex ][ 0 ].length() );

				tickWidth = 14;
				if ( options[ maxStringIndex ][ 1 ] != null ) {
					maxItemWidth += tickWidth;
				}

				if ( ( font.getHeight() + 2 ) * options.length > canvasHeight ) {
					font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
					fontSizeName = "8";
					maxItemWidth = font.charsWidth( options[ maxStringIndex ][ 0 ].toCharArray(), 0, options[ maxStringIndex ][ 0 ].length() );

					tickWidth = 14;
					if ( options[ maxStringIndex ][ 1 ] != null ) {
						maxItemWidth += tickWidth;
					}

				}
			} else if ( font.getSize() == Font.SIZE_MEDIUM ) {
				font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
				fontSizeName = "8";
				maxItemWidth = font.charsWidth( options[ maxStringIndex ][ 0 ].toCharArray(), 0, options[ maxStringIndex ][ 0 ].length() );

				tickWidth = 14;
				if ( options[ maxStringIndex ][ 1 ] != null ) {
					maxItemWidth += tickWidth;
				}

			}
		}

		// Each row takes the font height plus 2 pixels, after a 2-pixel top margin; a 160-pixel
		// canvas with a 16-pixel font gives (160 - 2) / 18 = 8 rows.
		visibleRows = ( canvasHeight - 2 ) / ( font.getHeight() + 2 );
		if ( visibleRows > options.length ) {
			visibleRows = options.length;
		}

		// scrollTop is still 0 here, so the first item starts selected.
		selectedIndex = scrollTop;

		try {
			emptyIcon = Image.createImage( "/com/acmegames/sudoku/images/empty" + fontSizeName + "w.png" );
			tickIcon = Image.createImage( "/com/acmegames/sudoku/images/tick" + fontSizeName + "w.png" );
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	public final void paint( Graphics g ) {
		int y = Painter.tileBackground( g, canvasWidth, canvasHeight, background );
		y += 2;

		g.setColor( sudoku.branding.getColor( "MenuSelectBoxFillColor" ) );
		// The box sits selectedIndex - scrollTop rows below the top, which is the selected row's
		// place on screen, and extends 2 pixels beyond maxItemWidth on each side.
		g.fillRect( ( canvasWidth - maxItemWidth ) / 2 - 2, y + ( ( font.getHeight() + 2 ) * ( selectedIndex - scrollTop ) ),
				maxItemWidth + 4, font.getHeight() + 1 );
		g.setColor( sudoku.branding.getColor( "MenuSelectBoxBorderColor" ) );

		g.drawRect( ( canvasWidth - maxItemWidth ) / 2 - 2, y + ( ( font.getHeight() + 2 ) * ( selectedIndex - scrollTop ) ),
				maxItemWidth + 4, font.getHeight() + 1 );
		g.setColor( sudoku.branding.getColor( "MenuTextColor" ) );
		g.setFont( font );
		int rowIndex = 0;
		for ( int i = scrollTop; i < options.length; i++ ) {
			// rowIndex counts drawn rows from 1; once it passes visibleRows, setting i to
			// options.length ends the loop.
			if ( ++rowIndex <= visibleRows ) {

				g.drawString( options[ i ][ 0 ], getItemX( i ), y + ( ( ( font.getHeight() + 2 ) * ( rowIndex - 1 ) ) + 1 ), Graphics.LEFT
						| Graphics.TOP );

				if ( options[ i ][ 1 ] != null ) {
					if ( options[ i ][ 1 ].equals( "true" ) ) {
						// The icon follows the label after a 3-pixel gap.
						g.drawImage( tickIcon, getItemX( i ) + font.charsWidth( options[ i ][ 0 ].toCharArray(), 0, options[ i ][ 0 ].length() )
							+ 3, y + ( ( ( font.getHeight() + 2 ) * ( rowIndex - 1 ) ) + 2 ), Graphics.LEFT | Graphics.TOP );
					} else {
						g.drawImage( emptyIcon, getItemX( i ) + font.charsWidth( options[ i ][ 0 ].toCharArray(), 0, options[ i ][ 0 ].length() )
							+ 3, y + ( ( ( font.getHeight() + 2 ) * ( rowIndex - 1 ) ) + 2 ), Graphics.LEFT | Graphics.TOP );
					}
				}
			} else {
				i = options.length;
			}

		}

	}

	public final void keyPressed( int keyCode ) {
		int action = getGameAction( keyCode );

		if ( action == Canvas.UP ) {

			selectedIndex--;

			if ( selectedIndex < 0 ) {
				selectedIndex = 0;
			}

			// Scrolls up once the selection reaches the top visible row; with scrollTop 3 and the
			// selection moved to 3, the test 3 > 2 holds and scrollTop becomes 2.
			if ( scrollTop > selectedIndex - 1 ) {
				scrollTop--;
				if ( scrollTop < 0 ) {
					scrollTop = 0;
				}
			}

		} else if ( action == Canvas.DOWN ) {

			selectedIndex++;

			if ( selectedIndex > options.length - 1 ) {
				selectedIndex = options.length - 1;
			}

			// Scrolls down once the selection reaches the last visible row, and only while rows
			// below the screen are hidden.
			if ( selectedIndex > scrollTop + visibleRows - 2 ) {
				// With 10 items, 8 visible rows and scrollTop 0, moving to index 7 gives 7 > 6,
				// and since 0 + 8 < 10, scrollTop becomes 1.
				if ( scrollTop + visibleRows < options.length ) {
					scrollTop++;
				}
			}

		} else if ( action == Canvas.FIRE ) {
			// The chosen index goes to the game; the canvas still repaints afterwards.
			sudoku.callEvent( selectedIndex );
		}

		this.repaint();

	}

	private int getItemX( int index ) {
		if ( options[ index ][ 1 ] != null ) {
			// When a value is present, label plus tickWidth is centred, so label and icon sit
			// centred together.
			return ( ( canvasWidth - ( font.charsWidth( options[ index ][ 0 ].toCharArray(), 0, options[ index ][ 0 ].length() ) + tickWidth ) ) / 2 );
		} else {
			return ( ( canvasWidth - font.charsWidth( options[ index ][ 0 ].toCharArray(), 0, options[ index ][ 0 ].length() ) ) / 2 );
		}

	}

}
