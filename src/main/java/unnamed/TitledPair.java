/*
 * Holds two public strings, a title and its info.
 */
package unnamed;

public class TitledPair {
    public TitledPair(String title, String info) {
        this.first = title;
        this.second = info;
    }

    public String first;
    public String second;
}
