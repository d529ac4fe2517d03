package boa.runtime;

import boa.io.EmitKey;
import boa.io.EmitValue;

import java.util.Arrays;

import org.apache.hadoop.mapreduce.Partitioner;

/**
 * Sends each output variable to the reducer of its place in the list of variable names.
 */
public class BoaPartitioner extends Partitioner<EmitKey, EmitValue> {
	/**
	 * Static: must be set in the same JVM before getPartition runs.
	 */
	private static String[] variableNames;

	public static void setVariableNames(final String[] names) {
		variableNames = names;
	}

	@Override
	public int getPartition(final EmitKey key, final EmitValue value, final int num) {
		// A name must be in the list, or indexOf gives -1. Index 5 with 3 reducers goes to
		// partition 2.
		return Arrays.asList(variableNames).indexOf(key.getName()) % num;
	}
}
