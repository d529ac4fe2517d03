package boa.functions;

import org.apache.hadoop.mapreduce.TaskAttemptContext;

/**
 * Keeps the running task's context for the intrinsics that read the job configuration.
 */
public class BoaAstIntrinsics {
	/**
	 * Null before setup and after cleanup; load reads it, so it only works in between.
	 */
	static TaskAttemptContext context;

	public static void setup(final TaskAttemptContext context) {
		BoaAstIntrinsics.context = context;
	}

	public static void cleanup(final TaskAttemptContext context) {
		BoaAstIntrinsics.context = null;
	}
}
