/*
 * Looks up named settings in a table held as given, returning text or colours parsed from
 * hexadecimal ("FF0000" gives 16711680); absent keys give "" or 0.
 */
package unnamed;

import java.util.Hashtable;

public final class Branding {
	private Hashtable values;

	public Branding( Hashtable values ) {
		this.values = values;
	}

	// Values are stored as hexadecimal strings
	public final int getColor(String param) {
        Object val;

		if ((val = values.get(param)) != null) {
			return Integer.parseInt((String)val,16);
		}

		return 0;
	}

	public final String getString(String param) {
        Object val;

		if ((val = values.get(param)) != null) {
			return (String)val;
		}

		return "";
	}
}
