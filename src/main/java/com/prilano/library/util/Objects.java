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
	 * @param params0
	 *            first value
	 * @param params1
	 *            second value
	 * @param comparer
	 *            object that implements 'Comparator'
	 * @return returns 0 if values are equal, otherwise comparer.compare(param0,
	 *         params1) is returned
	 */

	public static <T> int compare(final T params0, final T params1, final Comparator<? super T> comparer) {
		// Identical references, including two nulls, give 0 without calling comparer. Otherwise
		// comparer must itself handle a null on either side.
		return params0 == params1 ? 0 : comparer.compare(params0, params1);
	}

	/**
	 * Determines whether two objects are deeply equal to each other.
	 * <p/>
	 * Two possibly {@code null} objects are deeply equal if they are both
	 * {@code null} or if they are both arrays of the same length and contain
	 * deeply equal elements, or if the {@code equals} method of the first
	 * object returns true. This method handles nested arrays.
	 * 
	 * @param params0
	 *            the first object to be compared.
	 * @param params1
	 *            the second object to be compared.
	 * @return {@code true} iff {@code params0 == params1} or
	 *         {@code params0.equals(params1)} or they are both arrays and the
	 *         deep equality test holds for the two arrays.
	 */
	public static boolean deepEquals(final Object params0, final Object params1) {

		// If either argument is null, they are equal only when both are null.
		boolean result = (params0 != null) && (params1 != null);

		if (!result) {
			result = (params0 == params1);

		} else {
			// Object arrays are compared element by element and recursively. Arrays of different
			// component types, such as int[] against long[], reach equals below, which compares
			// arrays by identity.
			if ((params0 instanceof Object[]) && (params1 instanceof Object[])) {
				result = Arrays.deepEquals((Object[]) params0, (Object[]) params1);

			} else if ((params0 instanceof boolean[]) && (params1 instanceof boolean[])) {
				result = Arrays.equals((boolean[]) params0, (boolean[]) params1);

			} else if ((params0 instanceof byte[]) && (params1 instanceof byte[])) {
				result = Arrays.equals((byte[]) params0, (byte[]) params1);

			} else if ((params0 instanceof char[]) && (params1 instanceof char[])) {
				result = Arrays.equals((char[]) params0, (char[]) params1);

			} else if ((params0 instanceof double[]) && (params1 instanceof double[])) {
				result = Arrays.equals((double[]) params0, (double[]) params1);

			} else if ((params0 instanceof float[]) && (params1 instanceof float[])) {
				result = Arrays.equals((float[]) params0, (float[]) params1);

			} else if ((params0 instanceof int[]) && (params1 instanceof int[])) {
				result = Arrays.equals((int[]) params0, (int[]) params1);

			} else if ((params0 instanceof long[]) && (params1 instanceof long[])) {
				result = Arrays.equals((long[]) params0, (long[]) params1);

			} else if ((params0 instanceof short[]) && (params1 instanceof short[])) {
				result = Arrays.equals((short[]) params0, (short[]) params1);

			} else {
				// For non-arrays the first argument's equals decides, so the result may not be
				// symmetric.
				result = params0.equals(params1);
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
	 * @param params0
	 *            an object
	 * @param params1
	 *            an object to be compared with {@code params0} for equality
	 * @return {@code true} if the arguments are equal to each other and
	 *         {@code false} otherwise
	 */
	public static boolean equals(final Object params0, final Object params1) {
		// params1.equals is never called, so a null params0 equals only a null params1.
		return params0 == null ? params1 == null : params0.equals(params1);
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
	 * @param param0
	 *            an object
	 * @return the hash code of a non-{@code null} argument and 0 for a
	 *         {@code null} argument
	 */
	public static int hashCode(final Object param0) {
		return param0 == null ? 0 : param0.hashCode();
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
	 * Return {@code "null"} if {@code params0} is {@code null}, otherwise
	 * returns {@code params0.toString()}.
	 * 
	 * @param params0
	 *            an object
	 * @return {@code "null"} if the argument is {@code null}, otherwise the
	 *         value obtained from {@code params0.toString()}
	 */
	public static String toString(final Object params0) {
		return params0 == null ? "null" : params0.toString();
	}

	/**
	 * Return {@code params1} if {@code params0 == null}, otherwise returns
	 * {@code params0.toString()}
	 * 
	 * @param params0
	 *            an object
	 * @param params1
	 *            string to be returned if the first argument is {@code null}
	 * @return {@code params1} if the first argument is {@code null}, otherwise
	 *         the value obtained from {@code params0.toString()}
	 */
	public static String toString(final Object params0, final String params1) {
		return params0 != null ? params0.toString() : params1;
	}
}
