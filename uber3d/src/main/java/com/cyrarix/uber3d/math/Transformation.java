package com.cyrarix.uber3d.math;

import java.util.Arrays;
import java.util.List;

/**
 * Immutable affine 3D transformation: 12 numbers, a 3x4 matrix row by row (the 3x3 part and the
 * translation column).
 */
public final class Transformation {

	private static final Transformation IDENTITY = new Transformation(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);

	private final double[] _values;

	/** Creates a transformation from its 12 numbers, row by row. */
	public Transformation(double... values) {
		if (values.length != 12) {
			throw new IllegalArgumentException("12 numbers expected: " + values.length);
		}
		_values = values.clone();
	}

	/** The identity transformation. */
	public static Transformation identity() {
		return IDENTITY;
	}

	/** This transformation composed with the given one, which is applied first. */
	public Transformation after(Transformation other) {
		double[] a = _values, b = other._values, result = new double[12];
		for (int row = 0; row < 12; row += 4) {
			for (int col = 0; col < 4; col++) {
				double sum = col == 3 ? a[row + 3] : 0;
				for (int k = 0; k < 3; k++) {
					sum += a[row + k] * b[k * 4 + col];
				}
				result[row + col] = sum;
			}
		}
		return new Transformation(result);
	}

	/** The 12 numbers as a list, row by row. */
	public List<Double> asJSONObject() {
		return Arrays.stream(_values).boxed().toList();
	}

	/** The given null, transformation or list of 12 numbers as transformation; else an IllegalArgumentException. */
	public static Transformation asTransformation(Object value) {
		if (value == null || value instanceof Transformation) {
			return (Transformation) value;
		}
		if (value instanceof List<?> list && list.stream().allMatch(Number.class::isInstance)) {
			return new Transformation(list.stream().mapToDouble(x -> ((Number) x).doubleValue()).toArray());
		}
		throw new IllegalArgumentException("Not a transformation: " + value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Transformation other && Arrays.equals(_values, other._values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_values);
	}

}
