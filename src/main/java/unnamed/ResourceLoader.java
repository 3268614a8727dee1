package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads resources and converts them to Strings, to a list of lines or to a
 * Hashtable of key and value pairs.
 * 
 * Also has methods for enciphering and deciphering that are used on the
 * resources to make them more difficult to read.
 */
public final class ResourceLoader {

	/**
	 * Interpret file as a list of strings each on one line
	 * 
	 * @param resource
	 * 
	 * @return the vector of lines read
	 */
	public final Vector readLines(String resource) {
		// Splits the deciphered text on '\n' and drops '\r'. Text after the last '\n' is not
		// returned.
		Vector lines = new Vector();
		String line = null;
		int i = 0;

		line = "";
		char[] data =  readResourceText(resource).toCharArray(); 

		for(i = 0; i < data.length; i++)
		{
			if(data[i] == '\n')
			{
				lines.addElement(line);
				line = "";
			}
			else if(data[i] != '\r')
			{
				//ignore carriage return
				line += data[i];
			}
		}

		return lines;
	}


	/**
	 * Reads a resource and deciphers its text
	 */
	private String readResourceText(String resource) {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is;

			is = getClass().getResourceAsStream(resource);
			// Each 64-byte chunk is turned into a String separately with the platform's default
			// encoding.
			byte[] binBuffer = new byte[64];
			int length = 0;

			while ((length = is.read(binBuffer)) != -1) {
				buffer.append(new String(binBuffer, 0, length));
			}

			is.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return decipher(buffer.toString());
	}
	
	/**
	 * Reads a resource as plain text
	 */
	private String readResourceRaw(String resource) {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is;

			is = getClass().getResourceAsStream(resource);
			byte[] binBuffer = new byte[64];
			int length = 0;

			while ((length = is.read(binBuffer)) != -1) {
				buffer.append(new String(binBuffer, 0, length));
			}

			is.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return buffer.toString();
	}

	/** 
	 * This methods loads properties from an enciphered file and returns them in a Hashtable. Each line holds a key
	 * and its value separated by a colon.
	 * 
	 * @param filename
	 * @return a Hashtable of the properties
	 */
	public final Hashtable loadProperties(String filename) {
		// Lines are split on ':', with '\r' dropped. With several colons the last one wins, so
		// "a:b:c" stores key "b" with value "c". A last line without '\n' is not stored.
		Hashtable properties = new Hashtable();
		String field = "";
		String data = "";
		int i = 0;

		char[] file =  readResourceText(filename).toCharArray(); 

		for(i = 0; i < file.length; i++)
		{
			if(file[i] == '\n')
			{
				properties.put(field, data);
				field = "";
				data = "";
			}
			else if(file[i] == ':')
			{
				//we have reached the split point
				field = data;
				//resetting data 
				data="";
			}
			else if(file[i] != '\r')
			{
				// ignore carriage returns
				data +=file[i];
			}
		}

		return properties;
	}

	/** 
	 * This methods loads properties from a file and returns them in a Hashtable. Each line holds a key and its
	 * value separated by the given character. Files ending in .enc are deciphered, others are read as plain text.
	 * 
	 * @param filename
	 * @param split the character separating key and value
	 * @return a Hashtable of the properties
	 */
	public final Hashtable loadDelimited(String filename, char split) {
		Hashtable properties = new Hashtable();
		String field = "";
		String data = "";
		int i = 0;

		char[] file;
		// Only names ending in ".enc" are deciphered. Any other file is read as plain text.
		if(!filename.endsWith(".enc"))
			file = readResourceRaw(filename).toCharArray(); 
		else
			file = readResourceText(filename).toCharArray(); 

		for(i = 0; i < file.length; i++)
		{
			if(file[i] == '\n')
			{
				properties.put(field, data);
				field = "";
				data = "";
			}
			else if(file[i] == split)
			{
				//we have reached the split point
				field = data;
				//resetting data 
				data="";
			}
			else if(file[i] != '\r')
			{
				//carriage returns ignored
				data +=file[i];
			}
		}

		return properties;
	}

	/**
	 * Wraps a character code into the range 1 to 126
	 */
	private static int wrapIndex(int i){
		// Keeps codes in 1 to 126. For example, 130 gives 4, 0 gives 126 and -1 gives 125.
		for(; i > 126; i = i -126);
		for(; i < 1; i = 127 - (1 - i)); 
		return i;
	}

	/**
	 * Deciphers a message enciphered with {@link #encipher(String)}
	 * 
	 * @param cipher
	 * 
	 * @return String the decoded message
	 */
	public final static String decipher(String cipher) {
		// Both values come from the length alone, so encipher and decipher derive them alike. For
		// example, length 30 gives start 5 and distance 12.
		int start = (cipher.length() % 26) + 1;
		int distance = (cipher.length() % 19) + 1;

		char[] t = new char[cipher.length()];
		char[] vect = cipher.toCharArray();

		// Start at distinct place and work through in distinct order
		for (int j = 0; j < distance; j++) {
			// Visits indices j, j + distance, and so on for each j, in the same order as encipher.
			for (int i = j; i < vect.length; i += distance) {

				int code = vect[i] - start;
				code = wrapIndex(code);

				// start is chained through the deciphered character, so each step depends on all
				// earlier ones in visiting order.
				start = (start + code) % 26;

				t[i] = (char) code;
			}

		}
		return new String(t);

	}
	
	
	
	  /**
	   * uses a less obfuscated cipher to make the resources less readable
	   * 
	   * @param cipher
	   *            message to be obfuscated
	   * @return obfuscated message
	   */
	  public final static String encipher(String cipher) {
	    int start = (cipher.length() % 26) + 1;
	    int distance = (cipher.length() % 19) + 1;

	    char[] t = new char[cipher.length()];
	    char[] vect = cipher.toCharArray();

	    // Start at distinct place and work through in distinct order
	    for (int j = 0; j < distance; j++) {
	      for (int i = j; i < vect.length; i += distance) {

	        int code = vect[i];
	        // The next start uses the plain character, matching how decipher chains start from the
	        // value it recovers.
	        int next = (start + code) % 26;

	        t[i] = (char) wrapIndex(code + start);
	        start = next;
	      }

	    }

	    return Unscrambler.unscramble(new String(t));
	  }

}
