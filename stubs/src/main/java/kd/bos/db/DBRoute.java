package kd.bos.db;

/** Stand-in for the platform's kd.bos.db.DBRoute: names a database route; here one H2 database serves every route. */
public final class DBRoute {

    public static final DBRoute base = new DBRoute();
    public static final DBRoute basedata = new DBRoute();

    private DBRoute() {
    }
}
