package boa.runtime;

import boa.io.EmitKey;
import boa.io.EmitValue;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the generated mappers: one project record in, emitted values out.
 */
public abstract class BoaMapper extends Mapper<Text, BytesWritable, EmitKey, EmitValue> {
	/**
	 * Static, so every generated mapper logs under the BoaMapper name.
	 */
	protected static final Logger LOG = LoggerFactory.getLogger(BoaMapper.class);
}
