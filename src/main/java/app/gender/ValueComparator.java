package app.gender;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

// Orders map entries by their value, largest first.
public final class ValueComparator implements Comparator<Map.Entry<?, Integer>> {
    @Override
    public int compare(Map.Entry<?, Integer> o1, Map.Entry<?, Integer> o2) {
        // Arguments are swapped to sort in descending order; compareValues ranks null lowest, so
        // null values sort last.
        return ComparisonsKt.compareValues(o2.getValue(), o1.getValue());
    }
}
