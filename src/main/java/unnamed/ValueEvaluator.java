/*
 * Declares one method mapping a float and two endpoint T values to a T.
 */
package unnamed;

public abstract interface ValueEvaluator<T> {
    public abstract T evaluate(float f, T from, T to);
}
