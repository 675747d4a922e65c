/*
 * Callback pair reporting that an Item2 was added or removed.
 */
package unnamed;

public interface FileListener {
    void onItemAdded(Item2 item);

    void onItemRemoved(Item2 item);
}
