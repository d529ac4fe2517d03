/*
 * Holds one emitted value as a string, written with Text.writeString as length-prefixed UTF-8 and
 * read back into data by readFields.
 */
package boa.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * The map output value: one emitted value as a string.
 */
public class EmitValue implements Writable {
	private String data;

	/**
	 * Hadoop creates values through this constructor before calling readFields.
	 */
	public EmitValue() {
	}

	public EmitValue(final String data) {
		this.data = data;
	}

	public String getData() {
		return this.data;
	}

	@Override
	public void write(final DataOutput out) throws IOException {
		Text.writeString(out, this.data);
	}

	@Override
	public void readFields(final DataInput in) throws IOException {
		this.data = Text.readString(in);
	}
}
