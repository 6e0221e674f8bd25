/*
 * Lists every image in the device's media store whose file still exists, shows them in a grid
 * newest first, and lets the user check up to a limit before confirming. Thumbnails are decoded on
 * a two-thread pool and handed back to the main thread. There they are cached in an LRU keyed by
 * file path and shown only if the cell still displays that path. The selection is a list of the
 * same ImageBean objects held in images, so toggling and check marks depend on object identity.
 * Subclasses can replace the layout, the limit and what happens on confirm.
 */
package org.obrovo.app.imagelib.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.obrovo.app.imagelib.R;
import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.tools.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从手机相册选择图片，最多 Config.getLimit() 张；确定后以 RESULT_OK 返回 "images"（ArrayList&lt;ImageBean&gt;）
 */
public class PicSelectActivity extends Activity {
    /**
     * Side in pixels of the square thumbnails, and also the lower bound used to pick the decode
     * sample size.
     */
    private static final int THUMB_SIZE = 200;

    private final ArrayList<ImageBean> images = new ArrayList<ImageBean>();
    private final ArrayList<ImageBean> selected = new ArrayList<ImageBean>();
    /**
     * Two worker threads decode thumbnails; the pool is shut down with the activity.
     */
    private final ExecutorService loader = Executors.newFixedThreadPool(2);
    /**
     * Created with the activity on the main thread, so posted runnables run there, where the cache
     * and the views are touched.
     */
    private final Handler handler = new Handler();
    /**
     * The budget is 8 MiB of pixel bytes, not a count: a 200 x 200 thumbnail at 4 bytes per pixel
     * takes 160,000 bytes, so about 52 fit before older ones are evicted.
     */
    private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private TextView completeView;
    private PicAdapter adapter;

    protected int getLayoutId() {
        return R.layout.the_picture_selection;
    }

    /**
     * Read fresh on each call, so the toggle check and the counter text both follow the configured
     * limit.
     */
    protected int getLimit() {
        return Config.getLimit();
    }

    /**
     * 确定选择
     */
    protected void onConfirm(ArrayList<ImageBean> images) {
        Intent data = new Intent();
        // ImageBean is Serializable, so the list travels in the result Intent; the caller receives
        // a copy of the selection.
        data.putExtra("images", images);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        completeView = (TextView) findViewById(R.id.complete);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(PicSelectActivity.this, "请至少选择一张图片！", Toast.LENGTH_SHORT).show();
                } else {
                    onConfirm(new ArrayList<ImageBean>(selected));
                }
            }
        });
        GridView grid = (GridView) findViewById(R.id.child_grid);
        // The adapter must exist before loadImages, which notifies it.
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes images directly, matching PicAdapter's one cell per entry.
                toggle(images.get(position));
            }
        });
        // The media query runs on the main thread during creation; updateCount then shows 0 of the
        // limit.
        loadImages();
        updateCount();
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }

    private void toggle(ImageBean image) {
        // contains and remove compare by reference because ImageBean has no equals; this works
        // because selected holds the very objects from images.
        if (selected.contains(image)) {
            selected.remove(image);
        } else if (selected.size() >= getLimit()) {
            Toast.makeText(this, "最多选择" + getLimit() + "张！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(image);
        }
        // The whole grid is refreshed so the toggled cell's checkbox is redrawn.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        completeView.setText("完成(" + selected.size() + "/" + getLimit() + ")");
    }

    /**
     * 读取相册中的图片，最新的在前；已不存在的文件跳过
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order, file path then display name; rows
                // whose file no longer exists are skipped.
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    ImageBean image = new ImageBean();
                    image.path = path;
                    image.displayName = cursor.getString(1);
                    images.add(image);
                }
            }
        } finally {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both sides would still be at least THUMB_SIZE: for 4000 x 3000
        // it goes 2, 4, 8 and stops at 8 because 3000/16 is below 200, giving about 500 x 375. An
        // undecodable file reports negative sizes and keeps sample 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE
                && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The downsampled bitmap is center-cropped and scaled to exactly THUMB_SIZE square, and
        // the intermediate bitmap is recycled.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE,
                THUMB_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.the_picture_selection_item,
                        parent, false);
            }
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.child_image);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            final ImageBean image = images.get(position);
            checkBox.setChecked(selected.contains(image));
            // The tag records which path this cell shows now; a recycled cell gets its new tag
            // before its old decode finishes.
            imageView.setTag(image.path);
            Bitmap thumb = thumbs.get(image.path);
            // A null thumb clears any picture left from the cell's previous use until the decode
            // arrives.
            imageView.setImageBitmap(thumb);
            if (thumb == null) {
                // Decoded off the main thread; the cell may show another picture by then.
                loader.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decodeThumb(image.path);
                        // Failed decodes are not cached, so the image is tried again the next time
                        // a cell is bound to it.
                        if (bitmap == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cache is only ever written on the main thread.
                                thumbs.put(image.path, bitmap);
                                // Skipped when the cell has since been bound to another image,
                                // though the bitmap still goes into the cache.
                                if (image.path.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }
}
