package boa.functions;

import java.util.Random;

/**
 * Math intrinsics.
 */
public class BoaMathIntrinsics {
	/** The random source, reseeded for each record. */
	public static Random random = new Random();
}
