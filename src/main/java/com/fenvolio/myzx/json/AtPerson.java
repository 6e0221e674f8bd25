/*
 * Holds a user's uid and display name and renders them as brace-wrapped text.
 */
package com.fenvolio.myzx.json;

public class AtPerson {

    public String uid;//uid
    public String name;//显示名字

    public String toJson() {

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{");
        // Keys and values are unquoted, so uid "7" and name "Li" give {uid:7,name:Li}, and a null
        // field prints as null.
        strBuilder.append("uid:").append(uid).append(",").append("name:").append(name);
        strBuilder.append("}");

        return strBuilder.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
