package boa.functions;

import boa.runtime.Tuple;
import boa.types.ml.BoaWord2Vec;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.deeplearning4j.models.embeddings.loader.WordVectorSerializer;
import org.deeplearning4j.models.embeddings.wordvectors.WordVectors;

/**
 * Machine learning intrinsics on word-vector models.
 */
public class BoaMLIntrinsics {
	/**
	 * Loads the model that job jobId saved under identifier, as the class className names.
	 */
	public static Object load(final int jobId, final Object model, final String identifier, final String className, final Tuple tuple) throws Exception {
		// Uses the task context, so it only works between setup and cleanup.
		final Configuration conf = BoaAstIntrinsics.context.getConfiguration();
		// E.g. jobId 0 and identifier "w2v" give <boa.input.dir>/model/0/w2v.model.
		final Path path = new Path(conf.get("boa.input.dir") + "/model/" + jobId + "/" + identifier + ".model");
		final WordVectors vectors;
		// The stream is closed once the vectors are loaded, even when loading throws.
		try (final InputStream in = path.getFileSystem(conf).open(path)) {
			vectors = WordVectorSerializer.loadTxtVectors(in, false);
		}
		// className must name a class with a public constructor taking WordVectors, such as
		// BoaWord2Vec.
		return Class.forName(className).getConstructor(WordVectors.class).newInstance(vectors);
	}

	/**
	 * @return the n words nearest to word.
	 */
	public static String[] nearest(final BoaWord2Vec model, final String word, final int n) {
		return model.getVectors().wordsNearest(word, n).toArray(new String[0]);
	}

	/**
	 * @return the cosine similarity of a and b, NaN where either is not in the model.
	 */
	public static double sim(final BoaWord2Vec model, final String a, final String b) {
		return model.getVectors().similarity(a, b);
	}

	/**
	 * @return the n words nearest to an expression such as "king - queen + woman".
	 */
	public static String[] arith(final BoaWord2Vec model, final String expression, final int n) {
		// Words alternate with operators: "king - queen + woman" gives positive [king, woman],
		// negative [queen].
		final String[] tokens = expression.trim().split("\\s+");
		final List<String> positive = new ArrayList<String>();
		final List<String> negative = new ArrayList<String>();
		positive.add(tokens[0]);
		// Any operator but "-" adds; a trailing operator with no word after it is dropped.
		for (int i = 1; i + 1 < tokens.length; i += 2)
			(tokens[i].equals("-") ? negative : positive).add(tokens[i + 1]);
		return model.getVectors().wordsNearest(positive, negative, n).toArray(new String[0]);
	}

	/**
	 * @return the vector of word.
	 */
	public static double[] vector(final BoaWord2Vec model, final String word) {
		return model.getVectors().getWordVector(word);
	}
}
