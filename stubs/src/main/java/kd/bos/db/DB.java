/*
 * Each public call goes through run, which joins or opens the thread's transaction with
 * TX.required and prepares the SQL on that transaction's connection. Closing the handle commits
 * only a transaction that run itself opened. Checked failures become a KDException with code
 * db.sql.error, and runtime exceptions pass through unchanged. bind numbers parameters from 1, so
 * params[0] fills the first '?'.
 */
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.ID;

/**
 * Stand-in for the platform's kd.bos.db.DB: runs SQL on the H2 in-memory database that
 * kd.bos.db.tx.TX opens (one database for every route). A call made inside a transaction of the
 * thread uses its connection; otherwise it runs in a transaction of its own. Parameters are plain
 * values or SqlParameter, bound by position.
 */
public final class DB {

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, ps -> {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    /** Reads all rows at once, so the data set holds no connection. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Object[]> rows = query(route, sql, null, rs -> {
            List<Object[]> list = new ArrayList<>();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                list.add(row);
            }
            return list;
        });
        return new DataSet() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < rows.size();
            }

            @Override
            public Row next() {
                Object[] values = rows.get(next++);
                return new Row() {
                    @Override
                    public String getString(int index) {
                        return values[index] == null ? null : values[index].toString();
                    }

                    @Override
                    public Long getLong(int index) {
                        Object v = values[index];
                        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
                    }
                };
            }

            @Override
            public void close() {
                // Closing only moves the cursor to the end, so hasNext turns false; the rows were
                // already read, so no connection is left to release.
                next = rows.size();
            }
        };
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        run(sql, ps -> {
            bind(ps, params);
            return ps.execute();
        });
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        run(sql, ps -> {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    public static String genStringId(String tableName) {
        return String.valueOf(ID.genLongId());
    }

    private interface Work<T> {
        T run(PreparedStatement ps) throws Exception;
    }

    private static <T> T run(String sql, Work<T> work) {
        try (TXHandle tx = TX.required(); PreparedStatement ps = TX.connection().prepareStatement(sql)) {
            return work.run(ps);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("db.sql.error", String.valueOf(e.getMessage())));
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws Exception {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof SqlParameter) {
                SqlParameter p = (SqlParameter) params[i];
                if (p.value == null) {
                    ps.setNull(i + 1, p.sqlType);
                } else {
                    ps.setObject(i + 1, p.value, p.sqlType);
                }
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
    }
}
