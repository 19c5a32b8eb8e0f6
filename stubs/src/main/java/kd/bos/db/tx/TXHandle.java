package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the platform's kd.bos.db.tx.TXHandle: one scope of a transaction. The handle that
 * opened the transaction commits it on close, or rolls it back when any handle of it was marked.
 */
public class TXHandle implements AutoCloseable {

    private final TXHandle owner;
    private final Connection conn;
    private boolean rollback;
    private boolean closed;

    TXHandle(Connection conn) {
        this.owner = null;
        this.conn = conn;
    }

    TXHandle(TXHandle owner) {
        this.owner = owner;
        this.conn = owner.conn;
    }

    Connection connection() {
        return conn;
    }

    public void markRollback() {
        (owner == null ? this : owner).rollback = true;
    }

    @Override
    public void close() {
        if (owner != null || closed) {
            return;
        }
        closed = true;
        TX.closed(this);
        try {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
        } catch (SQLException e) {
            throw TX.sqlError(e);
        } finally {
            try {
                conn.close();
            } catch (SQLException ignore) {
                // the transaction is already ended
            }
        }
    }
}
