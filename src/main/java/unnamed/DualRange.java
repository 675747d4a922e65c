/*
 * Holds two int values, A and B, that a mirrored flag maps to the right and left positions.
 * Integer.MIN_VALUE means "not given" in both setDefaults and setPending. Defaults form the base,
 * pending values override them, and setMirrored rebuilds both values from pending or default
 * values whenever the flag actually flips.
 */
package unnamed;

public class DualRange {
    public int valueA = 0;
    public int valueB = 0;

    public int pendingA = Integer.MIN_VALUE;
    public int pendingB = Integer.MIN_VALUE;

    public int defaultA = 0;
    public int defaultB = 0;

    public boolean mirrored = false;
    public boolean hasPending = false;

    /**
     * Not mirrored, B is left and A is right; mirrored swaps them. For example, with valueA 3 and
     * valueB 7 unmirrored, left is 7 and right is 3.
     */
    public int getLeft() {
        return mirrored ? valueA : valueB;
    }

    public int getValueA() {
        return valueA;
    }

    public int getValueB() {
        return valueB;
    }

    public int getRight() {
        return mirrored ? valueB : valueA;
    }

    public void setDefaults(int defA, int defB) {
        hasPending = false;

        if (defA != Integer.MIN_VALUE) {
            defaultA = defA;
            valueA = defA;
        }

        if (defB != Integer.MIN_VALUE) {
            defaultB = defB;
            valueB = defB;
        }
    }

    /**
     * Pending values are stored as given, but when mirrored they are written crosswise. For
     * example, setPending(5, MIN_VALUE) while mirrored sets valueB to 5 and leaves valueA
     * unchanged.
     */
    public void setPending(int pA, int pB) {
        pendingA = pA;
        pendingB = pB;

        hasPending = true;

        if (mirrored) {
            if (pB != Integer.MIN_VALUE) {
                valueA = pB;
            }

            if (pA != Integer.MIN_VALUE) {
                valueB = pA;
            }

        } else {
            if (pA != Integer.MIN_VALUE) {
                valueA = pA;
            }

            if (pB != Integer.MIN_VALUE) {
                valueB = pB;
            }
        }
    }

    public void setMirrored(boolean m) {
        // Do not change anything if the same value SET
        if (m == mirrored) {
            return;
        }

        mirrored = m;

        // Rebuilding starts from defaults, not current values, so a missing pending value falls
        // back to its default after the flip.
        if (hasPending) {
            if (mirrored) {
                valueA = (pendingB == Integer.MIN_VALUE) ? defaultA : pendingB;
                valueB = (pendingA == Integer.MIN_VALUE) ? defaultB : pendingA;
            } else {
                valueA = (pendingA == Integer.MIN_VALUE) ? defaultA : pendingA;
                valueB = (pendingB == Integer.MIN_VALUE) ? defaultB : pendingB;
            }

        } else {
            valueA = defaultA;
            valueB = defaultB;
        }
    }
}
