/*
 * Turns server JSON text into maps, lists and objects. Every parser except getPid expects a
 * top-level envelope with Tips and IsSuccess, and reads Data only when IsSuccess is true. Each
 * method catches JSONException, prints the stack trace and returns a fallback: null for the object
 * and list parsers, and for getJsonData whatever map it holds at that point. A missing key
 * anywhere, even inside one list element, aborts the whole parse.
 */
package com.fenvolio.myzx.json;

import com.fenvolio.myzx.hairshow.HS_Comment;
import com.fenvolio.myzx.hairshow.HS_Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 */
public class ParserJson {

    public static Map<String, String> getJsonData(String stringData) {

        Map<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            // The map is created before any key is read, so a missing Tips or IsSuccess returns a
            // partly filled or empty map rather than the fallback below; that fallback only covers
            // text that is not a JSON object.
            map = new HashMap<String, String>();
            String tips = jsonObject.getString("Tips");
            map.put("Tips", tips);
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            map.put("IsSuccess", String.valueOf(isSuccess));
            // When IsSuccess is false the map has no Data key, so callers must check IsSuccess
            // before reading it.
            if (isSuccess) {
                String Data = jsonObject.getString("Data");
                map.put("Data", Data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: input "abc" fails in the constructor and leaves map null, so the caller gets a
        // parse-error Tips and IsSuccess "false".
        if (map == null) {
            map = new HashMap<String, String>();
            map.put("Tips", "解析JSON出错");
            map.put("IsSuccess", "false");
        }
        return map;
    }

    /**
     * 获取秀场列表
     */
    public static List<HS_Server> getHairShowSData(String stringData) {
        List<HS_Server> mLists = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            // The value is discarded, but the call still throws when Tips is absent, which makes
            // the method return null.
            jsonObject.getString("Tips");
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                // An empty Data array falls through to return null, the same result as a failed or
                // unsuccessful response.
                if (jsonArray != null && jsonArray.length() > 0) {
                    mLists = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HS_Server server = new HS_Server();
                        // getJSONObject throws for a non-object element, which ends the loop and
                        // discards items already added.
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        server.ID = jsonObj.getInt("ID");
                        server.UserId = jsonObj.getInt("UserId");
                        server.ThumbUrl = jsonObj.getString("ThumbUrl");
                        server.VideoWidth = jsonObj.getInt("VideoWidth");
                        server.VideoHeight = jsonObj.getInt("VideoHeight");
                        server.PointCount = jsonObj.getInt("PointCount");
                        // The distance shown to users is read from the Reserve key, not a Distance
                        // key.
                        server.Distance = jsonObj.getString("Reserve");// Distance距离
                        server.VideoAddr = jsonObj.getString("VideoAddr");
                        server.UserName = jsonObj.getString("UserName");
                        server.Description = jsonObj.getString("Description");
                        server.CreateTimeStr = jsonObj.getString("CreateTimeStr");
                        server.ShareUI = jsonObj.getString("ShareUI");
                        server.PlayCount = jsonObj.getInt("PlayCount");
                        server.CommentCount = jsonObj.getInt("CommentCount");
                        mLists.add(server);
                    }
                    return mLists;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取秀场详情(点赞,关注等)
     */
    public static HS_Server getHairShowDetail(String stringData) {
        HS_Server server = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            jsonObject.getString("Tips");
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                JSONObject jsonObj = jsonObject.getJSONObject("Data");
                // Only the two flags are filled; all other HS_Server fields stay as the no-arg
                // constructor leaves them.
                if (jsonObj != null) {
                    server = new HS_Server();
                    String data1 = jsonObj.getString("data1");
                    String data2 = jsonObj.getString("data2");
                    // Only the exact string "1" sets a flag; "0", "true" or any other text yields
                    // false.
                    server.IsPoint = "1".equals(data1) ? true : false;
                    server.IsFocus = "1".equals(data2) ? true : false;
                    return server;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取评论列表
     */
    public static List<HS_Comment> getCommentsList(String stringData) {
        List<HS_Comment> mLists = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            jsonObject.getString("Tips");
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mLists = new ArrayList<HS_Comment>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        if (jsonObj != null) {
                            HS_Comment comment = new HS_Comment();
                            comment.ID = jsonObj.getInt("ID");
                            comment.Content = jsonObj.getString("Content");
                            comment.UserId = jsonObj.getInt("UserId");
                            comment.ResourceId = jsonObj.getInt("ResourceId");
                            // IsAnonymous must be a JSON boolean or a true/false string; otherwise
                            // the whole list is lost.
                            comment.IsAnonymous = jsonObj.getBoolean("IsAnonymous");
                            comment.CreateTimeStr = jsonObj.getString("CreateTimeStr");
                            comment.UserName = jsonObj.getString("UserName");
                            comment.ReplyUserName = jsonObj.getString("ReplyUserName");
                            comment.ReplyContent = jsonObj.getString("ReplyContent");
                            comment.ReplyID = jsonObj.getInt("ReplyID");
                            comment.Avatar = jsonObj.getString("Avatar");
                            mLists.add(comment);
                        }
                    }
                    return mLists;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取pid
     */
    public static String getPid(String stringData) {
        String pid = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            // Reads pid directly from the root object, with no Tips or IsSuccess envelope; returns
            // null if parsing fails or pid is missing.
            pid = jsonObject.getString("pid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pid;
    }

}
