package boa.runtime;

import boa.io.EmitKey;
import boa.io.EmitValue;

import org.apache.hadoop.mapreduce.Reducer;

/**
 * Base class of the generated combiners; passes the values through.
 */
public class BoaCombiner extends Reducer<EmitKey, EmitValue, EmitKey, EmitValue> {
}
