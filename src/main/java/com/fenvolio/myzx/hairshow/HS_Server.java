package com.fenvolio.myzx.hairshow;

import java.io.Serializable;

/**
 * 发型秀
 */
public class HS_Server implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps older serialized items readable; incompatible field changes,
	 * such as changing a field's type, would still break deserialization.
	 */
	private static final long serialVersionUID = 1L;
	public String CreateTimeStr;//时间
	public String Distance;//距离
	public int ID;
	public String UserName;//用户名称
	public String Avatar;//用户图像
	public String Description;//描述
	public boolean IsPoint;//是否点赞
	public boolean IsFocus;//是否关注
	public int PointCount;//赞数
	public int CommentCount;//评论数
	public int PlayCount;//播放数
	public int UserId;//用户id
	public String VideoAddr;//视频网络地址
	public String loadingColor;
	public int VideoWidth;//视频宽度
	public int VideoHeight;
	public int VideoSize;
	public String VideoPath;
	public String ThumbUrl;//缩略图
	public String ShareUI;//分享

}
