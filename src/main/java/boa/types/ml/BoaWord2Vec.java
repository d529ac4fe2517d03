/*
 * Wraps loaded word vectors so the ML intrinsics can reach them through getVectors.
 */
package boa.types.ml;

import org.deeplearning4j.models.embeddings.wordvectors.WordVectors;

/**
 * A loaded word-vector model.
 */
public class BoaWord2Vec {
	private final WordVectors vectors;

	public BoaWord2Vec(final WordVectors vectors) {
		this.vectors = vectors;
	}

	public WordVectors getVectors() {
		return this.vectors;
	}
}
