/*
 * Carries an output variable's name as the map output key, written as one Text string, so keys
 * sort and group by name and the reducer can find that variable's aggregator.
 */
package boa.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;

/**
 * The map output key: the name of the output variable.
 */
public class EmitKey implements WritableComparable<EmitKey> {
	private String name;

	/**
	 * Hadoop builds keys through this constructor and then fills name with readFields.
	 */
	public EmitKey() {
	}

	public EmitKey(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public void write(final DataOutput out) throws IOException {
		Text.writeString(out, this.name);
	}

	@Override
	public void readFields(final DataInput in) throws IOException {
		this.name = Text.readString(in);
	}

	@Override
	public int compareTo(final EmitKey that) {
		return this.name.compareTo(that.name);
	}
}
