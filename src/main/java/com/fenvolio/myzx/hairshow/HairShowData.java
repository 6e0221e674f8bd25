/*
 * Holds one local work, a video or a photo, with its file paths, pixel size and length, and is
 * passed between screens by serialization.
 */
package com.fenvolio.myzx.hairshow;

import java.io.Serializable;

/**
 * 一个本地作品（视频或照片），在页面之间作为 Serializable 传递，并存入 HairShow_table
 */
public class HairShowData implements Serializable {
    /**
     * A fixed value, so deserializing does not depend on a computed class hash.
     */
    private static final long serialVersionUID = 1L;

    /** 视频路径 */
    public String localPath;
    /** 缩略图/照片路径 */
    public String localImagePath;
    public int width;
    public int height;
    /** 视频长度(秒) */
    public int length;
    /** true: 照片, false: 视频 */
    public boolean isCamera;

    public HairShowData(String localPath, String localImagePath, int width, int height,
                        int length, boolean isCamera) {
        this.localPath = localPath;
        this.localImagePath = localImagePath;
        this.width = width;
        this.height = height;
        this.length = length;
        this.isCamera = isCamera;
    }
}
