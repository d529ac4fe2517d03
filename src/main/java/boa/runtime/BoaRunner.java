package boa.runtime;

import boa.io.BoaOutputCommitter;
import boa.io.EmitKey;
import boa.io.EmitValue;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.OutputCommitter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.Tool;

/**
 * Base class of the generated job runners: options, argument parsing and the common job setup.
 */
public abstract class BoaRunner extends Configured implements Tool {
	/**
	 * Static and filled once in the block below, so every runner shares the same options.
	 */
	private static final Options options = new Options();

	static {
		// -j, -a and -c take a value; -p and -b are flags.
		options.addOption("j", "job", true, "job ID");
		options.addOption("a", "ast", true, "AST data directory");
		options.addOption("c", "comments", true, "comments data directory");
		options.addOption("p", "profile", false, "profile the tasks");
		options.addOption("b", "block", false, "wait for the job to finish");
	}

	/**
	 * @return the options that parsing and help use.
	 */
	public static Options getOptions() {
		return options;
	}

	/**
	 * Parses the arguments; on a bad option prints the error and the help and exits.
	 */
	public CommandLine parseArgs(final String[] args, final String usage) {
		try {
			// Arguments that are not options are left in the result's getArgs.
			return new DefaultParser().parse(options, args);
		} catch (final ParseException e) {
			System.err.println(e.getMessage());
			this.printHelp(usage);
			// Ends the JVM with status 1; the return below is never reached but Java requires it.
			System.exit(1);
			return null;
		}
	}

	/**
	 * Prints the usage line and the options.
	 */
	public void printHelp(final String usage) {
		new HelpFormatter().printHelp(this.getClass().getName() + " [options] " + usage, options);
	}

	/**
	 * Hadoop job setup common to all runners.
	 */
	public Job job(final Path[] inputPaths, final Path outputPath) throws IOException {
		// This sets no mapper, combiner or reducer class; only the parts common to every runner.
		final Job job = Job.getInstance(this.getConf());
		FileInputFormat.setInputPaths(job, inputPaths);
		FileOutputFormat.setOutputPath(job, outputPath);
		job.setMapOutputKeyClass(EmitKey.class);
		job.setMapOutputValueClass(EmitValue.class);
		// getPartition needs setVariableNames to have run in each task's JVM.
		job.setPartitionerClass(BoaPartitioner.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(NullWritable.class);
		// This output format is what routes a failed job to BoaOutputCommitter.abortJob and its
		// report.
		job.setOutputFormatClass(BoaOutputFormat.class);
		return job;
	}

	/**
	 * A raw type, so any Mapper subclass can be returned.
	 */
	public abstract Mapper getMapper();

	public abstract BoaCombiner getCombiner();

	public abstract BoaReducer getReducer();

	/**
	 * Text output committed by {@link BoaOutputCommitter}.
	 */
	public static class BoaOutputFormat extends TextOutputFormat<Text, NullWritable> {
		@Override
		public OutputCommitter getOutputCommitter(final TaskAttemptContext context) throws IOException {
			// Uses the same output path that FileOutputFormat.setOutputPath set on the job.
			return new BoaOutputCommitter(getOutputPath(context), context);
		}
	}
}
