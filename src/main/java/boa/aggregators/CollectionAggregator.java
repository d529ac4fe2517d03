package boa.aggregators;

import java.io.IOException;

/**
 * Writes every value it is given.
 */
public class CollectionAggregator extends Aggregator {
	@Override
	public void aggregate(final String data) throws IOException, InterruptedException {
		// One output line per value, duplicates included, in arrival order.
		this.collect(data);
	}
}
