package model;

import java.io.Serializable;

public class ReportRecord implements Serializable {
    private String id;
    private String name;
    private int count;
    private String type;
    private String path;
    private boolean flag;

    public ReportRecord() {
    }

    /**
     * Sets every field at once. The no-argument constructor leaves them null, 0 or false.
     */
    public ReportRecord(String id, String name, int count, String type, String path, boolean flag) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.type = type;
        this.path = path;
        this.flag = flag;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Boolean isFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }
}
