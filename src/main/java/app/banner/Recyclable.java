/*
 * Contract for objects exposing a single recycle operation.
 */
package app.banner;

public interface Recyclable {
    void recycle();
}
