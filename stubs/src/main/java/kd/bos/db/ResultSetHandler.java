package kd.bos.db;

import java.sql.ResultSet;

/** Stand-in for the platform's kd.bos.db.ResultSetHandler: turns the rows of a query into a result. */
@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
