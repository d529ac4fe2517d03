/*
 * Drives the Run tool through ToolRunner with a fresh Configuration and checks its exit codes, the
 * text it writes and the error the committer records, then calls the word-vector intrinsics
 * directly on a model file.
 */
package boa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import boa.functions.BoaMLIntrinsics;
import boa.io.BoaOutputCommitter;
import boa.types.ml.BoaWord2Vec;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.util.ToolRunner;
import org.deeplearning4j.models.embeddings.loader.WordVectorSerializer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	private int run(final String... args) throws Exception {
		return ToolRunner.run(new Configuration(), new Run(), args);
	}

	@Test
	public void exampleWritesOneSimilarityPerProject() throws Exception {
		final File out = new File(this.tmp.getRoot(), "out");
		assertEquals(0, this.run("example", out.getPath(), "--block"));
		// Each line follows Aggregator.collect: the variable name, then "[] = ", then the value.
		assertEquals("predict[] = 1.0\npredict[] = 1.0\n", Files.readString(new File(out, "part-r-00000").toPath()));
	}

	@Test
	public void valueThatIsNotAProjectFailsTheJob() throws Exception {
		final Configuration conf = new Configuration();
		try (SequenceFile.Writer writer = SequenceFile.createWriter(conf, SequenceFile.Writer.file(new Path(this.tmp.getRoot().getPath(), "projects.seq")),
				SequenceFile.Writer.keyClass(Text.class), SequenceFile.Writer.valueClass(BytesWritable.class))) {
			// A one-byte value that the job fails to parse, which the test expects to surface as
			// InvalidProtocolBufferException.
			writer.append(new Text("1"), new BytesWritable(new byte[] { (byte) 0xff }));
		}
		// lastSeenEx is static, so it is cleared first; otherwise an error left by an earlier test
		// could pass the check below.
		BoaOutputCommitter.lastSeenEx = null;
		assertEquals(1, this.run(this.tmp.getRoot().getPath(), this.tmp.getRoot().getPath() + "/out", "--block"));
		assertTrue(BoaOutputCommitter.lastSeenEx instanceof InvalidProtocolBufferException);
	}

	@Test
	public void oneArgumentReturnsOne() throws Exception {
		assertEquals(1, this.run("example"));
	}

	@Test
	public void wordVectorFunctions() throws Exception {
		// Reads the model file straight from disk, since BoaMLIntrinsics.load needs a running
		// task's context.
		final BoaWord2Vec model = new BoaWord2Vec(WordVectorSerializer.loadTxtVectors(new File("example/model/0/w2v.model")));
		assertArrayEquals(new double[] { 0.9, 0.8, 0.1 }, BoaMLIntrinsics.vector(model, "king"), 1e-6);
		assertArrayEquals(new String[] { "c", "man", "queen" }, BoaMLIntrinsics.nearest(model, "king", 3));
		// The expression splits into king, -, queen, +, woman, so king and woman are positive
		// words and queen is negative.
		assertArrayEquals(new String[] { "man", "c" }, BoaMLIntrinsics.arith(model, "king - queen + woman", 2));
		// java is not in the model, so the similarity comes back as NaN.
		assertTrue(Double.isNaN(BoaMLIntrinsics.sim(model, "king", "java")));
	}
}
