/*
 * Lists background-music choices as cover-and-title items, and turns pictures saved as a numbered
 * sequence into a slideshow video with the chosen track. convertVideo pauses the hosting
 * ConvertVideoActivity and runs build on a new thread under a class-wide lock. It then posts the
 * outcome to the main thread: a positive length is stored in the static VIDEO_TIME and the
 * activity resumes with the new file, and anything else shows a toast. build counts the pictures,
 * assembles an ffmpeg command with '#' between arguments, and returns the video's length.
 */
package com.fenvolio.myzx.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.FFmpegConvert;
import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.hairshow.ConvertVideoActivity;

import org.obrovo.app.imagelib.view.MyImageView;

import java.io.File;

/**
 * 配乐列表；convertVideo 用转换好的图片和所选配乐生成 temp.mp4
 */
public class HorizontalListViewAdapterForConvertVideo extends BaseAdapter {
    /** 当前选中的配乐封面 */
    public static MyImageView currentImageView;
    /** 生成的视频长度(秒) */
    public static int VIDEO_TIME;
    /** 每张图片显示的秒数 */
    private static final int SECONDS_PER_PICTURE = 2;

    private final Context mContext;
    private final String[] titles;
    private final int[] covers;
    /**
     * Bound to the main looper, so the result callback in convertVideo runs on the UI thread even
     * though build runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * titles and covers are parallel arrays; getCount uses titles' length, so covers needs at
     * least as many entries or getView fails with an index error.
     */
    public HorizontalListViewAdapterForConvertVideo(Context context, String[] titles, int[] covers) {
        this.mContext = context;
        this.titles = titles;
        this.covers = covers;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView is reused and only its cover and title are
        // rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_convert_music_item,
                    parent, false);
        }
        MyImageView cover = (MyImageView) convertView.findViewById(R.id.img_list_item);
        TextView title = (TextView) convertView.findViewById(R.id.text_list_item);
        cover.setImageResource(covers[position]);
        title.setText(titles[position]);
        return convertView;
    }

    /**
     * 用 PIC_PATH/convert/000.jpg… 做成幻灯片视频 VIDEO_PATH/temp.mp4，position 1..8 配上
     * MUSIC_PATH/position.mp3（0 为无配乐），完成后在主线程播放
     */
    public void convertVideo(final int position) {
        // Only a ConvertVideoActivity host is paused and resumed; with any other context the video
        // is still made and VIDEO_TIME set, just without playback.
        final ConvertVideoActivity activity = mContext instanceof ConvertVideoActivity
                ? (ConvertVideoActivity) mContext : null;
        if (activity != null) {
            activity.setVideoPause();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One conversion at a time: they all write the same file.
                synchronized (HorizontalListViewAdapterForConvertVideo.class) {
                    final String videoPath = Constants.VIDEO_PATH + "temp.mp4";
                    // The slow ffmpeg work runs here, off the main thread; seconds is 0 on any
                    // failure.
                    final int seconds = build(position, videoPath);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (seconds > 0) {
                                VIDEO_TIME = seconds;
                                if (activity != null) {
                                    activity.setVideoResume(videoPath);
                                }
                            } else {
                                Toast.makeText(mContext, "视频生成失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @return the video's length in seconds, or 0 when it could not be made
     */
    private static int build(int position, String videoPath) {
        String picDir = Constants.PIC_PATH + "convert/";
        int count = 0;
        // Counts consecutive pictures from 000.jpg upward and stops at the first gap: with 000,
        // 001 and 003 present, count is 2 and 003 is ignored.
        while (new File(picDir + String.format("%03d", count) + ".jpg").isFile()) {
            count++;
        }
        if (count == 0) {
            return 0;
        }
        // Example: 5 pictures at 2 seconds each give a 10-second video.
        int seconds = count * SECONDS_PER_PICTURE;
        File video = new File(videoPath);
        video.getParentFile().mkdirs();
        // Deleting first means the isFile check after ffmpeg cannot be satisfied by a file left
        // from an earlier run.
        video.delete();
        StringBuilder cmd = new StringBuilder("ffmpeg#-y");
        // An input frame rate of 1/2 shows each picture for SECONDS_PER_PICTURE seconds.
        cmd.append("#-framerate#1/").append(SECONDS_PER_PICTURE);
        cmd.append("#-i#").append(picDir).append("%03d.jpg");
        String music = Constants.MUSIC_PATH + position + ".mp3";
        // Position 0, or a missing track file, yields a silent video rather than a failure.
        boolean withMusic = position > 0 && new File(music).isFile();
        if (withMusic) {
            // The track repeats when it is shorter than the slideshow.
            cmd.append("#-stream_loop#-1#-i#").append(music)
                    .append("#-map#0:v:0#-map#1:a:0#-c:a#aac#-b:a#128k");
        }
        cmd.append("#-c:v#mpeg4#-q:v#4#-r#25#-pix_fmt#yuv420p");
        // -t caps the output at the slideshow's length, which also ends the looped audio input.
        cmd.append("#-t#").append(seconds).append("#").append(videoPath);
        // Success needs both a zero return from the converter and the output file existing.
        if (new FFmpegConvert().ConvertVideo(cmd.toString()) != 0 || !video.isFile()) {
            return 0;
        }
        return seconds;
    }
}
