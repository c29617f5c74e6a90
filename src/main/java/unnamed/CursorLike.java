/*
 * Contract for a statement-like cursor: read columns of the current row by index, bind parameters
 * by index, advance with step, and reset or close it.
 */
package unnamed;

public interface CursorLike {
    int getColumnCount();

    String getColumnName(int index);

    String getText(int index);

    double getDouble(int index);

    long getLong(int index);

    boolean isNull(int index);

    void bindText(int index, String value);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindNull(int index);

    boolean step();

    void reset();

    void close();
}
