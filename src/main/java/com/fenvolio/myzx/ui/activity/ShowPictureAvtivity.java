/*
 * Full-screen image viewer for a JSON extra that lists image URLs, or local paths when its "url"
 * field is "0". initView parses the list, drops empty entries and opens the pager at the chosen
 * index. The adapter loads each page's image with FinalBitmap, and tapping an image finishes the
 * activity. onPageSelected tracks currentPage, which the More menu uses to save the current image
 * by network download or to share it.
 */
package com.fenvolio.myzx.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.ui.view.ActionSheetDialog;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示网络下载图片
 * 
 */
public class ShowPictureAvtivity extends BaseAbstractActivity implements ViewPager.OnPageChangeListener{
	/**
	 * Lets the download callback recognise its own request.
	 */
	private static final int REQUEST_CODE_DOWNLOAD_IMAGE = 1123;
    private ImagePagerAdapter myPageAdapter;
    private ViewPager mViewPager;
    private TextView mTextView;
    private Button mMoreButton;
    private FinalBitmap fbm;
    private VolleyRequest volleyRequest;

    private List<String> mImageUrls = new ArrayList<String>();
    private String picsJson;
    private String mUrl;
    private int currentPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the PICS_JSON extra the activity finishes before any view or loader is created.
        picsJson = getIntent().getStringExtra("PICS_JSON");
        if(StringUtils.isEmpty(picsJson)){
        	finish();
        	return;
        }
        fbm = FinalBitmap.create(this);
        volleyRequest = new VolleyRequest(this);
        initView();
    }
    
    /**
     * Every finish path, including image taps, plays this exit animation.
     */
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.alpha_in,R.anim.zoom_out);
    }
    
    private void initView(){
        setContentView(R.layout.activity_show_picture);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mTextView = (TextView)findViewById(R.id.pic_num);
        mMoreButton = (Button)findViewById(R.id.more_btn);
        mViewPager.setOnPageChangeListener(this);
        try {
			// Expects "pics" as a comma-separated list, "index" as a numeric string and "url",
			// where "0" means the entries are local file paths.
			JSONObject jsonObject = new JSONObject(picsJson);
			String pics = jsonObject.getString("pics");
			String index = jsonObject.getString("index");
			mUrl = jsonObject.getString("url");
			// Wrapping in an ArrayList is needed because the list returned by Arrays.asList is
			// fixed-size and would reject remove.
			mImageUrls = new ArrayList<String>(Arrays.asList(pics.split(",")));
			int current = Integer.valueOf(index);
			// Example: pics "a,,b" with index "2" removes position 1, which lies before the
			// selection, so current drops to 1 and the list [a,b] still opens on b. The i--
			// rechecks the slot that the next entry has shifted into.
			for(int i=0;i<mImageUrls.size();i++){
				if(StringUtils.isEmpty(mImageUrls.get(i))){
					// An entry removed before the selected one moves it one place forward.
					if(i < current){
						current--;
					}
					mImageUrls.remove(i--);
				}
			}
			if("0".equals(mUrl)){
				mMoreButton.setVisibility(View.GONE);
			}
			myPageAdapter = new ImagePagerAdapter();
			mViewPager.setAdapter(myPageAdapter);
			mViewPager.setCurrentItem(current);
			// The counter is 1-based: current 0 of 3 images shows "1/3".
			mTextView.setText(current + 1 + "/" + mImageUrls.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        mMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionSheetDialog.stopDialog();
				// TreeMap keeps the two menu entries ordered by their label strings.
				Map<String, View.OnClickListener> changeMap = new TreeMap<String, View.OnClickListener>();
				changeMap.put("保存到手机", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActionSheetDialog.stopDialog();
						// The bounds check guards against currentPage reaching past the list.
						if(currentPage < mImageUrls.size()){
							String url = mImageUrls.get(currentPage);
							if(StringUtils.isNotEmpty(url)){
								downloadImage(mImageUrls.get(currentPage));
							}else{
								MyToast.getInstance().showText("保存图片失败，图片不存在！", Toast.LENGTH_SHORT);
							}
						}else{
							MyToast.getInstance().showText("保存图片失败！！", Toast.LENGTH_SHORT);
						}
					}
				});
				changeMap.put("分享", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(currentPage < mImageUrls.size()){
							String title = "一张很有价值的图片";
							String describ = "我在美域在线找到了一张很有价值的图片，分享给你，一起来欣赏吧。";
							String url = mImageUrls.get(currentPage);
							// Sharing goes ahead if either the image URL or the page URL is
							// non-empty.
							if(StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(mUrl)){
								SendShare.send(ShowPictureAvtivity.this, title, describ, url, mUrl);
							}else{
								MyToast.getInstance().showText("分享失败，网络图片不存在！", Toast.LENGTH_SHORT);
							}
						}else{
							MyToast.getInstance().showText("分享失败！", Toast.LENGTH_SHORT);
						}
						ActionSheetDialog.stopDialog();
					}
				});
				ActionSheetDialog.startDialog(ShowPictureAvtivity.this, changeMap, null);
			}
		});
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
    	currentPage = position;
        // Shows the same 1-based "n/total" counter as initView.
        mTextView.setText(position + 1 + "/" + myPageAdapter.getCount());
    }
    public class ImagePagerAdapter extends PagerAdapter {
    	private LayoutInflater inflater = ShowPictureAvtivity.this.getLayoutInflater();
    	public Map<Integer, PhotoView> viewMap = new HashMap<Integer, PhotoView>();
    	
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	View view = inflater.inflate(R.layout.growth_record_gallery, container, false);
	        PhotoView touchView  = (PhotoView)view.findViewById(R.id.touch_view);
	        FrameLayout spinner = (FrameLayout)view.findViewById(R.id.loading_layout);
	        touchView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					ShowPictureAvtivity.this.finish();
				}
			});
	        spinner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowPictureAvtivity.this.finish();
				}
			});
			String uri = null;
			if("0".equals(mUrl)){
				uri = "file://"+mImageUrls.get(position);
			}else{
				uri = mImageUrls.get(position);
			}
			touchView.setTag(spinner);
	        fbm.display(touchView, uri);
	        ((ViewPager) container).addView(view, 0);
	        return view;
	        
	
	    }
	
	
	    @Override
	    public int getCount() {
        return mImageUrls.size();
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
	    }
	
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
	    }
}
    
    
    /**
     * Saves the bitmap currently shown in the given view as a PNG under PIC_PATH. The file is
     * named after the last path segment up to its first dot, so ".../img/abc.jpg" becomes
     * "abc.png". Any path that does not return early ends at the failure toast.
     */
    public void downloadImage(String uri, ImageView touchView){
    	if(uri != null){
    		String name = null;
    		String[] url = uri.split("/");
    		if(url.length > 0){
    			String[] _url = url[url.length - 1].split("\\.");
    			if(_url.length > 0){
    				name = _url[0];
    			}
    		}
    		if(name != null){
                File destDir = new File(Constants.PIC_PATH); 
                if (!destDir.exists()) { //若不存在，创建目录
                	destDir.mkdirs(); 
                }
                File f = new File(Constants.PIC_PATH, name + ".png");
                // An existing file with that name stops the save so it is not overwritten.
                if (f.exists()) {
                    Toast.makeText(this, "图片已经存在", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                	try {
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                } 
    	        Drawable drawable = touchView.getDrawable();
    	        if(drawable != null){
    	        	// The cast assumes the view holds a BitmapDrawable.
    	        	BitmapDrawable bd = (BitmapDrawable) drawable;
    	        	Bitmap bitmap = bd.getBitmap();
    		        // try-with-resources closes the stream even when compress or flush throws.
    		        try (FileOutputStream out = new FileOutputStream(f)) { 
    		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    		            out.flush();
    		            
    		            Toast.makeText(this, "图片已保存到" + Constants.PIC_PATH , Toast.LENGTH_SHORT).show();
    		            // Returning here skips the failure toast at the end.
    		            return;
    		        } catch (FileNotFoundException e) {
    		            e.printStackTrace(); 
    		        } catch (IOException e) {
    		            e.printStackTrace(); 
    		        }
    		        
    	        }
    		}
    	}
		Toast.makeText(ShowPictureAvtivity.this, "图片保存失败！", Toast.LENGTH_SHORT).show();
    }
    
    private void downloadImage(String uri){
    	// Downloads the image over the network to PIC_PATH plus a name that FileUtils derives from
    	// the URL.
    	String savePath = Constants.PIC_PATH + FileUtils.getInstance().getDownloadName(uri);
    	volleyRequest.downloadFile(REQUEST_CODE_DOWNLOAD_IMAGE, new HttpCallBack() {
			
			@Override
			public void httpCallBack(int requestCode, int result, String json) {
				if(requestCode == REQUEST_CODE_DOWNLOAD_IMAGE){
					// Results 4 and 5 show nothing, 6 shows the saved-to toast and any other value
					// shows the failure toast.
					switch (result) {
					case 4:
					case 5:
						break;
					case 6:
						MyToast.getInstance().showText("图片已保存到" + Constants.PIC_PATH, Toast.LENGTH_SHORT);
						break;
					default:
						MyToast.getInstance().showText("图片保存失败！", Toast.LENGTH_SHORT);
						break;
					}
				}
			}
		}, uri, savePath);
    }
    
    
}
