/*
 * Serializable holder of a group id and name that can render itself as brace-wrapped text.
 */
package com.fenvolio.myzx.json;

import java.io.Serializable;

/**
 * 描述：群组
 */
public class QGroup implements Serializable {

    public String gid;//群id
    public String gname;//群名称

    public QGroup() {

    }

    public QGroup(String gid, String gname) {
        this.gid = gid;
        this.gname = gname;
    }

    public String toJson() {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{");
        // Example: gid "12" and gname "Fans" give {gid:12,gname:Fans}; values are neither quoted
        // nor escaped.
        strBuilder.append("gid:").append(gid).append(",").append("gname:").append(gname);
        strBuilder.append("}");

        return strBuilder.toString();
    }
}
