package boa.io;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.JobStatus;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputCommitter;

/**
 * Commits the job output as usual and reports a failed job with the last error seen.
 */
public class BoaOutputCommitter extends FileOutputCommitter {
	/**
	 * Maps the Hadoop job id to the --job number, kept as a string.
	 */
	private static final Map<String, String> jobIds = new ConcurrentHashMap<String, String>();

	/**
	 * Set from outside this class; the report prints null when nothing was recorded.
	 */
	public static Throwable lastSeenEx;

	public BoaOutputCommitter(final Path output, final TaskAttemptContext context) throws IOException {
		super(output, context);
	}

	/**
	 * Records the --job number of a Hadoop job.
	 */
	public static void setJobID(final String hadoopJobId, final int jobId) {
		jobIds.put(hadoopJobId, Integer.toString(jobId));
	}

	@Override
	public void abortJob(final JobContext context, final JobStatus.State runState) throws IOException {
		super.abortJob(context, runState);
		final String id = context.getJobID().toString();
		// Falls back to the Hadoop id when setJobID was never called for this job.
		System.err.println("Job " + jobIds.getOrDefault(id, id) + " failed: " + lastSeenEx);
	}
}
