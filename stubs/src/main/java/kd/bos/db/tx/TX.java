package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Stand-in for the platform's kd.bos.db.tx.TX: real JDBC transactions on one H2 in-memory database,
 * bound to the thread. The database is created on first use from /db-schema.sql.
 */
public final class TX {

    private static final String URL = "jdbc:h2:mem:kdbos;MODE=MySQL;DB_CLOSE_DELAY=-1";
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);
    private static boolean schemaLoaded;

    private TX() {
    }

    /** Joins the transaction open on this thread, or opens one. */
    public static TXHandle required() {
        TXHandle current = OPEN.get().peek();
        return current != null ? new TXHandle(current) : requiresNew();
    }

    /** Opens a transaction of its own; an outer one is suspended until this one closes. */
    public static TXHandle requiresNew() {
        try {
            Connection conn = DriverManager.getConnection(URL);
            conn.setAutoCommit(false);
            loadSchema(conn);
            TXHandle handle = new TXHandle(conn);
            OPEN.get().push(handle);
            return handle;
        } catch (SQLException e) {
            throw sqlError(e);
        }
    }

    // used by kd.bos.db.DB: the connection of the innermost transaction open on this thread (null when none)
    public static Connection connection() {
        TXHandle current = OPEN.get().peek();
        return current == null ? null : current.connection();
    }

    static void closed(TXHandle handle) {
        OPEN.get().remove(handle);
    }

    private static synchronized void loadSchema(Connection conn) throws SQLException {
        if (!schemaLoaded) {
            try (Statement st = conn.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/db-schema.sql'");
            }
            conn.commit();
            schemaLoaded = true;
        }
    }

    static KDException sqlError(SQLException e) {
        return new KDException(e, new ErrorCode("db.sql.error", String.valueOf(e.getMessage())));
    }
}
