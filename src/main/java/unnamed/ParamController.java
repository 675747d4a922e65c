/*
 * Contract for a controller of integer-indexed settings. Values can be read, set singly or all at
 * once, and bounded by a range; options and states can be toggled; and the whole set can be
 * committed, refreshed, reset or released.
 */
package unnamed;

public interface ParamController {
    void clearAll();

    void commit();

    int getValue(int i);

    void refresh();

    void release();

    void remove(int i);

    void reset();

    void select(int i);

    void setAll(int[] values);

    void setFlag(int flag, boolean enabled);

    void setOption(int i, boolean enabled);

    void setRange(int min, int max, boolean isMuted);

    void setState(int i, boolean state);

    void setValue(int i, float value);

    void setVisible(int i, boolean visible);
}
