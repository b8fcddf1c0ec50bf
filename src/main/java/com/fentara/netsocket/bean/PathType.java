package com.fentara.netsocket.bean;

/** Which data area a request addresses. value() goes into PkgHead's path byte. */
public enum PathType {
    pub, unit, prv, company, root;

    public int value() {
        return ordinal();
    }

    /** The type for a value; an unknown value gives pub. */
    public static PathType getPathType(int value) {
        PathType[] all = values();
        return value >= 0 && value < all.length ? all[value] : pub;
    }
}
