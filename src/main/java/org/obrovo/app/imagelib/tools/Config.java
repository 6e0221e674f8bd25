/*
 * Holds shared static settings, two integer limits and an image save path, each read and replaced
 * through static getters and setters that store values without validation.
 */
package org.obrovo.app.imagelib.tools;

public class Config {
    public static int limit = 9;

    public static int limit_h = 15;

    public static void setLimit(int limit) {
        Config.limit = limit;
    }

    public static int getLimit() {
        return Config.limit;
    }

    public  static  void  setLimit_h(int limit) {
        limit_h = limit;
    }
    public static int getLimit_h(){
        return Config.limit_h;

    }

    /**
     * Package-private, so same-package code can assign it directly; defaults to /temp until
     * setSavePath runs.
     */
    static String savePathString = "/temp";

    /**
     * 根配置图片保存的根路径
     * @param path
     */
    public  static  void  setSavePath(String path){
        savePathString = path;
    }

    /**
     * 获得图片保存路径
     * @return
     */
    public static  String getSavePath(){
        return savePathString;
    }
}
