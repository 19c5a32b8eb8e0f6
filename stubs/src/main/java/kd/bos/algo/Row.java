package kd.bos.algo;

/** Stand-in for the platform's kd.bos.algo.Row: one row of a DataSet, columns by 0-based index. */
public interface Row {

    String getString(int index);

    Long getLong(int index);
}
