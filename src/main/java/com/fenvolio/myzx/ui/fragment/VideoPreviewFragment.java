/*
 * Shows one HairShowData read from the arguments. A non-camera item whose localPath is an existing
 * file plays as a looping video; anything else shows localImagePath as a still. isPlaying records
 * whether the owner wants playback, set through setVideoResume and setVideoPause. Because of that,
 * a view built later or resumed later starts only if playback was asked for.
 */
package com.fenvolio.myzx.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.util.ImageViewUtil;

import java.io.File;

/**
 * 预览一个本地作品：视频循环播放，照片直接显示
 */
public class VideoPreviewFragment extends Fragment {
    private static final String KEY_DATA = "HairShowData";

    private VideoView videoView;
    /** 是否应当播放（当前页），视图建好之前先记下 */
    private boolean isPlaying;

    public VideoPreviewFragment() {
    }

    /**
     * Keeps data in the arguments bundle rather than a field, so onCreateView reads it back the
     * same way after the fragment is recreated through the empty constructor; data must be
     * Serializable.
     */
    public VideoPreviewFragment(HairShowData data) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_DATA, data);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_preview_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        HairShowData data = getArguments() == null ? null
                : (HairShowData) getArguments().getSerializable(KEY_DATA);
        if (data != null && !data.isCamera && data.localPath != null
                && new File(data.localPath).isFile()) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoPath(data.localPath);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set once the player is prepared, the first moment a MediaPlayer
                    // is available.
                    mp.setLooping(true);
                }
            });
            if (isPlaying) {
                videoView.start();
            }
        } else {
            videoView.setVisibility(View.GONE);
            // A null videoView makes onPause, onResume and both setVideo methods skip playback for
            // a still.
            videoView = null;
            if (data != null) {
                imageView.setImageBitmap(ImageViewUtil.getLoacalBitmap(data.localImagePath));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, and clearing the reference keeps the setVideo calls from touching it
        // before a new view is built.
        videoView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && isPlaying) {
            videoView.start();
        }
    }

    public void setVideoResume() {
        isPlaying = true;
        if (videoView != null) {
            videoView.start();
        }
    }

    public void setVideoPause() {
        isPlaying = false;
        if (videoView != null) {
            videoView.pause();
        }
    }
}
