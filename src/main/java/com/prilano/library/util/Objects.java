package com.prilano.library.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static null-tolerant helpers. The class cannot be instantiated.
 */
public final class Objects {

	private Objects() {
	}

	/**
	 * This contract's only implementation.
	 * 
	 * @param <T>
	 *            object type to compar
	 * @param a
	 *            first value
	 * @param b
	 *            second value
	 * @param comparer
	 *            object that implements 'Comparator'
	 * @return returns 0 if values are equal, otherwise comparer.compare(a,
	 *         b) is returned
	 */

	public static <T> int compare(final T a, final T b, final Comparator<? super T> comparer) {
		// Identical references, including two nulls, give 0 without calling comparer. Otherwise
		// comparer must itself handle a null on either side.
		return a == b ? 0 : comparer.compare(a, b);
	}

	/**
	 * Determines whether two objects are deeply equal to each other.
	 * <p/>
	 * Two possibly {@code null} objects are deeply equal if they are both
	 * {@code null} or if they are both arrays of the same length and contain
	 * deeply equal elements, or if the {@code equals} method of the first
	 * object returns true. This method handles nested arrays.
	 * 
	 * @param a
	 *            the first object to be compared.
	 * @param b
	 *            the second object to be compared.
	 * @return {@code true} iff {@code a == b} or
	 *         {@code a.equals(b)} or they are both arrays and the
	 *         deep equality test holds for the two arrays.
	 */
	public static boolean deepEquals(final Object a, final Object b) {

		// If either argument is null, they are equal only when both are null.
		boolean result = (a != null) && (b != null);

		if (!result) {
			result = (a == b);

		} else {
			// Object arrays are compared element by element and recursively. Arrays of different
			// component types, such as int[] against long[], reach equals below, which compares
			// arrays by identity.
			if ((a instanceof Object[]) && (b instanceof Object[])) {
				result = Arrays.deepEquals((Object[]) a, (Object[]) b);

			} else if ((a instanceof boolean[]) && (b instanceof boolean[])) {
				result = Arrays.equals((boolean[]) a, (boolean[]) b);

			} else if ((a instanceof byte[]) && (b instanceof byte[])) {
				result = Arrays.equals((byte[]) a, (byte[]) b);

			} else if ((a instanceof char[]) && (b instanceof char[])) {
				result = Arrays.equals((char[]) a, (char[]) b);

			} else if ((a instanceof double[]) && (b instanceof double[])) {
				result = Arrays.equals((double[]) a, (double[]) b);

			} else if ((a instanceof float[]) && (b instanceof float[])) {
				result = Arrays.equals((float[]) a, (float[]) b);

			} else if ((a instanceof int[]) && (b instanceof int[])) {
				result = Arrays.equals((int[]) a, (int[]) b);

			} else if ((a instanceof long[]) && (b instanceof long[])) {
				result = Arrays.equals((long[]) a, (long[]) b);

			} else if ((a instanceof short[]) && (b instanceof short[])) {
				result = Arrays.equals((short[]) a, (short[]) b);

			} else {
				// For non-arrays the first argument's equals decides, so the result may not be
				// symmetric.
				result = a.equals(b);
			}
		}

		return result;
	}

	/**
	 * Returns {@code true} if the arguments are equal to each other and
	 * {@code false} otherwise. Consequently, if both arguments are {@code null}
	 * , {@code true} is returned. Otherwise, if the first argument is not
	 * {@code null}, the equals method of the first argument is called to
	 * determine the result.
	 * 
	 * @param a
	 *            an object
	 * @param b
	 *            an object to be compared with {@code a} for equality
	 * @return {@code true} if the arguments are equal to each other and
	 *         {@code false} otherwise
	 */
	public static boolean equals(final Object a, final Object b) {
		// b.equals is never called, so when a is null only a null b equals it.
		return a == null ? b == null : a.equals(b);
	}

	public static int hash(final Object... params) {
		// Combines element hashes in order: hash() gives 1, and hash(a, b) gives 31 * (31 + h(a))
		// + h(b), where null counts as 0.
		return Arrays.hashCode(params);
	}

	/**
	 * Returns the hash code of a non-{@code null} argument and 0 for a
	 * {@code null} argument.
	 * 
	 * @param o
	 *            an object
	 * @return the hash code of a non-{@code null} argument and 0 for a
	 *         {@code null} argument
	 */
	public static int hashCode(final Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * Checks that the specified object reference is not {@code null}. This
	 * method is designed primarily for doing parameter validation in methods
	 * and constructors.
	 * 
	 * @param obj
	 *            the object reference to check for nullity
	 * @param <T>
	 *            the type of the reference
	 * @return {@code obj} if not {@code null}
	 * @throws NullPointerException
	 *             if {@code obj} is {@code null}
	 */
	public static <T> T requireNonNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}

		return obj;
	}

	/**
	 * Checks that the specified object reference is not {@code null}. This
	 * method is designed primarily for doing parameter validation in methods
	 * and constructors.
	 * 
	 * @param obj
	 *            the object reference to check for nullity
	 * @param <T>
	 *            the type of the reference
	 * @return {@code obj} if not {@code null}
	 * @throws NullPointerException
	 *             if {@code obj} is {@code null}
	 */
	public static <T> T requireNonNull(T obj, String message) {

		// The message may itself be null and is passed to the exception unchanged.
		if (obj == null) {
			throw new NullPointerException(message);
		}

		return obj;
	}

	/**
	 * Return {@code "null"} if {@code o} is {@code null}, otherwise
	 * returns {@code o.toString()}.
	 * 
	 * @param o
	 *            an object
	 * @return {@code "null"} if the argument is {@code null}, otherwise the
	 *         value obtained from {@code o.toString()}
	 */
	public static String toString(final Object o) {
		return o == null ? "null" : o.toString();
	}

	/**
	 * Return {@code nullDefault} if {@code o == null}, otherwise returns
	 * {@code o.toString()}
	 * 
	 * @param o
	 *            an object
	 * @param nullDefault
	 *            string to be returned if the first argument is {@code null}
	 * @return {@code nullDefault} if the first argument is {@code null}, otherwise
	 *         the value obtained from {@code o.toString()}
	 */
	public static String toString(final Object o, final String nullDefault) {
		return o != null ? o.toString() : nullDefault;
	}
}
