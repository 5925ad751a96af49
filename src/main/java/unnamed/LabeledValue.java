/*
 * Holds an integer together with a text label, in package-private fields.
 */
package unnamed;

public final class LabeledValue {
    int value;
    String label;

    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
