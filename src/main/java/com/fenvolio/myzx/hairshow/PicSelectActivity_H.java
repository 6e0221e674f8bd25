/*
 * Specialises the image library's picture picker with its own layout and selection limit. On
 * confirm it passes the chosen pictures' paths, in the order given, to ConvertVideoActivity under
 * its CONVERT key.
 */
package com.fenvolio.myzx.hairshow;

import android.content.Intent;

import com.fenvolio.myzx.R;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.tools.Config;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

import java.util.ArrayList;

/**
 * 选择制作手艺秀视频的图片（最多 Config.getLimit_h() 张），然后进入 ConvertVideoActivity
 */
public class PicSelectActivity_H extends PicSelectActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.the_picture_selection_h;
    }

    @Override
    protected int getLimit() {
        return Config.getLimit_h();
    }

    @Override
    protected void onConfirm(ArrayList<ImageBean> images) {
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageBean image : images) {
            paths.add(image.path);
        }
        Intent intent = new Intent(this, ConvertVideoActivity.class);
        intent.putStringArrayListExtra(ConvertVideoActivity.CONVERT, paths);
        startActivity(intent);
        // Finishing removes the picker, so going back from the conversion screen skips it.
        finish();
    }
}
