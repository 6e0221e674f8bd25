/*
 * Shows a grid of locally saved works taken from DBHairShowHelper. AsyncLoadedImage decodes each
 * row's image off the main thread and publishes 480×480 thumbnails one by one into FileAdapter. In
 * normal mode, tapping an item opens VideoPreviewActivity, and a RESULT_OK return clears and
 * reloads the grid. The deleteState flag, together with each VideoImg's isShowBox and isDeleted
 * flags, drives a selection mode. In it, taps mark items and a second delete press removes the
 * marked items' files and database rows.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.db.DBHairShowHelper;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地上传作品
 */
public class LocalVideoAvtivity extends BaseAbstractActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Matched in onActivityResult to recognise the preview's result.
	 */
	private static final int REQUEST_CODE = 333;
	
	private HeaderTitleLayout titleBar;
	private TextView tipsView;
	private Button cancelBtn, deleteBtn;
	private GridView mGridView;
	private FileAdapter mFileAdapter;
	/**
	 * True while the grid is in selection mode; only setDeleteState changes it.
	 */
	private boolean deleteState;
	private DBHairShowHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_local_video);
		dbHelper = new DBHairShowHelper(this);
		
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		tipsView = (TextView) findViewById(R.id.tip_txt);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		mGridView = (GridView) findViewById(R.id.gridView);
		
		titleBar.setTitle("本地作品集");
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setLeftOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mFileAdapter = new FileAdapter(getApplicationContext());
		mGridView.setAdapter(mFileAdapter);
		mGridView.setSelector(R.drawable.transparent);
		// Loading starts once the adapter is attached, so thumbnails appear as each one is
		// published.
		new AsyncLoadedImage().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			// The first delete press enters selection mode; a press while already in it deletes
			// the marked items.
			if(deleteState){
				deleteImage();
			}else{
				setDeleteState(true);
			}
			break;
		case R.id.cancel_btn:
			setDeleteState(false);
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}
	
	/**
	 * 点击GridView某一项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VideoImg loadedImage = (VideoImg)mFileAdapter.getItem(position);
		// In selection mode a tap toggles the item's mark, and the refresh lets getView redraw its
		// checkbox.
		if(deleteState){
			if(loadedImage.isDeleted){
				loadedImage.isDeleted = false;
			}else{
				loadedImage.isDeleted = true;
			}
			mFileAdapter.notifyDataSetChanged();
		}else{
			Intent intent = new Intent(this, VideoPreviewActivity.class); 
			intent.putExtra("Path", loadedImage.picPath); 
			startActivityForResult(intent, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful preview result triggers the full clear and reload from the database.
		if(REQUEST_CODE == requestCode && resultCode == RESULT_OK){
			removeAllImage();
			new AsyncLoadedImage().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置删除状态
	 */
	private void setDeleteState(boolean flag){
		// The flag is set on every item so that getView shows or hides all checkboxes together.
		if(mFileAdapter != null){
			for(int i=0; i<mFileAdapter.getCount(); i++){
				VideoImg loadedImage = (VideoImg)mFileAdapter.getItem(i);
				loadedImage.isShowBox = flag;
			}
			mFileAdapter.notifyDataSetChanged();
			deleteState = flag;
			if(flag){
				cancelBtn.setVisibility(View.VISIBLE);
				titleBar.setTitle("选择要删除的作品");
			}else{
				cancelBtn.setVisibility(View.GONE);
				titleBar.setTitle("本地作品集");
			}
		}
	}
	
	/**
	 * 删除图片
	 */
	private void deleteImage(){
		if(mFileAdapter != null){
			for(int i=0; i<mFileAdapter.getCount(); i++){
				VideoImg loadedImage = (VideoImg)mFileAdapter.getItem(i);
				if (loadedImage.isDeleted) {
					// Removing at i and then stepping i back makes the next pass look at the same
					// index, which now holds the following item. For example, with A and B marked
					// in [A,B,C], A is removed at 0, then B at 0, and C stays. loadedImage still
					// holds the removed item, so its paths remain usable.
					removeImage(i--);
					FileUtils.getInstance().deleteFile(loadedImage.picPath);
					FileUtils.getInstance().deleteFile(loadedImage.videoPath);
					dbHelper.delete(loadedImage.picPath);
				}
			}
			// Once every item is gone, selection mode ends, the empty tip shows, and the delete
			// button hides.
			if(mFileAdapter.getCount() == 0){
				setDeleteState(false);
				tipsView.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GridView grid = mGridView;
	    int count = grid.getChildCount();
	    // Only child views currently attached to the grid are visited. Each one's thumbnail
	    // drawable has its callback cleared so it no longer points at the view.
	    for (int i = 0; i < count; i++) {
	    	ImageView v = (ImageView) grid.getChildAt(i).findViewById(R.id.item_img);
	        ((BitmapDrawable) v.getDrawable()).setCallback(null);
	    }
	}

	/**
	 * 添加图片
	 */
	private void addImage(VideoImg... value) {
		// The adapter is refreshed for each added image, and the empty tip gives way to the delete
		// button.
		for (VideoImg image : value) {
			mFileAdapter.addPhoto(image);
			mFileAdapter.notifyDataSetChanged();
			tipsView.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除图片
	 */
	private void removeImage(int index) {
		mFileAdapter.removePhoto(index);
		mFileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除全部图片
	 */
	private void removeAllImage(){
		mFileAdapter.removeAllPhoto();
		mFileAdapter.notifyDataSetChanged();
	}

	class AsyncLoadedImage extends AsyncTask<Object, VideoImg, Object> {
		/**
		 * Runs off the main thread and changes the UI only through publishProgress.
		 */
		protected Object doInBackground(Object... params) {
			List<HairShowData> list = dbHelper.queryAll();
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					String imgPath = list.get(i).localImagePath;
					String videoPath = list.get(i).localPath;
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
						// An image that cannot be decoded has its row deleted, and loading goes on
						// with the later rows.
						if (bitmap == null) {
							dbHelper.delete(imgPath);
							continue;
						}
						// ThumbnailUtils centre-crops and scales the decoded image to 480×480.
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, 480,
								480);
						if (bitmap != null) {
							publishProgress(new VideoImg(bitmap, imgPath, videoPath));
						}
					} catch (Exception e) {
						// A failure on one row is printed, and the loop goes on with the next row.
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		public void onProgressUpdate(VideoImg... value) {
			// Runs on the main thread, so addImage can touch views.
			addImage(value);
		}

		protected void onPostExecute(Object result) {
			setProgressBarIndeterminateVisibility(false);
		}
	}

	class FileAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Backing list for the grid; getItemId returns the list position.
		 */
		private List<VideoImg> imgs = new ArrayList<VideoImg>();

		public FileAdapter(Context context) {
			mContext = context;
		}

		public void addPhoto(VideoImg photo) {
			imgs.add(photo);
		}

		public void removePhoto(int index) {
			imgs.remove(index);
		}
		
		public void removeAllPhoto() {
			imgs.clear();
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new cell is inflated only when there is no recycled view. A recycled view's holder
			// comes back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.local_video_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.item_img_icon);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_box);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			VideoImg videoImg = imgs.get(position);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.imageView.setPadding(5, 5, 5, 5);
			viewHolder.imageView.setImageBitmap(videoImg.getBitmap());
			// The small icon shows only when the video file is not found at videoPath.
			if(FileUtils.getInstance().isFileExit(videoImg.videoPath)){
				viewHolder.imageIcon.setVisibility(View.GONE);
			}else{
				viewHolder.imageIcon.setVisibility(View.VISIBLE);
			}
			// The checkbox appears only in selection mode, and its checked state mirrors
			// isDeleted.
			if(videoImg.isShowBox){
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(videoImg.isDeleted);
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			// Each cell is a quarter of the grid's current height; a 1200 px grid gives 300 px
			// cells.
			int pHight = mGridView.getHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pHight/4);
			convertView.setLayoutParams(params);
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView imageView, imageIcon;
		public CheckBox checkBox;
	}
	
	/**
	 * A thumbnail with its image and video paths. isShowBox and isDeleted are the item's selection
	 * flags.
	 */
	private class VideoImg {
		Bitmap mBitmap;
		String picPath;
		String videoPath;
		public boolean isShowBox = false;
		public boolean isDeleted = false;
		VideoImg(Bitmap bitmap, String picPath, String videoPath) {
			this.mBitmap = bitmap;
			this.picPath = picPath;
			this.videoPath = videoPath;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
		
		public String getPicPath() {
			return picPath;
		}
	}
}
