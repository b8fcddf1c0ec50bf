package com.example.netvmeet.dravevo;

/**
 * The OA database name and document id of an attachment list.
 */
public class Bean {
    private String dbName;
    private String dbId;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }
}
