/*
 * Feeds a grid of emoji images from one named set of drawables and, on a tap, hands the chosen
 * drawable to ImageTask for saving and sharing. setType resolves the set's drawable ids by name
 * into drawableList and mThumbIds, which getCount, getItem and getView all read. getView sizes
 * each new cell from screen height and orientation, loads the image through the shared ImageLoader
 * by drawable id, and attaches a click listener. That listener closes a hosting MyTestActivity,
 * then starts the task with the key view, process name and caller flag given to the constructor.
 */
package com.gallaren.simojis;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader mImageLoader;
	private String imageType;
	private DisplayMetrics display;
	private String currentProccess;
	private View keyView;
	/**
	 * Reused across set changes: setImages clears and refills this same list, so a reference taken
	 * from getDrawableList reflects the latest set.
	 */
	private List<Integer> drawableList;
	/**
	 * Forwarded unchanged to every ImageTask this adapter starts.
	 */
	private boolean isFromSimojiIMEService = true;


	public ImageAdapter(Context c, View keyView, String currentProccess, boolean isFromSimojiIMEService) {
		mContext = c;
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(c));

		display = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Metrics are captured once here; getView compares their height with fixed pixel
		// thresholds while reading the orientation fresh on each call.
		wm.getDefaultDisplay().getMetrics(display);

		drawableList = new ArrayList<Integer>();
		this.currentProccess=currentProccess;
		this.isFromSimojiIMEService=isFromSimojiIMEService;
		this.keyView=keyView;
	}

	public List<Integer> getDrawableList() {
		return drawableList;
	}

	/**
	 * Must be called before the adapter is shown, since getView resolves the set again from
	 * imageType on every bind; a name not in the switch leaves the previous set in place.
	 */
	public void setType(String type){
		imageType=type;
		setImages(type);
	}
	
	/**
	 * Holds 43 empty slots until setType replaces it with an array sized to the chosen set.
	 */
	private Integer[] mThumbIds = new Integer[43];

	@Override
	public int getCount() {
		// After setType the count is the set size, e.g. 25 for "standard" or 12 for
		// "holiday".
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ImageView imageView;
		int displayHeight = display.heightPixels;
		// Only newly created cells get a size; a recycled cell keeps the size it was given when
		// first made.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// Portrait uses 120 px cells up to a 1300 px height and 250 above; landscape uses 250
			// above 1000 px and 120 otherwise, e.g. a landscape screen 1080 px high gets 250.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (displayHeight <= 1300) {
                    imageView.setLayoutParams(new AbsListView.LayoutParams(120,
                            120));
                }else{
					imageView.setLayoutParams(new AbsListView.LayoutParams(250,
							250));
				}
			} else {
				if(displayHeight > 1000) {
                    imageView.setLayoutParams(new AbsListView.LayoutParams(250,
                            250));
                }else{
					imageView.setLayoutParams(new AbsListView.LayoutParams(120,
							120));
				}
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		setImages(imageType);
		mImageLoader.displayImage("drawable://" + mThumbIds[position],
				imageView);
		// The listener is replaced on every bind, so a recycled cell shares the drawable at its
		// current position, not the one it first showed.
		imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The hosting activity is finished first; it is still passed to the task as its
				// context.
				if(mContext instanceof MyTestActivity)
					((MyTestActivity)mContext).finish();
				new ImageTask(mContext, mThumbIds[position], keyView, currentProccess, isFromSimojiIMEService).execute();
            }
        });

		return imageView;
	}

	/**
	 * Each case builds resource names by appending 1 to N to a prefix and looks them up in this
	 * package; a name with no matching drawable yields id 0, which still takes a slot.
	 */
	private void setImages(String type) {
		switch (type) {
		case "standard":
				drawableList.clear();
					for (int i = 1; i <= 25; i++) {
						int id = mContext.getResources().getIdentifier("standard_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					// The list is copied into a fresh array of exactly its size, so getCount
					// follows the set size.
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
            // Prefix here is sinalcoemoji, with no underscore before the number.
            case "sinalco":
                drawableList.clear();
                for (int i = 1; i <= 25; i++) {
                    int id = mContext.getResources().getIdentifier("sinalcoemoji"+String.valueOf(i), "drawable", mContext.getPackageName());
                    drawableList.add(id);
                }
                mThumbIds = new Integer[drawableList.size()];
                mThumbIds = drawableList.toArray(mThumbIds);
                break;
		case "images":
				drawableList.clear();
					// This set has 43 entries, the same as the array length used before any set is
					// chosen.
					for (int i = 1; i <= 43; i++) {
						int id = mContext.getResources().getIdentifier("images_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "holiday":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						int id = mContext.getResources().getIdentifier("holiday_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "vehicle":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						int id = mContext.getResources().getIdentifier("vehicle_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "western":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						int id = mContext.getResources().getIdentifier("western_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "halloween":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						int id = mContext.getResources().getIdentifier("halloween_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "xmas":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						// Names for this set use the prefix x_mas_emoji_.
						int id = mContext.getResources().getIdentifier("x_mas_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		case "eastern":
				drawableList.clear();
					for (int i = 1; i <= 12; i++) {
						int id = mContext.getResources().getIdentifier("eastern_emoji_"+String.valueOf(i), "drawable", mContext.getPackageName());
						drawableList.add(id);
					}
					mThumbIds = new Integer[drawableList.size()];
					mThumbIds = drawableList.toArray(mThumbIds);
					break;
		}
	}
}
