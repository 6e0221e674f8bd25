/*
 * Turns the image paths passed under CONVERT into 480x640 JPEGs named 000.jpg, 001.jpg and so on
 * in the convert folder, using FFmpeg commands. Work runs on a one-thread pool: first the folder
 * is cleared, then each image is converted in order. Every attempt, whether it succeeds or fails,
 * posts the running count to mHandler. When the count reaches the number of images, the waiting
 * dialog closes and the adapter builds the video with item 0. Picking another music item rebuilds
 * the video. "完成" opens the upload screen.
 */
package com.fenvolio.myzx.hairshow;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.adapter.HorizontalListViewAdapterForConvertVideo;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.BaseBroadcastActivity;
import com.fenvolio.myzx.ui.activity.UploadHairShowActivity;
import com.fenvolio.myzx.ui.view.WaitingDialog;
import com.fenvolio.myzx.util.FileUtils;
import com.dalrira.mobile.meipinjie.FFmpegConvert;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obrovo.app.imagelib.view.HorizontalListView;
import org.obrovo.app.imagelib.view.MyImageView;

public class ConvertVideoActivity extends BaseBroadcastActivity {
    TextView back;
    TextView complete;
    VideoView videoView;
    HorizontalListView hListView;
    /**
     * The number of source images, which is the count mHandler waits for.
     */
    private int numBefore = 0;
    /**
     * Intent extra key for the list of source image paths.
     */
    public static String CONVERT = "convert";
    HorizontalListViewAdapterForConvertVideo hListViewAdapter;
    /**
     * Count of images tried so far, converted or not. It is static, so it is reset in onCreate
     * before conversions start.
     */
    static int numAfter = 0;
    /**
     * Because there is one worker, the folder deletion finishes before the first conversion.
     * Conversions run one after another in submit order, so numAfter is changed by only one thread
     * at a time.
     */
    ExecutorService pool = Executors.newFixedThreadPool(1);

    /**
     * Created on the UI thread, so cancelling the dialog and starting the video build happen
     * there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fires once every image has been tried, converted or not; the dialog then closes and
            // the video is built with item 0, "无配乐".
            if (numBefore == msg.what) {
                WaitingDialog.cancelDialog();
                hListViewAdapter.convertVideo(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_video);
        back = (TextView) findViewById(R.id.back);
        complete = (TextView) findViewById(R.id.complete);
        complete.setText("完成");
        videoView = (VideoView) findViewById(R.id.video_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The preview is the screen height minus 400 px, and its width is 3/4 of that height,
        // matching the 480:640 output. For example, a 1920 px screen gives 1520x1140.
        int videoHeight = dm.heightPixels - 400;
        int videoWidth = (int) (0.75F * videoHeight);
        videoView.setLayoutParams(new LinearLayout.LayoutParams(videoWidth, videoHeight));
        hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        // The names and cover drawables are paired by index, so both arrays must stay the same
        // length and order.
        hListViewAdapter = new HorizontalListViewAdapterForConvertVideo(
                ConvertVideoActivity.this,
                new String[]{"无配乐", "回忆", "假日", "情书", "深深", "微凉", "阳光", "Dear", "Mr.L"},
                new int[]{R.drawable.music_cover_0, R.drawable.music_cover_1,
                        R.drawable.music_cover_2, R.drawable.music_cover_3,
                        R.drawable.music_cover_4, R.drawable.music_cover_5,
                        R.drawable.music_cover_6, R.drawable.music_cover_7,
                        R.drawable.music_cover_8});
        hListView.setAdapter(hListViewAdapter);
        hListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The adapter's static currentImageView marks the highlighted item. The old one is
                // unselected before the new one is selected, and then the video is rebuilt with
                // that item's music.
                if (HorizontalListViewAdapterForConvertVideo.currentImageView != null) {
                    HorizontalListViewAdapterForConvertVideo.currentImageView.setSelected(false);
                    HorizontalListViewAdapterForConvertVideo.currentImageView = null;
                }
                HorizontalListViewAdapterForConvertVideo.currentImageView = (MyImageView) view.findViewById(R.id.img_list_item);
                HorizontalListViewAdapterForConvertVideo.currentImageView.setSelected(true);
                hListViewAdapter.convertVideo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The pool calls run() on its own worker. The Thread object is only a Runnable here and is
        // never started itself.
        Thread delThread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                FileUtils.getInstance().delAllFile(Constants.PIC_PATH + "convert/");
            }
        });
        pool.execute(delThread);
        // The size of this list sets numBefore, which decides when the dialog closes.
        ArrayList<String> fromPathList = getIntent().getStringArrayListExtra(CONVERT);
        numBefore = fromPathList.size();
        numAfter = 0;
        WaitingDialog.show(ConvertVideoActivity.this, "图片处理中,请稍候…", false);
        for (int i = 0; i < fromPathList.size(); i++) {
            final String fromPath = fromPathList.get(i);
            // The index is zero-padded to three digits, for example i = 7 gives 007.jpg. This
            // keeps the files in order, and 000.jpg later serves as the cover.
            final String toPath = Constants.PIC_PATH + "convert/" + String.format("%03d", i) + ".jpg";
            Thread thread = new Thread(new Runnable() {
                @Override
                public synchronized void run() {
                    // Arguments in the command string are separated by '#' rather than spaces.
                    String cmdVF = "#-vf#";
                    int digree = FileUtils.getInstance().getImageRotation(fromPath);
                    if (digree != -1) {
                        // 90 uses transpose=1 (clockwise), 180 both flips and 270 uses transpose=2
                        // (counter-clockwise); -1 or any other angle adds no rotation step.
                        switch (digree) {
                            case 90:
                                cmdVF = cmdVF + "transpose=1" + ",";
                                break;
                            case 180:
                                cmdVF = cmdVF + "hflip,vflip" + ",";
                                break;
                            case 270:
                                cmdVF = cmdVF + "transpose=2" + ",";
                                break;
                        }
                    }
                    // Fills one side to its target and crops 480x640 from the top-left. For
                    // example, with false a 1200x1800 image becomes 480x720 and keeps its top 640
                    // rows. With true a 1800x1200 image becomes 960x640 and keeps its left 480
                    // columns.
                    if (FileUtils.getInstance().getImageWidthHeight(fromPath)) {
                        cmdVF = cmdVF + "scale=-1:640,crop=480:640:0:0";
                    } else {
                        cmdVF = cmdVF + "scale=480:-1,crop=480:640:0:0";
                    }
                    // For example, a source rotated 90 degrees with a false size check gives
                    // "ffmpeg#-i#<from>#-vf#transpose=1,scale=480:-1,crop=480:640:0:0#-pix_fmt#yuvj420p#<to>".
                    String cmd = "ffmpeg#-i#" + fromPath + cmdVF + "#-pix_fmt#yuvj420p#" + toPath;
                    FFmpegConvert fFmpegConvert = new FFmpegConvert();
                    // Only a return of 0 counts as success; a failure is told, and both advance the
                    // count.
                    if (fFmpegConvert.ConvertVideo(cmd) == 0) {
                        numAfter++;
                        Message message = new Message();
                        message.what = numAfter;
                        mHandler.sendMessage(message);
                    } else {
                        // Toast 只能在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConvertVideoActivity.this, "文件拷贝失败！！！", Toast.LENGTH_LONG).show();
                            }
                        });
                        // Pre-increment sends the new count, just as the success branch does, so a
                        // failed image still moves the count toward numBefore.
                        mHandler.sendEmptyMessage(++numAfter);
                    }
                }
            });
            pool.execute(thread);
        }
        // Passes the temp video, 000.jpg as the cover, the 480x640 size and the adapter's
        // VIDEO_TIME to the upload screen. It then broadcasts the "finish" action.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(ConvertVideoActivity.this, UploadHairShowActivity.class);
                HairShowData data = new HairShowData(Constants.VIDEO_PATH + "temp.mp4",
                        Constants.PIC_PATH + "convert/" + "000.jpg", 480, 640,
                        HorizontalListViewAdapterForConvertVideo.VIDEO_TIME, false);
                mIntent.putExtra("HairShowData", data);
                startActivity(mIntent);
                Intent intent = new Intent();
                intent.setAction("finish");
                sendBroadcast(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // shutdown() accepts no new tasks, but lets tasks already queued run to the end.
        if (pool != null) {
            pool.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Loads the given file, then starts it looping once it is prepared.
     */
    public void setVideoResume(String path) {
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });

    }

    public void setVideoPause() {
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used here and in onPause, so start and end calls pair up.
        MobclickAgent.onPageStart("VideoPreviewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoPreviewFragment");
    }

}
