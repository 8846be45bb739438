package com.rallerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名: BitmapHelper <br/>
 * 功能： 主要做图片加载工具<br/>
 * 
 */
public class BitmapHelper {
	/**
	 * 图片文件类型
	 */
	public static final int IMG_TYPE_RES = 0, IMG_TYPE_WEB = 1,IMG_TYPE_FILE = 2;
	private List<LoadBitmapWorker> listTasks = null;
	private Context mContext = null;
	private CacheHelper cacheManager = null;
	private Bitmap bmpHolder = null;// 默认加载的图片
	private Bitmap bmpErrorImg = null;// 加载失败显示的图片
	private List<LoadBitmapItemWorker> listItemTasks = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BitmapHelper(Context context) {
		mContext = context;
		cacheManager = CacheHelper.getInstance();
		listTasks = new ArrayList<LoadBitmapWorker>();
		listItemTasks = new ArrayList<LoadBitmapItemWorker>();
	}

	/**
	 * 构造方法，设置 默认图片，网络加载错误图片
	 * 
	 * @param context
	 * @param resHolderId
	 * @param resLoadErroId
	 */
	public BitmapHelper(Context context, int resHolderId, int resLoadErroId) {
		this(context);
		bmpHolder = BitmapFactory.decodeResource(context.getResources(),
				resHolderId);
		bmpErrorImg = BitmapFactory.decodeResource(context.getResources(),
				resLoadErroId);
	}

	/**
	 * 加载图片
	 * 
	 * @param imgType
	 *            图片文件类型 IMG_TYPE_RES，IMG_TYPE_WEB 或 IMG_TYPE_FILE
	 * @param data
	 *            资源ID或者图片URL
	 * @param reqWidth
	 *            要求最小宽度
	 * @param reqHeight
	 *            要求最小高度
	 */
	public void loadBitmap(int imgType, String data, ImageView imagetView,
			int reqWidth, int reqHeight, LoadBitmapFinish loadFinisher) {
		LoadOptions options = giveLoadOptions(false, imgType, data, imagetView,
				reqWidth, reqHeight, loadFinisher);
		loadBitmap(options);
	}

	/**
	 * 加载图片
	 * 
	 * @param isMilti
	 *            是否是多图的图片加载
	 * @param imgType
	 * @param data
	 * @param imagetView
	 * @param reqWidth
	 * @param reqHeight
	 * @param loadFinisher
	 */
	public void loadBitmap(boolean isMilti, int imgType, String data,
			ImageView imagetView, int reqWidth, int reqHeight,
			LoadBitmapFinish loadFinisher) {
		LoadOptions loadOption = giveLoadOptions(isMilti, imgType, data,
				imagetView, reqWidth, reqHeight, loadFinisher);
		loadBitmap(loadOption);
	}

	public void loadBitmap(LoadOptions loadOption) {
		// 先检查load options 参数是否合法
		if (!isCanload(loadOption))
			return;
		// 先检查缓存中是否存在 加载的图片
		Bitmap bmp = cacheManager.getBitmapFromMemory(loadOption.imageUrl);
		if (null != bmp) {
			this.loadFinished(loadOption, bmp);
		} else {
			// 在view中加载多个图片时候，要 取消上次 加载图片线程
			if (loadOption.isMultiView) {
				// 取消上次线程后，启动一个 异步加载图片线程
				if (this.cancelLoadWorker(loadOption.imageUrl,
						loadOption.imageView)) {
					// 检查 内存中是否 存在默认加载的图片，如果存在直接 使用
					Bitmap loadHold = cacheManager
							.getBitmapFromMemory(loadOption.imageUrl);
					if (null != loadHold)
						bmpHolder = loadHold;
					LoadBitmapItemWorker task = new LoadBitmapItemWorker(
							loadOption);
					// 在显示之前 启动load线程
					LoadAsyncDrawable aDrawable = new LoadAsyncDrawable(
							bmpHolder, task);
					// The placeholder drawable carries a link to the task. It must be on the view
					// so that cancelLoadWorker and onPostExecute can find the task that currently
					// owns this view.
					loadOption.imageView.setImageDrawable(aDrawable);
					task.execute();
					// 记录线程
					synchronized (listItemTasks) {
						listItemTasks.add(task);
					}
				}
			} else {
				LoadBitmapWorker task = new LoadBitmapWorker(loadOption);
				task.execute();
				listTasks.add(task);
			}
		}
	}

	/**
	 * 生成 LoadOptions 参数信息
	 * 
	 * @param isMilti
	 * @param imgType
	 * @param data
	 * @param imagetView
	 * @param reqWidth
	 * @param reqHeight
	 * @param loadFinisher
	 * @return
	 */
	private LoadOptions giveLoadOptions(boolean isMilti, int imgType,
			String data, ImageView imagetView, int reqWidth, int reqHeight,
			LoadBitmapFinish loadFinisher) {
		LoadOptions loadOption = new LoadOptions();
		loadOption.loadType = imgType;
		loadOption.imageUrl = data;
		loadOption.imageView = imagetView;
		loadOption.width = reqWidth;
		loadOption.height = reqHeight;
		loadOption.loadFinish = loadFinisher;
		loadOption.isMultiView = isMilti;
		loadOption.isCorrectPic = false;
		return loadOption;
	}

	/**
	 * 检查 是否可 加载图片
	 * 
	 * @return
	 */
	private boolean isCanload(LoadOptions loadOption) {
		// An empty URL or a zero width or height shows the error image and still fires the
		// callback. loadFinished needs a non-null imageView.
		if (TextUtils.isEmpty(loadOption.imageUrl) || loadOption.width == 0
				|| loadOption.height == 0) {
			this.loadFinished(loadOption, bmpErrorImg);
			return false;
		}
		return true;
	}

	/**
	 * 加载图片线程 执行体
	 * 
	 * @param loadOption
	 * @return
	 */
	private Bitmap loadBitmapWorker(LoadOptions loadOption) {
		// 根据加载类型 加载图片
		int imgType = loadOption.loadType;
		String data = loadOption.imageUrl;
		int reqWidth = loadOption.width;
		int reqHeight = loadOption.height;
		int imgKb = loadOption.maxkb;
		Bitmap bitmap = null;
		// 先看缓存是否存在
		bitmap = cacheManager.getBitmapFromCache(data);
		// A disk-cache hit skips decoding, compression and the disk write, but it is still put
		// into memory below. A failed decode returns null and nothing is cached.
		if (null == bitmap) {
			switch (imgType) {
			case IMG_TYPE_FILE:
				bitmap = getBitmapFromFile(data, reqWidth, reqHeight);
				break;
			case IMG_TYPE_WEB:
				bitmap = getBitmapFromWeb(data, reqWidth, reqHeight);
				break;
			case IMG_TYPE_RES:
				bitmap = getBitmapFromRes(mContext, data, reqWidth, reqHeight);
				break;
			}
			if (null == bitmap)
				return bitmap;
			// maxkb of 0 or less means no compression. Compression happens before the disk write,
			// so the cache holds the reduced bitmap.
			if (imgKb > 0) {
				bitmap = compressBitmap(bitmap, imgKb);
			}
			// 保存到硬盘
			cacheManager.addBitmapToDisk(data, bitmap);
		}
		// 保存到内存
		cacheManager.addBitmapToMemory(data, bitmap);
		return bitmap;
	}

	/**
	 * 加载完成 之后的回调 内部方法
	 * 
	 * @param loadOption
	 * @param result
	 */
	private void loadFinished(LoadOptions loadOption, Bitmap result) {
		loadOption.imageView.setImageBitmap(result);
		if (null != loadOption.loadFinish)
			loadOption.loadFinish.loadBitmapFinish(loadOption.imageUrl,
					loadOption.imageView, result);
	}

	/**
	 * 获取本地资源文件中图片 并转换为相应 宽高的
	 * 
	 * @param context
	 * @param data
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getBitmapFromRes(Context context, String data,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = createBitmapOption();
		// data must parse as an integer resource id. Otherwise Integer.parseInt throws, and that
		// is not caught here.
		BitmapFactory.decodeResource(context.getResources(),
				Integer.parseInt(data), options);

		// Calculate inSampleSize
		options = resizeBitmapOptions(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		return BitmapFactory.decodeResource(context.getResources(),
				Integer.parseInt(data), options);
	}

	/**
	 * 获取本地磁盘文件中图片 并转换为 相应宽高的
	 * 
	 * @param data
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String data, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = createBitmapOption();
		BitmapFactory.decodeFile(data, options);
		// Calculate inSampleSize
		options = BitmapHelper.resizeBitmapOptions(options, reqWidth, reqHeight);
		return BitmapFactory.decodeFile(data, options);
	}

	/**
	 * 获取网络图片 并转换为相应宽高的
	 * 
	 * @param data
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getBitmapFromWeb(String data, int reqWidth,
			int reqHeight) {
		if (null == data || data.length() == 0)
			return null;
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(data);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			int nLength = urlConnection.getContentLength();
			// A body is decoded only when the server reports a content length and all of it arrives.
			// With no length, a short body, and on any exception, the result is null.
			if (nLength != -1) {
				byte[] mContent = getBytesByInStream(inputStream);
				if (mContent.length != nLength) {
					mContent = null;
				}
				if (null != mContent) {
					// First decode with inJustDecodeBounds=true to check dimensions
					BitmapFactory.Options options = BitmapHelper
							.createBitmapOption();
					bitmap = BitmapFactory.decodeByteArray(mContent, 0,
							mContent.length, options);
					// Calculate inSampleSize
					options = BitmapHelper.resizeBitmapOptions(options,
							reqWidth, reqHeight);
					// 转换
					bitmap = BitmapFactory.decodeByteArray(mContent, 0,
							mContent.length, options);
				}
			} else {
				inputStream.close();
			}
		} catch (Exception e) {// 网络错误的处理
		}
		return bitmap;
	}

	/**
	 * 创建一个初始化的BitmapFactory options
	 * 
	 * @return
	 */
	public static BitmapFactory.Options createBitmapOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 选用RGB565以减少每个像素占用的内存
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Bounds-only mode: the first decode with these options fills only outWidth/outHeight and
		// returns no pixels. resizeBitmapOptions must run before the real decode.
		options.inJustDecodeBounds = true;
		return options;
	}

	/**
	 * 根据参数设置 缩放比例大小
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static BitmapFactory.Options resizeBitmapOptions(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 先取得 尺寸
		int height = options.outHeight;
		int width = options.outWidth;
		// 取得最小的 倍数，取整
		int inSampleSize = 1;
		// Example: a 4000x3000 source with a 500x400 request gives halves 2000x1500. The loop goes
		// 1, 2, 4 and stops at 4, because 1500/4 = 375 is not above 400. The decode then yields
		// 1000x750. Inputs that already fit keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		// Clearing inJustDecodeBounds here is what makes the caller's second decode return real
		// pixels. Skipping this method after createBitmapOption() would decode bounds only.
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// 算出该图片的大概大小
		int rdgSize = 24;
		int tempSample = 3;
		int size = reqWidth * reqHeight * rdgSize / 8 / 1024 / tempSample;
		// 比较
		if (PhoneHelper.getMemoryAvailableSize() <= size) {
			inSampleSize += 5;
		}
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * 检查图片加载线程与 ImageView 中的是否相同 如果不相同则取消之前线程的加载
	 * 
	 * @param data
	 * @param imageView
	 * @return true：线程被取消，false：没有被取消
	 */
	private boolean cancelLoadWorker(String data, ImageView imageView) {
		// Returns true when the view has no pending item task, or when its task was for a
		// different URL and has been cancelled. It returns false when the task has the same URL.
		final LoadBitmapItemWorker bitmapWorkerTask = getWorkerItemTask(imageView);
		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.fileUrl;
			// If bitmapData is set and differs from the new data
			if (bitmapData != null && !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * 获取 ImageView 中的线程work
	 * 
	 * @param imageView
	 * @return
	 */
	private LoadBitmapItemWorker getWorkerItemTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadAsyncDrawable) {
				final LoadAsyncDrawable biDrawable = (LoadAsyncDrawable) drawable;
				return biDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 完成加载 中断所有 单张图片加载线程
	 */
	public void finishLoadSingle() {
		// Cancels with interrupt, then forgets every tracked task.
		if (null != listTasks) {
			for (LoadBitmapWorker task : listTasks) {
				if (!task.isCancelled())
					task.cancel(true);
			}
			listTasks.clear();
		}
	}

	/**
	 * 完成加载 中断所有 多图加载线程
	 */
	public void finishLoadForList() {
		if (null != listItemTasks) {
			for (LoadBitmapItemWorker task : listItemTasks) {
				if (!task.isCancelled())
					task.cancel(true);
			}
			listItemTasks.clear();
		}
	}

	/**
	 * 内部类：异步图片加载类，提供单图加载
	 * 
	 */
	private class LoadBitmapWorker extends AsyncTask<Void, Void, Bitmap> {
		private LoadOptions loadOption;

		/**
		 * 构造方法
		 * 
		 * @param options
		 */
		public LoadBitmapWorker(LoadOptions options) {
			loadOption = options;
			imageViewReference = new WeakReference<ImageView>(options.imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmapWorker(loadOption);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task shows the error image instead of the loaded one.
			if (isCancelled()) {
				loadFinished(loadOption, bmpErrorImg);
			} else {
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						loadFinished(loadOption, null != bitmap ? bitmap : bmpErrorImg);
					}
				}
			}
		}

		private WeakReference<ImageView> imageViewReference;
	}

	/**
	 * 内部类：异步多图片的加载类
	 * 
	 */
	private class LoadBitmapItemWorker extends AsyncTask<Void, Void, Bitmap> {
		private String fileUrl;
		private LoadOptions options;

		public LoadBitmapItemWorker(LoadOptions loadOption) {
			options = loadOption;
			fileUrl = options.imageUrl;
			imageViewReference = new WeakReference<ImageView>(
					options.imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmapWorker(options);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				loadFinished(options, bmpErrorImg);
			} else {
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					LoadBitmapItemWorker bitmapWorkerTask = getWorkerItemTask(imageView);
					// Change bitmap only if this process is still associated
					// with it
					if (this == bitmapWorkerTask && imageView != null) {
						loadFinished(options, null != bitmap ? bitmap : bmpErrorImg);
					}
				}
			}
		}

		private WeakReference<ImageView> imageViewReference;
	}

	/**
	 * 内部类 综合 bitmap 和 加载的异步线程类
	 * 
	 * 
	 */
	private class LoadAsyncDrawable extends BitmapDrawable {
		/**
		 * The task is held weakly, so the drawable does not keep a finished or cancelled task
		 * alive. getBitmapWorkerTask may then return null.
		 */
		public LoadAsyncDrawable(Bitmap bitmap,
				LoadBitmapItemWorker bitmapWorkerTask) {
			super(bitmap);
			bitmapWorkerTaskReference = new WeakReference<LoadBitmapItemWorker>(
					bitmapWorkerTask);
		}

		public LoadBitmapItemWorker getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}

		private final WeakReference<LoadBitmapItemWorker> bitmapWorkerTaskReference;
	}

	/**
	 * 内部 接口，主要用于 加载完成图片后的回调
	 * 
	 */
	public interface LoadBitmapFinish {
		/**
		 * 
		 * @param fileUrl
		 *            加载图片的url
		 * @param imageView
		 *            加载图片的 ImageView
		 * @param newBitmap
		 *            新加载的bitmap
		 */
		public void loadBitmapFinish(String fileUrl, ImageView imageView,
				Bitmap newBitmap);
	}

	/**
	 * 
	 * 图片载入所需要的 一系列参数封装
	 * 
	 * 
	 */
	public class LoadOptions {
		public int loadType;
		public String imageUrl;
		public ImageView imageView;
		public int width;
		public int height;
		/**
		 * 压缩后图片的大小 单位kb
		 */
		public int maxkb = 0;
		public LoadBitmapFinish loadFinish;
		public boolean isMultiView = false;
		public boolean isCorrectPic = false;
	}
	
	
    /**
     *  对bitmap 进行圆角处理
     *  
     * @param bitmap
     * @param corner
     * @return
     */
    public static Bitmap roundBitmapCorner(Bitmap bitmap, int corner) {
		if (corner == 0) return bitmap;
		try {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height,
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		float roundPx = corner;
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which masks the
		// bitmap to rounded corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
		} catch (Exception e) {
		return bitmap;
		} catch (Error e) {
		return bitmap;
		}
    }



	/**
	 * 对 bitmap 进行缩放
	 * 
	 * @param source
	 * @param targetWidth
	 * @param targetHeight
	 * @return
	 */
	public static Bitmap thumbnailBitmap(Bitmap source, int targetWidth,
			int targetHeight) {
		// OPTIONS_RECYCLE_INPUT lets the source be recycled, so callers should not use source
		// after this call.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(source, targetWidth,
				targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static int getPictureDegree(String srcfile) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(srcfile);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to an angle. Any other orientation value, a
			// missing tag, or a read failure gives 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return degree;
	}

	public static Bitmap correctPictureDegree(String srcfile) {
		int angle = getPictureDegree(srcfile);
		// The file is decoded at full size with no sampling.
		Bitmap bitmap = BitmapFactory.decodeFile(srcfile);
		return correctPictureDegree(bitmap, angle);
	}

	public static Bitmap correctPictureDegree(Bitmap bitmap, int angle) {
		// An angle of 0 returns the same instance, so the result is a new bitmap only when
		// rotation happens.
		if (angle == 0)
			return bitmap;
		if (bitmap == null)
			return null;
	    Matrix mx = new Matrix();
	    mx.postRotate(angle);
	    int bmpWidth = bitmap.getWidth();
	    int bmpHeight = bitmap.getHeight();
	    /*
	     * 产生旋转后的Bitmap对象
	     */
	    Bitmap resizeBitmap=Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
	      bmpHeight, mx, true);
	    return resizeBitmap;
	}
	
	public static void setViewFitDrawable(ImageView mImageView,Drawable drddrawable, int width) {
		if (drddrawable != null) {
			double swidth = drddrawable.getIntrinsicWidth();
			double sheight = drddrawable.getIntrinsicHeight();
			double scale = swidth / sheight;
			swidth = width;
			// Height follows the source aspect ratio. Example: a 200x100 source at width 400 gives
			// height 200.
			sheight = (int)(swidth / scale);
			mImageView.getLayoutParams().width = (int) swidth;
			mImageView.getLayoutParams().height = (int) sheight;
			mImageView.setImageDrawable(drddrawable);
		}
	}
	
	//按指定宽度等比 调整ImageView的大小
	public static void setViewFitBitmap(ImageView mImageView, Bitmap bitmap, int width) {
		if (bitmap != null) {
			double swidth = bitmap.getWidth();
			double sheight = bitmap.getHeight();
			double scale = swidth / sheight;
			swidth = width;
			sheight = (int)(swidth / scale);
			mImageView.getLayoutParams().width = (int) swidth;
			mImageView.getLayoutParams().height = (int) sheight;
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	public static Bitmap compressBitmap(Bitmap bitmap,int maxSize) {
		if (maxSize <= 0 || bitmap == null) return bitmap;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    try {
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
	    	// The byte count is divided as integers before widening, so sizes under 1024 bytes
	    	// count as 0 KB.
	    	double fsize = baos.toByteArray().length/1024;
	    	if (fsize > maxSize) {
	    		// Both sides shrink by the square root of the ratio, so the pixel count drops by
	    		// roughly the ratio. Example: 400 KB against a 100 KB limit gives ratio 4, and
	    		// width and height are halved.
	    		double tempSale = fsize / maxSize;
	    		double nw = (double)bitmap.getWidth()/Math.sqrt(tempSale),
	    			nh = (double)bitmap.getHeight()/Math.sqrt(tempSale);
	    		bitmap = zoomImage(bitmap, nw, nh);
	    	}
	    	return bitmap;
	    } catch (Exception e) {
	    	return bitmap;
	    }
	}
	
	/**
   	 * 图片缩放
   	 * @param bgimage 原始图片
   	 * @param newWidth 缩放的宽
   	 * @param newHeight 缩放的高
   	 * @return
   	 */
   	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight){
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix 对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,(int) height, matrix, true);
		return bitmap;
	}

	public static byte[] getBytesByInStream(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// Closes the stream after the read, also on IOException; then the bytes read so far
			// are returned.
			while ((len = in.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return bos.toByteArray();
	}
	
	 /**
	 * 截取当前 Activity 或者Fragment的图片
     * @param view
     * @return
     */
    public static Bitmap getViewDrawingCache(View view) {
        // The old cache is dropped first so the capture reflects the current content.
        view.destroyDrawingCache();
        // UNSPECIFIED specs let the view take its full desired size, and layout then applies that
        // size before the capture.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // Here we get the Bitmap
        return view.getDrawingCache(true);
    }
}
