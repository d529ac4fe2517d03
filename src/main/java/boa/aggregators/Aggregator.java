package boa.aggregators;

import java.io.IOException;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.TaskInputOutputContext;

/**
 * Aggregates the values of one output variable and writes its output lines.
 */
public abstract class Aggregator {
	private String name;
	private TaskInputOutputContext<?, ?, Text, NullWritable> context;

	/**
	 * Starts the values of the variable name, written through context.
	 */
	public void start(final String name, final TaskInputOutputContext<?, ?, Text, NullWritable> context) {
		this.name = name;
		this.context = context;
	}

	/**
	 * Called once per value of the variable, only after start has set the name and context for it.
	 */
	public abstract void aggregate(String data) throws IOException, InterruptedException;

	/**
	 * Writes one output line: name, empty index, value.
	 */
	protected void collect(final String data) throws IOException, InterruptedException {
		// Every line reads "name[] = value"; start must have run first, or context is still null.
		this.context.write(new Text(this.name + "[] = " + data), NullWritable.get());
	}
}
