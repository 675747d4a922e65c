/*
 * Linearly interpolates between two Integers, truncating toward zero: fraction 0.25 from 0 to 10
 * gives 2.5, returned as 2.
 */
package unnamed;

public class IntegerEvaluator implements ValueEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue.intValue();
        return Integer.valueOf((int) (((float) startInt) + (((float) (endValue.intValue() - startInt)) * fraction)));
    }
}
