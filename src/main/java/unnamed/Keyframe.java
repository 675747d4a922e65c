package unnamed;

import android.view.animation.Interpolator;

/**
 * A point in time on an animation, as a fraction from 0 to 1, with a value and an optional
 * interpolator.
 */
public abstract class Keyframe implements Cloneable {
	public float mFraction;
	public Interpolator mInterpolator = null;

	/**
	 * Creates a {@link Keyframe} of type <code>float</code>.
	 *
	 * @param fraction The time, expressed as a value between 0 and 1, representing the
	 * fraction of time elapsed of the overall animation duration.
	 * @param value The value for this keyframe.
	 * @return The {@link Keyframe} object that holds the time and value.
	 */
	public static Keyframe ofFloat(float fraction, float value) {
		return new FloatKeyframe(fraction, value);
	}

	public static Keyframe ofInt(float fraction, int value) {
		return new IntKeyframe(fraction, value);
	}


	/**
	 * The value stays at 0 until set.
	 */
	public static Keyframe ofIntStart(float fraction) {
		return new IntKeyframe(fraction);
	}

	/**
	 * The value stays at 0f until set.
	 */
	public static Keyframe ofFloatStart(float fraction) {
		return new FloatKeyframe(fraction);
	}

	/**
	 * Gets the value for this Keyframe.
	 *
	 * @return The value for this Keyframe.
	 */
	public abstract Object getValue();

	public float getFraction() {
		return mFraction;
	}

	/**
	 * Gets the interpolator for this Keyframe; <code>null</code> if none was set.
	 *
	 * @return The timing interpolator for this Keyframe.
	 */
	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	/**
	 * Sets the interpolator for this Keyframe.
	 *
	 * @param interpolator The timing interpolator for this Keyframe.
	 */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	@Override
	public abstract Keyframe clone();








	/**
	 * Holds an int value. getValue returns it boxed as an Integer.
	 */
	public static class IntKeyframe extends Keyframe {
		public int mValue;

		public IntKeyframe(float fraction) {
			mFraction = fraction;
			Class mValueType = Integer.TYPE;
		}

		public IntKeyframe(float fraction, int value) {
			mFraction = fraction;
			mValue = value;
			Class mValueType = Integer.TYPE;
		}


		public int getIntValue() {
			return mValue;
		}

		@Override
		public Object getValue() {
			return mValue;
		}

		@Override
		public IntKeyframe clone() {
			// The clone copies the fraction and value and shares the same interpolator instance.
			IntKeyframe kfClone = new IntKeyframe(getFraction(), mValue);
			kfClone.setInterpolator(getInterpolator());
			return kfClone;
		}
	}

	public static class FloatKeyframe extends Keyframe {
		public float mValue;

		public FloatKeyframe(float fraction) {
			mFraction = fraction;
			Class mValueType = Float.TYPE;
		}

		public FloatKeyframe(float fraction, float value) {
			mFraction = fraction;
			mValue = value;
			Class mValueType = Float.TYPE;
		}

		public float getFloatValue() {
			return mValue;
		}

		@Override
		public Object getValue() {
			return mValue;
		}

		@Override
		public FloatKeyframe clone() {
			// The clone copies the fraction and value and shares the same interpolator instance.
			FloatKeyframe kfClone = new FloatKeyframe(getFraction(), mValue);
			kfClone.setInterpolator(getInterpolator());
			return kfClone;
		}
	}

}
