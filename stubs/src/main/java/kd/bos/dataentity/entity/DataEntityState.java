package kd.bos.dataentity.entity;

/** Stand-in for the platform's DataEntityState: whether a record came from (or was saved to) the data store. */
public class DataEntityState {

    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
