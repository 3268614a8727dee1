/*
 * Shows a congratulations screen with a looping three-frame animation, then hands control back to
 * the game. The constructor starts two timers: one repaints every 150 ms, and each paint draws the
 * next frame. The other fires once after 4000 ms, cancels both timers and calls the game's
 * postFireworks. A key press runs that same ending early through keyPressed.
 */
package unnamed;

import com.obvovex.sudoku.Sudoku;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireworksCanvas extends Canvas {

	private Font font;
	private int width;
	private int height;
	private Sudoku sudoku;
	private Timer repaintTimer;
	private Timer fireworksTimer;
	private TimerTask repaintTask;
	private TimerTask fireworksTask;
	private Image frame1;
	private Image frame2;
	private Image frame3;
	/**
	 * Cycles 0, 1, 2; paint draws the frame for the current value and then advances it, so each
	 * repaint shows the next image.
	 */
	private int frameIndex = 0;

	public FireworksCanvas( Sudoku sudoku ) {
		this.sudoku = sudoku;
		width = this.getWidth();
		height = this.getHeight();

		try {
			frame1 = Image.createImage( "/com/acmegames/sudoku/images/fw1.png" );
			frame2 = Image.createImage( "/com/acmegames/sudoku/images/fw2.png" );
			frame3 = Image.createImage( "/com/acmegames/sudoku/images/fw3.png" );

		} catch ( Exception e ) {
		}

		repaintTimer = new Timer();
		fireworksTimer = new Timer();

		repaintTask = new TimerTask() {
			public final void run() {
				FireworksCanvas.this.repaint();
			}
		};

		// Ends the animation and hands control back to the game
		fireworksTask = new TimerTask() {
			public final void run() {
				repaintTimer.cancel();
				fireworksTimer.cancel();
				sudoku.postFireworks();
			}
		};

		// Repainting starts at once, so about 27 paints, nine full cycles of the three frames,
		// happen before the 4000 ms ending.
		repaintTimer.scheduleAtFixedRate( repaintTask, 0, 150 );
		fireworksTimer.schedule( fireworksTask, 4000 );

	}

	private int centerX( String text ) {
		// Returns the left x that centres text in the canvas width; it reads the font field, which
		// paint assigns, so it only works once paint has set it.
		return ( width - font.charsWidth( text.toCharArray(), 0, text.length() ) ) / 2;
	}

	public final void paint( Graphics g ) {
		Painter.fillBackground( g, width, height, sudoku.branding.getColor( "BackgroundColor" ) );
		font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
		int y = 0;
		g.setColor( 0, 0, 0 );
		g.drawString( Localizer.getMessage( "Congratulations" ), centerX( Localizer.getMessage( "Congratulations" ) ), y + 2,
				Graphics.LEFT | Graphics.TOP );
		y += font.getHeight() + 4;

		if ( frameIndex == 0 ) {
			// Each frame is placed at (width - 100) / 2, centring a 100-pixel-wide area; on a
			// 176-pixel screen that is x = 38.
			g.drawImage( frame1, ( width - 100 ) / 2, y + 1, Graphics.LEFT | Graphics.TOP );
		} else if ( frameIndex == 1 ) {
			g.drawImage( frame2, ( width - 100 ) / 2, y + 1, Graphics.LEFT | Graphics.TOP );
		} else if ( frameIndex == 2 ) {
			g.drawImage( frame3, ( width - 100 ) / 2, y + 1, Graphics.LEFT | Graphics.TOP );
		}

		frameIndex++;
		if ( frameIndex > 2 ) {
			frameIndex = 0;
		}
	}

	/**
	 * Any key ends the animation at once, running the same steps as the timeout, unless the timeout
	 * or an earlier key has already run them.
	 */
	public final void keyPressed( int keyCode ) {
		if ( fireworksTask.cancel() ) {
			fireworksTask.run();
		}
	}

}
