package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 *
 * Locale-sensitive localization support, mimics the
 * java.util.PropertyResourceBundle in environment with no
 * proper Locale support.
 *
 * Looks for messages_<locale>.properties, then
 * messages_<language>.properties, then messages.properties.
 */
public final class Localizer {

	/**
	 * Stays null until a load finds a message file; formatMessage triggers that load on first use.
	 */
	private static Hashtable messages;

	/**
	 * Set when readLine ended a line at '\r', so that the '\n' of a "\r\n" pair is skipped.
	 */
	private static boolean afterCarriageReturn = false;

	public static final boolean initFromSystemLocale() {
		String locale = System.getProperty( "microedition.locale" );
		return loadLocale( locale );
	}

	/**
	 * Resolves the file most specific first: locale "en-US" tries messages_en_US.properties, then
	 * messages_en.properties, then messages.properties. A null or one-character locale goes
	 * straight to messages.properties.
	 */
	public static final boolean loadLocale( String locale ) {
		InputStream stream = null;
		// Resource paths are absolute, so any class resolves them the same way; the Runtime class
		// is used only as a handle for getResourceAsStream.
		Class runtime = java.lang.Runtime.getRuntime().getClass();
		try {
			if ( ( locale != null ) && ( locale.length() > 1 ) ) {
				int dotidx = "/com/acmegames/sudoku/lang/messages.properties".lastIndexOf( '.' );
				String basefilename = "/com/acmegames/sudoku/lang/messages.properties".substring( 0, dotidx );
				String filenameending = "/com/acmegames/sudoku/lang/messages.properties".substring( dotidx );

				// Resource names use underscores, so "en-US" must become "en_US" before it can
				// match a file.
				locale = locale.replace( '-', '_' );

				String filename = basefilename + "_" + locale + filenameending;
				stream = runtime.getResourceAsStream( filename );

				if ( stream == null ) {
					// The first two characters are taken as the language, e.g. "de_AT" falls back
					// to "_de"; the length check above makes this substring safe.
					filename = basefilename + "_" + locale.substring( 0, 2 ) + filenameending;
					stream = runtime.getResourceAsStream( filename );
				}
			}

			if ( stream == null ) {
				stream = runtime.getResourceAsStream( "/com/acmegames/sudoku/lang/messages.properties" );
			}

			if ( stream == null ) {
				System.out.println( "Error when initializing localization support, reason: No messages found" );
				return false;
			}
			// The table is replaced only once a stream is found, so a load that finds no file
			// keeps any earlier messages.
			messages = new Hashtable();

			loadProperties( stream );

		} catch ( Exception e ) {
			System.out.println( "Error when initializing localization support, reason: " + e.getMessage() );
			return false;
		} finally {
			try {
				if ( stream != null ) {
					stream.close();
				}
			} catch ( IOException e ) {
			}
		}
		return true;
	}

	public static final String getMessage( String key ) {
		return Localizer.formatMessage( key, null );
	}

	/**
	 * Each outermost "{n}" is replaced by arguments[n].toString(), e.g. "Level {0} of {1}" with
	 * {"3", "9"} gives "Level 3 of 9". An unknown key, a failed load, a non-numeric or
	 * out-of-range index, or a null argument gives "???".
	 */
	public static final String formatMessage( String key, Object arguments[ ] ) {
		if ( Localizer.messages == null ) {

			if ( !Localizer.initFromSystemLocale() ) {
				return "???";
			}
		}
		StringBuffer buf = new StringBuffer();
		String text;
		if( ( text = ( String )Localizer.messages.get( key ) )== null) {
			return "???";
		}

		char[] src = text.toCharArray();
		int idx = 0;
		// state is the brace depth, -1 outside a placeholder. Only braces at depth 0 delimit one,
		// so "{{0}}" passes "{0}" to formatArgument and yields "???".
		int state = -1;
		int startindex = 0;

		while ( ( idx < src.length ) ) {

			if ( src[ idx ] == '{' ) {
				state++;

				if ( ( state ) == 0 ) {
					buf.append( text.substring( startindex, idx ) );
					startindex = idx;
				}

			}

			if ( src[ idx ] == '}' ) {

				if ( ( state ) == 0 ) {
					buf.append( Localizer.formatArgument( text.substring( startindex + 1, idx ), arguments ) );
					startindex = idx + 1;

				}

				state--;

			}

			idx++;
		}

		// An unclosed placeholder at the end is still treated as an argument index
		if ( state >= 0 ) {
			buf.append( Localizer.formatArgument( text.substring( startindex + 1 ), arguments ) );

		} else {
			buf.append( text.substring( startindex ) );
		}

		return buf.toString();

	}

	/*
	 * Parses a stream in the java.util.Properties format.
	 */
	private static synchronized void loadProperties( InputStream stream ) throws IOException {

		InputStreamReader reader = new InputStreamReader( stream );
		String line;
		while ( ( line = readLine( reader ) ) != null ) {
			if ( line.length() > 0 ) {

				// Find start of key
				int len = line.length();
				int keyStart;
				for ( keyStart = 0; keyStart < len; keyStart++ ) {
					if ( "\t\r\n\f ".indexOf( line.charAt( keyStart ) ) == -1 ) {
						break;
					}
				}

				// Blank lines are ignored
				if ( keyStart == len ) {
					continue;
				}

				// Comment lines are ignored
				final char firstChar = line.charAt( keyStart );
				if ( ( firstChar == '#' ) || ( firstChar == '!' ) ) {
					continue;
				}

				// Continue lines that end in slashes
				while ( isLineContinued( line ) ) {
					String nextLine = readLine( reader );

					// A backslash on the last line of the stream joins with an empty line rather
					// than failing.
					if ( nextLine == null ) {
						nextLine = "";
					}

					// len - 1 drops the trailing backslash; len is refreshed below so a chain of
					// continuations keeps lopping the right character.
					String loppedLine = line.substring( 0, len - 1 );

					// Advance beyond whitespace on new line
					int startIndex;
					for ( startIndex = 0; startIndex < nextLine.length(); startIndex++ ) {
						if ( "\t\r\n\f ".indexOf( nextLine.charAt( startIndex ) ) == ( -1 ) ) {
							break;
						}
					}

					nextLine = nextLine.substring( startIndex, nextLine.length() );
					line = loppedLine + nextLine;

					len = line.length();

				}

				// Find separation between key and value
				int separatorIndex;
				for ( separatorIndex = keyStart; separatorIndex < len; separatorIndex++ ) {
					final char currentChar = line.charAt( separatorIndex );

					// A backslash skips the next character, so an escaped '=', ':' or space stays
					// part of the key.
					if ( currentChar == '\\' ) {
						separatorIndex++;
					} else if ( "=: \t\r\n\f".indexOf( currentChar ) != -1 ) {
						break;
					}
				}

				// Skip over whitespace after key if any
				int valueIndex;
				for ( valueIndex = separatorIndex; valueIndex < len; valueIndex++ ) {
					if ( "\t\r\n\f ".indexOf( line.charAt( valueIndex ) ) == -1 ) {
						break;
					}
				}

				// Skip over one non whitespace key value separators if any
				if ( valueIndex < len && "=:".indexOf( line.charAt( valueIndex ) ) != -1 ) {
					valueIndex++;
				}

				// Skip over white space after other separators if any
				while ( ( valueIndex < len ) && ( "\t\r\n\f ".indexOf( line.charAt( valueIndex ) ) != -1 ) ) {
					valueIndex++;
				}

				// Extract key and value
				final String key = line.substring( keyStart, separatorIndex );
				// A line with no separator becomes a key with an empty value.
				final String value = ( separatorIndex < len ) ? line.substring( valueIndex, len ) : "";

				final String processedKey = unescape( key );
				final String processedValue = unescape( value );
				// A repeated key overwrites the earlier value.
				messages.put( processedKey, processedValue );
			}
		}
	}

	/*
	 * Reads one line without its terminator; returns null at the end
	 * of the stream.
	 */
	private static String readLine( InputStreamReader reader ) throws IOException {

		// A "\r\n" pair ends one line, so a continued line joins the line after it. A last line
		// without a terminator is still returned.
		StringBuffer line = new StringBuffer( "" );
		int by;

		while ( ( by = reader.read() ) != -1 ) {
			boolean pairEnd = afterCarriageReturn && ( char ) by == '\n';
			afterCarriageReturn = ( char ) by == '\r';
			if ( pairEnd ) {
				continue;
			}
			if ( ( char ) by == '\r' || ( char ) by == '\n' ) {
				return line.toString();
			}
			line.append( ( char ) by );

		}

		if ( line.length() > 0 ) {
			return line.toString();
		}

		return null;
	}

	/*
	 * A line is continued when it ends in an odd number of backslashes.
	 */
	private static boolean isLineContinued( String lastLine ) {
		int backslashCount = 0;
		// Counts trailing backslashes: "a\\" (two) is an escaped backslash, while "a\" or "a\\\"
		// (odd) continues onto the next line.
		for ( int i = lastLine.length() - 1; ( i >= 0 ) && ( lastLine.charAt( i-- ) == '\\' ); backslashCount++ ) {
			; // do nothing
		}

		return backslashCount % 2 == 1;
	}

	private static String unescape( String keyOrValue ) {
		int len = keyOrValue.length();
		StringBuffer outBuffer = new StringBuffer( len );

		for ( int x = 0; x < len; ) {
			char aChar = keyOrValue.charAt( x++ );

			if ( aChar == '\\' ) {
				aChar = keyOrValue.charAt( x++ );
				if ( aChar == 'u' ) {

					// Read the xxxx
					int value = 0;
					for ( int i = 0; i < 4; i++ ) {
						aChar = keyOrValue.charAt( x++ );
						switch ( aChar ) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9': {
								// Hex digits accumulate four bits each, e.g. "00e9" gives 0xE9.
								// Any non-hex digit turns the whole string into "???".
								value = ( value << 4 ) + aChar - '0';
								break;
							}
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f': {
								value = ( value << 4 ) + 10 + aChar - 'a';
								break;
							}
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F': {
								value = ( value << 4 ) + 10 + aChar - 'A';
								break;
							}
							default: {
								return "???";
							}
						}
					}
					outBuffer.append( ( char ) value );
				} else {
					// Any other escaped character is kept as itself, e.g. "\=" gives "=" and "\\"
					// gives "\".
					if ( aChar == 't' ) {
						aChar = '\t';
					} else if ( aChar == 'r' ) {
						aChar = '\r';
					} else if ( aChar == 'n' ) {
						aChar = '\n';
					} else if ( aChar == 'f' ) {
						aChar = '\f';
					}
					outBuffer.append( aChar );
				}
			} else {
				outBuffer.append( aChar );
			}
		}
		return outBuffer.toString();
	}

	/**
	 * key must be a decimal index into args; anything unparsable or unusable becomes "???" instead
	 * of throwing.
	 */
	private static String formatArgument( String key, Object args[ ] ) {
		int index;
		try {
			index = Integer.parseInt( key );
		} catch ( NumberFormatException e ) {
			return "???";
		}
		if ( ( args == null ) || ( index < 0 ) || ( index >= args.length ) ) {
			return "???";
		}
		if ( args[ index ] == null ) {
			return "???";
		}
		return args[ index ].toString();
	}

}
