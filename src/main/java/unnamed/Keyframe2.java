/*
 * Binds a property name to a KeyframeSet and computes the value at a given animation fraction.
 * ofInt and ofFloat return typed subclasses that cache the keyframe set cast to its int or float
 * type and keep a primitive result, boxing it only in getAnimatedValue. keyframeSet is null until
 * setIntValues or setFloatValues runs, so those must come before setAnimatedValue,
 * setEvaluatorIfNeeded, toString or clone. Cloning copies the keyframe set, and each subclass
 * re-casts its cached reference to that copy.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Keyframe2 implements Cloneable {
    /**
     * Shared evaluators that setEvaluatorIfNeeded assigns by value type. Every instance of that
     * type uses the same object.
     */
    public static final ValueEvaluator intEvaluator = new IntegerEvaluator();
    public static final ValueEvaluator floatEvaluator = new FloatEvaluator();
    public Object animatedValue;
    public KeyframeSet keyframeSet;
    public ValueEvaluator evaluator;
    public String propertyName;
    public Property propertyHolder;
    public Class valueType;

    public static class FloatKeyframe extends Keyframe2 {
        public FloatKeyframeSet floatKeyframeSet;
        public float floatValue;

        public FloatKeyframe(String propertyName, float... values) {
            super(propertyName);
            setFloatValues(values);
        }

        @Override
        public void setFloatValues(float... values) {
            super.setFloatValues(values);
            // The cast assumes KeyframeSet.ofFloat returns a FloatKeyframeSet; otherwise a
            // ClassCastException is thrown here.
            this.floatKeyframeSet = (FloatKeyframeSet) this.keyframeSet;
        }

        @Override
        public void setAnimatedValue(float fraction) {
            // The float path reads the typed set directly and bypasses animatedValue and the
            // evaluator.
            this.floatValue = this.floatKeyframeSet.getFloatValue(fraction);
        }

        @Override
        public Object getAnimatedValue() {
            return Float.valueOf(this.floatValue);
        }

        @Override
        public FloatKeyframe clone() {
            FloatKeyframe kf = (FloatKeyframe) super.clone();
            // After super.clone copies keyframeSet, the inherited cached reference still points at
            // the original set. Re-casting links the clone to its own copy.
            kf.floatKeyframeSet = (FloatKeyframeSet) kf.keyframeSet;
            return kf;
        }
    }

    public static class IntKeyframe extends Keyframe2 {
        public IntKeyframeSet intKeyframeSet;
        public int intValue;

        public IntKeyframe(String propertyName, int... values) {
            super(propertyName);
            setIntValues(values);
        }

        @Override
        public void setIntValues(int... values) {
            super.setIntValues(values);
            // The cast assumes KeyframeSet.ofInt returns an IntKeyframeSet.
            this.intKeyframeSet = (IntKeyframeSet) this.keyframeSet;
        }

        @Override
        public void setAnimatedValue(float fraction) {
            this.intValue = this.intKeyframeSet.getIntValue(fraction);
        }

        @Override
        public Object getAnimatedValue() {
            return Integer.valueOf(this.intValue);
        }

        @Override
        public IntKeyframe clone() {
            IntKeyframe kf = (IntKeyframe) super.clone();
            // Re-points the cached typed set at the clone's own copy, as in the float variant.
            kf.intKeyframeSet = (IntKeyframeSet) kf.keyframeSet;
            return kf;
        }
    }

    static {
        new HashMap<>();
        new HashMap<>();
    }

    public static Keyframe2 ofInt(String propertyName, int... values) {
        return new IntKeyframe(propertyName, values);
    }

    public static Keyframe2 ofFloat(String propertyName, float... values) {
        return new FloatKeyframe(propertyName, values);
    }

    public Keyframe2(String propertyName) {
        this.keyframeSet = null;
        new ReentrantReadWriteLock();
        // keyframeSet stays null until values are set.
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public void setIntValues(int... values) {
        // Records the primitive type so setEvaluatorIfNeeded can choose an evaluator.
        this.valueType = Integer.TYPE;
        this.keyframeSet = KeyframeSet.ofInt(values);
    }

    public void setFloatValues(float... values) {
        this.valueType = Float.TYPE;
        this.keyframeSet = KeyframeSet.ofFloat(values);
    }

    public void setAnimatedValue(float fraction) {
        this.animatedValue = this.keyframeSet.getValue(fraction);
    }

    /**
     * An evaluator that is already set is kept. Otherwise one is chosen for int or float,
     * primitive or boxed; any other type leaves it null, and the set is not touched.
     */
    public void setEvaluatorIfNeeded() {
        if (this.evaluator == null) {
            if (this.valueType == Integer.TYPE || this.valueType == Integer.class) {
                this.evaluator = intEvaluator;
            } else if (this.valueType == Float.TYPE || this.valueType == Float.class) {
                this.evaluator = floatEvaluator;
            }
        }
        if (this.evaluator != null) {
            this.keyframeSet.setEvaluator(this.evaluator);
        }
    }

    public Object getAnimatedValue() {
        return this.animatedValue;
    }

    public String toString() {
        return this.propertyName + ": " + this.keyframeSet.toString();
    }

    /**
     * The keyframe set is cloned, but the evaluator and property holder are shared with the
     * source. The null return can only occur if the class stops implementing Cloneable.
     */
    public Keyframe2 clone() {
        Keyframe2 kfs;
        try {
            kfs = (Keyframe2) super.clone();
            kfs.propertyName = this.propertyName;
            kfs.propertyHolder = this.propertyHolder;
            kfs.keyframeSet = this.keyframeSet.clone();
            kfs.evaluator = this.evaluator;
            return kfs;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
