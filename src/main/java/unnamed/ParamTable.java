/*
 * Stores rows of integer and string parameters plus a vector of referenced elements, and index
 * selects the row that toString and resolveValue read. An integer parameter is either a plain
 * value or a reference into elements, and resolveValue returns the plain value in both cases.
 * clear drops both row arrays and empties elements but leaves isActive, flag, count and index
 * unchanged.
 */
package unnamed;

import java.util.Vector;

public final class ParamTable {
    public Vector elements;
    public int[][] intValues;
    public short[] shortValues;
    public String[][] stringValues;
    public boolean isActive;
    public boolean flag;
    public int count;
    public int index;
    // 参数值不小于该值时表示对 elements 中元素的引用
    private static int REF_OFFSET = 1073741824;

    public ParamTable(Sprite actor) {
        this.elements = new Vector();
    }

    public final void resetIndex() {
        this.index = 0;
    }

    public final void clear() {
        this.shortValues = null;
        int i;
        if (this.intValues != null) {
            for (i = 0; i < this.intValues.length; ++i) {
                this.intValues[i] = null;
            }

            this.intValues = null;
        }

        if (this.stringValues != null) {
            for (i = 0; i < this.stringValues.length; ++i) {
                this.stringValues[i] = null;
            }

            this.stringValues = null;
        }

        this.elements.removeAllElements();
    }

    /**
     * Both intValues and stringValues must be non-null and must hold a row at index. Integers are
     * separated by spaces, and strings are quoted.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("参数：");

        int i;
        for (i = 0; i < this.intValues[this.index].length; ++i) {
            buffer.append(this.intValues[this.index][i]);
            buffer.append(" ");
        }

        for (i = 0; i < this.stringValues[this.index].length; ++i) {
            buffer.append("\"");
            buffer.append(this.stringValues[this.index][i]);
            buffer.append("\"");
            buffer.append(" ");
        }

        return buffer.toString();
    }

    /**
     * For example, a stored 1073741826 is 2 above REF_OFFSET, so the LabeledValue at position 2 of
     * elements supplies the result, while a stored 7 is returned as is.
     */
    public final int resolveValue(int pos) {
        int value;
        if ((value = this.intValues[this.index][pos]) >= REF_OFFSET) {
            pos = value - REF_OFFSET;

            LabeledValue ref = (LabeledValue) this.elements.elementAt(pos);
            return ref.value;
        } else {
            return value;
        }
    }
}
