/*
 * Holds one picked image's source path, its display name and an optional path to a compressed
 * temporary copy.
 */
package org.obrovo.app.imagelib.entity;

import java.io.Serializable;

/**
 * 选中的一张图片
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 原图路径 */
    public String path;
    /** 文件名 */
    public String displayName;
    /** 压缩后的临时文件路径 */
    public String tempPath;
}
