/*
 * Unchecked marker for a failed send; the retry executor retries on it.
 */
package de.o33.sfm.highvolumefax.component;

public class FaxJobFailedException extends RuntimeException {
}
