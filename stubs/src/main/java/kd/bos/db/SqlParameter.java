package kd.bos.db;

/**
 * Stand-in for the platform's kd.bos.db.SqlParameter: a typed statement parameter. Parameters bind
 * by position to the '?' markers of the SQL; the name is informative only.
 */
public class SqlParameter {

    final String name;
    final int sqlType;
    final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }
}
