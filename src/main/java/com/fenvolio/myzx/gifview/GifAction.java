package com.fenvolio.myzx.gifview;

/**
 * 
 * Describe:GIF 异步解码结束、失败等处理接口
 */
public interface GifAction{
	/**异步解码结束或出错后的操作，参数为是否解析成功*/
	void parseOk(boolean parseStatus,int frameIndex);
}
