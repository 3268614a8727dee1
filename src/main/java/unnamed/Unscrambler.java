package unnamed;

/**
 * Last step of ResourceLoader.encipher(). It hands the enciphered text back as it is, so that
 * decipher() gives back what encipher() was given.
 */
public final class Unscrambler {
	public static final String unscramble(String text) {
		return text;
	}
}
