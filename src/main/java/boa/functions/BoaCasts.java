package boa.functions;

/**
 * Conversions between Boa types.
 */
public class BoaCasts {
	public static String doubleToString(final double d) {
		// Gives "1.0" for one and "NaN" for NaN, as the output lines show.
		return Double.toString(d);
	}
}
