/*
 * Folds a string's hash into a running hash, then scales it.
 */
package app.ads;

public abstract class HashUtil {

    public static int combineHash(String name, int prevHash, int prevKoef) {
        // Int arithmetic wraps silently on overflow; e.g. name "a" (hash 97), prevHash 3, prevKoef
        // 31 gives (97 + 3) * 31 = 3100.
        return (name.hashCode() + prevHash) * prevKoef;
    }
}
