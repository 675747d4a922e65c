/*
 * Describes one array type: element size in bytes, array length, creation by length, and a tag.
 */
package unnamed;

public interface ArrayAdapter2<T> {
    int getElementSizeInBytes();

    int getLength(T array);

    T newArray(int length);

    String getTag();
}
