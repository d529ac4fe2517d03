/*
 * Configures, submits and optionally watches a Hadoop MapReduce job over a single projects.seq
 * sequence file. run parses the command line, builds the job through job(), copies options into
 * the Configuration, then submits. Each map call decodes one record as a Project protobuf, loads a
 * word2vec model, runs several queries on it and emits one similarity value under the key
 * "predict". One reduce task gathers those values with a CollectionAggregator. The mapper,
 * combiner and reducer each register the same variable-name list with BoaPartitioner when their
 * class loads.
 */
package boa;

import boa.aggregators.CollectionAggregator;
import boa.functions.BoaAstIntrinsics;
import boa.functions.BoaCasts;
import boa.functions.BoaMLIntrinsics;
import boa.functions.BoaMathIntrinsics;
import boa.io.BoaOutputCommitter;
import boa.io.EmitKey;
import boa.io.EmitValue;
import boa.runtime.BoaCombiner;
import boa.runtime.BoaMapper;
import boa.runtime.BoaPartitioner;
import boa.runtime.BoaReducer;
import boa.runtime.BoaRunner;
import boa.runtime.Tuple;
import boa.types.Toplevel;
import boa.types.ml.BoaWord2Vec;

import com.google.protobuf.CodedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.DefaultCodec;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;
import org.apache.hadoop.util.ToolRunner;

/**
 * Boa job runner class.
 */
public class Run extends BoaRunner {
	static {
		// Runs at class load, before run calls parseArgs, so the -s/--splitsize option is already
		// known when arguments are parsed.
		Options opts = getOptions();
		OptionBuilder.withLongOpt("splitsize");
		OptionBuilder.withDescription("split size in BYTES");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("BYTES");
		opts.addOption(OptionBuilder.create("s"));
	}

	/**
	 * Hadoop job setup.
	 * @param inputPaths paths to input data for the job
	 * @param outputPath path to output data for the job
	 * @return configured Hadoop job.
	 * @throws IOException 
	 */
	public Job job(final Path[] inputPaths, final Path outputPath) throws IOException {
		// The base job is configured first; the name, jar, mapper and reducer set below then
		// replace whatever it chose.
		final Job job = super.job(inputPaths, outputPath);
	
		job.setJobName("Run: " + outputPath);
		

		job.setJarByClass(RunBoaMapper.class);
		job.setMapperClass(RunBoaMapper.class);
		// Map output is compressed with Hadoop's default codec, set through the older mapred
		// property name.
		job.getConfiguration().setClass("mapred.map.output.compression.codec", DefaultCodec.class, CompressionCodec.class);
		job.setReducerClass(RunBoaReducer.class);
		
		return job;
	}

	public static void main(final String[] argv) throws Exception {
		ToolRunner.run(new Run(), argv);
	}

	public int run(final String[] argv) throws Exception {
		final CommandLine line = this.parseArgs(argv, this.getUsage());

		final String[] args = line.getArgs();
		// Any count other than exactly two positional arguments prints the help text and returns 1
		// without building a job.
		if (args.length != 2) {
			System.err.println("Not enough arguments. Must give input directory and output directory.");
			this.printHelp(this.getUsage());
			return 1;
		}
	
		int jobId = 0;
		if (line.hasOption("job")) {
			// A non-numeric value makes Integer.parseInt throw, and the exception leaves run.
			jobId = Integer.parseInt(line.getOptionValue("job"));
		}

		final Path[] paths = new Path[1];
		// args[0] is also stored below as boa.input.dir, so code that reads the configuration can
		// find sibling files in the same directory.
		paths[0] = new Path(args[0] + "/projects.seq");

		final Job job = this.job(paths, new Path(args[1]));

		final Configuration conf = job.getConfiguration();

		conf.set("boa.input.dir", args[0]);
	
		if (line.hasOption("ast"))
			conf.set("boa.ast.dir", line.getOptionValue("ast"));
	
		if (line.hasOption("comments"))
			conf.set("boa.comments.dir", line.getOptionValue("comments"));
		
		// The value must fit in an int; without the option the split limit is 67108864 bytes,
		// which is 64 MiB.
		if (line.hasOption("splitsize"))
			conf.setInt("mapred.max.split.size", Integer.parseInt(line.getOptionValue("splitsize")));
		else
			conf.setInt("mapred.max.split.size", 67108864);
	
		// Profiles only the map task with index 1 and no reduce tasks; Hadoop fills %s with the
		// profile output file name.
		if (line.hasOption("profile")) {
			conf.setBoolean("mapred.task.profile", true);
			conf.set("mapred.task.profile.maps", "1");
			conf.set("mapred.task.profile.reduces", "0");
			conf.set("mapred.task.profile.params", "-agentlib:hprof=cpu=times,heap=sites,force=n,verbose=n,file=%s");
		}

		job.setInputFormatClass(SequenceFileInputFormat.class);
		
		// A single reducer puts every emitted "predict" value into one output.
		job.setNumReduceTasks(1);
	
		// The default 0 means no id was given, so nothing is stored.
		if (jobId > 0)
			conf.setInt("boa.hadoop.jobid", jobId);
	
		job.submit();
		
		// Must follow submit, because the Hadoop job id exists only once the job has been
		// submitted.
		if (jobId > 0)
			BoaOutputCommitter.setJobID(job.getJobID().toString(), jobId);
	
		System.err.println("Job ID: " + job.getJobID().toString());
	
		if (line.hasOption("block")) {
			// Last-seen values start at -1 and progress lies between 0 and 1, so the first poll
			// prints all three phases.
			double s, m = -1, r = -1, ls = -1, lm = -1, lr = -1;
			while (!job.isComplete()) {
				s = job.setupProgress();
				m = job.mapProgress();
				r = job.reduceProgress();
	
				if (s != ls) {
					ls = s;
					System.err.println("SETUP : " + (s * 100) + "%");
				}
				if (m != lm) {
					lm = m;
					System.err.println("MAP   : " + (m * 100) + "%");
				}
				if (r != lr) {
					lr = r;
					System.err.println("REDUCE: " + (r * 100) + "%");
				}
	
				try {
					// Polls every 500 ms; an interruption is swallowed and polling goes on.
					Thread.sleep(500);
				} catch (final Exception e) {}
			}
			System.err.println("JOB FINISHED: " + (job.isSuccessful() ? "Success" : "Failed"));
			return job.isSuccessful() ? 0 : 1;
		}
		// Without --block, run returns 0 as soon as the job is submitted, whatever the job's
		// outcome.
		return 0;
	}

	public String getUsage() {
		return "<inputDir> <outputDir>";
	}

	static class RunBoaMapper extends BoaMapper {
		Toplevel.Project project;
		BoaWord2Vec w2v;
		String[] words1;
		double val;
		String[] words2;
		double[]  vec;

		static {
			final String[] variableNames = new String[1];
			variableNames[0]="predict";
			BoaPartitioner.setVariableNames(variableNames);
		}

		@Override
		protected void map(final Text key, final BytesWritable value, final Context context) throws IOException {
			try {
				// Seeding with a fixed constant plus the key's hash gives each record the same
				// random sequence on every run.
				BoaMathIntrinsics.random = new Random(1029886318 + key.hashCode());

				// getLength bounds the parse, because the BytesWritable backing array can be
				// longer than the valid data.
				this.project = Toplevel.Project.parseFrom(CodedInputStream.newInstance(value.getBytes(), 0, value.getLength()));
				
				// Cleared before each load, so every map call passes null to load rather than the
				// model from the previous record.
				w2v=null;
				w2v = (BoaWord2Vec)BoaMLIntrinsics.load(0,w2v,"w2v", "boa.types.ml.BoaWord2Vec", new BoaTup_0());
				words1 = BoaMLIntrinsics.nearest(w2v, "king", 10);
				val = BoaMLIntrinsics.sim(w2v, "c", "c");
				words2 = BoaMLIntrinsics.arith(w2v, "king - queen + woman", 10);
				vec = BoaMLIntrinsics.vector(w2v, "king");

				// Of the query results, only the similarity is emitted, converted to text. The key
				// must match the aggregator name registered in RunBoaReducer.
				context.write(new EmitKey("predict"), new EmitValue(BoaCasts.doubleToString(val)));
			} catch (final Throwable e) {
				// Any Throwable is logged, saved on BoaOutputCommitter, and rethrown as an
				// IOException naming the key, so the task fails.
				LOG.error(e.getClass().getName() + " caught", e);
				BoaOutputCommitter.lastSeenEx = e;
				throw new IOException("map failure for key '" + key.toString() + "'", e);
			}
		}

		@Override
	    protected void setup(final Context context) throws IOException, InterruptedException {
	    	// Intrinsics are set up before the base mapper and cleaned up before it in cleanup,
	    	// which mirrors this order.
	    	BoaAstIntrinsics.setup(context);
	    	super.setup(context);
	    }

		@Override
	    protected void cleanup(final Context context) throws IOException, InterruptedException {
			BoaAstIntrinsics.cleanup(context);
			super.cleanup(context);
	    }
		
		
		/**
		 * Serializable tuple holding one String field; an empty instance is passed to the model
		 * load call.
		 */
		public static class BoaTup_0 implements Tuple, Serializable {
			// field name is reported by getFieldNames() and looked up in getValue()
			String ___f0;
			BoaTup_0() {}
		
			BoaTup_0(String f0) {
				// new String throws NullPointerException for a null argument, and the copy
				// constructor does the same if the source field is null.
				this.___f0 = new String(f0);
				}
		
			BoaTup_0(final BoaTup_0 t) {
				this.___f0 = new String(t.___f0);
				}
		
		
			public BoaTup_0 clone() {
				return new BoaTup_0(this);
				}
		
			public String toString() {
				String s = "{";
				// s is still "{" here, so no comma is added; a field "x" prints as "{ f0 = x }".
				if (s.length() > 1) s += ",";
				s += " f0 = " + this.___f0;
				return s + " }";
				}
		
			/**
			 * Java-serializes the argument obj, not this tuple.
			 */
			public byte[] serialize(Object obj) throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ObjectOutputStream os = new ObjectOutputStream(out);
				os.writeObject(obj);
				os.close();
				return out.toByteArray();
				}
		
			public String[] getValues() {
				// String.valueOf yields "null" when the field is null.
				return new String[] { String.valueOf(___f0)};
				}
		
			public String[] getFieldNames() {
				return new String[] { "___f0"};
				}
		
			public Object getValue(String name) {
				if (name.equals("___f0")) { return ___f0; }
				else {
					// Unknown names return the string "empty" rather than null.
					return "empty";
					}
				}
			}
		
	}

	static class RunBoaCombiner extends BoaCombiner {
		static {
			final String[] variableNames = new String[1];
			variableNames[0]="predict";
			BoaPartitioner.setVariableNames(variableNames);
		}

		public RunBoaCombiner() {
		}
	}

	static class RunBoaReducer extends BoaReducer {
		static {
			final String[] variableNames = new String[1];
			variableNames[0]="predict";
			BoaPartitioner.setVariableNames(variableNames);
		}

		public RunBoaReducer() {
			// Values emitted under "predict" are routed to this CollectionAggregator.
			aggregators.put("predict", new CollectionAggregator());
		}
	}

	public Mapper getMapper() {
		return new RunBoaMapper();
	}

	public BoaCombiner getCombiner() {
		return new RunBoaCombiner();
	}

	public BoaReducer getReducer() {
		return new RunBoaReducer();
	}
}
