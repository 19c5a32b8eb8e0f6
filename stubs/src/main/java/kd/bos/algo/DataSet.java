package kd.bos.algo;

/** Stand-in for the platform's kd.bos.algo.DataSet: the rows of a query, read one after the other. */
public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();
}
