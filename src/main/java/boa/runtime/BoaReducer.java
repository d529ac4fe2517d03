/*
 * Receives each output variable's values grouped under its key, finds the aggregator stored under
 * that name and feeds it the values one at a time; subclasses fill aggregators before reduce runs.
 */
package boa.runtime;

import boa.aggregators.Aggregator;
import boa.io.EmitKey;
import boa.io.EmitValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Base class of the generated reducers: hands each variable's values to its aggregator.
 */
public abstract class BoaReducer extends Reducer<EmitKey, EmitValue, Text, NullWritable> {
	protected final Map<String, Aggregator> aggregators = new HashMap<String, Aggregator>();

	@Override
	protected void reduce(final EmitKey key, final Iterable<EmitValue> values, final Context context) throws IOException, InterruptedException {
		// Every emitted variable name needs an entry here, since the aggregator is used without a
		// check.
		final Aggregator aggregator = this.aggregators.get(key.getName());
		// start runs once per key so that collect writes under this variable's name through this
		// context.
		aggregator.start(key.getName(), context);
		for (final EmitValue value : values)
			aggregator.aggregate(value.getData());
	}
}
