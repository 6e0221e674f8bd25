/*
 * Holds one hair-show comment as public fields, including the reply it answers and an anonymity
 * flag. It is Serializable with a fixed serialVersionUID.
 */
package com.fenvolio.myzx.hairshow;

import java.io.Serializable;

/**
 * 发型秀 评论
 */
public class HS_Comment implements Serializable{

    private static final long serialVersionUID = 1L;
    public int ID;
    public String UserName;
    public String Avatar;
    public int UserId;
    public String Content;
    public int ReplyID;
    public String ReplyUserName;
    public String ReplyContent;
    public int ResourceId;
    public boolean IsAnonymous;
    public String CreateTimeStr;
    public String JSONStr;
}
