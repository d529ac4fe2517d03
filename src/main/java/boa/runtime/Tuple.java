package boa.runtime;

/**
 * Marks the generated tuple types.
 */
public interface Tuple {
}
