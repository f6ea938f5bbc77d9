/*
 * Shows one image, choosing between a tiled SubsamplingScaleImageView for large bitmaps and
 * Fresco-based drawee views for GIFs, resource images and a preview frame. loadImage inflates a
 * fresh item layout, binds its children and routes by URI type: local files go straight to the
 * tiled view, resources to the drawee view, and anything else to FrescoBitmapLoader, whose
 * worker-thread callbacks are posted to the UI thread. Each load captures loadGeneration, and
 * every callback checks it so results of an older load are dropped. Click and gesture setters act
 * only on views already bound by loadImage.
 */
package com.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miroro.zues.R;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.UriUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;
import com.miroro.zues.widget.fresco.photo.OnPhotoTapListener;
import com.miroro.zues.widget.fresco.photo.PhotoDraweeView;
import com.miroro.zues.widget.fresco.photo.PhotoHierarchyHolder;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HugeImagePhotoView extends RelativeLayout {

	//进度动画
	private ProgressPieView progressView;
	//控制显示与隐藏之间的切换
	private SubsamplingScaleImageView hugeImageView;
	/**
	 * Drawee view used for GIFs, resource images and the failure fallback image.
	 */
	private PhotoDraweeView frescoView;
	//大图显示之前的加载图
	private PhotoDraweeView firstFrescoView;

	private OnClickListener clickListener;

	/**
	 * Whether the tiled view gets a HugeImageEventListener; applied each time loadImage binds that
	 * view.
	 */
	private boolean subsamplingEnabled = true;

	private SubsamplingScaleImageView.OnImageEventListener tileListener;

	/**
	 * Default image shown by onFailure; used only when positive.
	 */
	private int resourceId = -1;

	/**
	 * Incremented by each loadImage call; callbacks compare their captured value against it and
	 * ignore results of superseded loads.
	 */
	private int loadGeneration;

	public HugeImagePhotoView(Context context) {
		this(context, null);
	}

	public HugeImagePhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HugeImagePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Uses SCALE_TYPE_CENTER_INSIDE as hugeImageView's minimum scale type.
	 */
	public void loadImageSimple(Context context, String url, String firstUrl) {
		loadImage(context, url, firstUrl, SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
	}

	public void loadImage(Context context, String url, final String firstFrame, int minimumScaleType) {
		final int generation = ++loadGeneration;
		// Each call inflates and adds another full-size container, and the fields below then refer
		// to that newest container's views.
		View container = LayoutInflater.from(context).inflate(R.layout.zues_huge_photo_view_item, this, false);
		addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		progressView = container.findViewById(R.id.pb_loading);

		//绑定用于显示原始大图的控件
		hugeImageView = container.findViewById(R.id.v_hugeimage);
		// Must follow the hugeImageView lookup, because setTileListenerEnabled dereferences that
		// field.
		setTileListenerEnabled(subsamplingEnabled);
		hugeImageView.setMinimumScaleType(minimumScaleType);

		frescoView = container.findViewById(R.id.v_fresco);
		firstFrescoView = container.findViewById(R.id.v_first_fresco);
		frescoView.setPhotoHierarchyHolder(new PhotoHierarchyHolder(frescoView.getPhotoAttacher()));
		// When AppUtils.isNullOrNullString accepts the url, only the progress view is hidden and
		// nothing is loaded.
		if (AppUtils.isNullOrNullString(url)) {
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			return;
		}
		Uri uri = UriUtils.parseUri(url);
		// Local files and resources are shown immediately without progress; only other URIs are
		// downloaded.
		if (UriUtils.isLocalFile(uri)) {
			if (frescoView != null) {
				frescoView.setVisibility(View.GONE);
			}
			if (hugeImageView != null) {
				hugeImageView.setVisibility(View.VISIBLE);
				hugeImageView.setImage(ImageSource.uri(uri));
			}
		} else if (UriUtils.isLocalResource(uri)) {
			if (frescoView != null) {
				frescoView.setVisibility(View.VISIBLE);
				frescoView.setPhotoUri(uri);
			}
			if (hugeImageView != null) {
				hugeImageView.setVisibility(View.GONE);
			}
		} else {
			FrescoBitmapLoader.load(uri, new HugeImageLoadCallback() {
				@Override
				public void onLoaded(File targetFile, boolean isGif) {
					// Declared for the UI thread, so it runs without post and hides the preview at
					// once through delay=false.
					if (generation != loadGeneration) {
						return;
					}
					progressView.setVisibility(View.GONE);
					showLoadedFile(targetFile, isGif, false);
				}

				@Override
				public void onLoadedInBackground(final File targetFile, final boolean isGif) {
					// Posted to the UI thread; delay=true keeps the preview visible briefly while
					// the tiled view decodes.
					post(new Runnable() {

						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							showLoadedFile(targetFile, isGif, true);
						}
					});
				}

				@Override
				public void onStart() {
					post(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							if (progressView != null) {
								// The preview replaces the other views until showLoadedFile or
								// onFailure hides it.
								if (!AppUtils.isNullOrNullString(firstFrame)) {
									showFirstFrame(firstFrame);
								}
								progressView.setVisibility(View.VISIBLE);
							}
						}
					});
				}

				@Override
				public void onProgress(final int progress) {
					post(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							if (progressView != null) {
								progressView.setProgress(progress);
							}
						}
					});
				}

				@Override
				public void onFinish() {
					post(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							if (progressView != null) {
								progressView.setVisibility(View.GONE);
							}
						}
					});
				}

				@Override
				public void onFailure() {
					post(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							if (progressView != null) {
								progressView.setVisibility(View.GONE);
							}
							if (frescoView != null) {
								// The default image replaces the others only when resourceId is
								// positive; otherwise the views stay as they were.
								if (resourceId > 0) {
									//加载默认图片
									frescoView.setVisibility(View.VISIBLE);
									frescoView.setPhotoUri(UriUtils.fromResourceId(resourceId));
									if (hugeImageView != null) {
										hugeImageView.setVisibility(View.GONE);
									}
									if (firstFrescoView != null) {
										firstFrescoView.setVisibility(View.GONE);
									}
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 是否可以响应滑动
	 */
	public void setPanEnabled(boolean panEnabled) {
		if (hugeImageView != null) {
			hugeImageView.setPanEnabled(panEnabled);
		}
	}

	/**
	 * 是否可以响应缩放
	 */
	public void setZoomEnabled(boolean zoomEnabled) {
		if (hugeImageView != null) {
			hugeImageView.setZoomEnabled(zoomEnabled);
		}
	}

	/**
	 * 是否可以响应双击
	 */
	public void setQuickScaleEnabled(boolean quickScaleEnabled) {
		if (hugeImageView != null) {
			hugeImageView.setQuickScaleEnabled(quickScaleEnabled);
		}
	}

	/**
	 * Binds to the views of the latest loadImage, so call it afterwards. The wrappers read
	 * clickListener at click time, so a later call with null leaves them installed but silent.
	 */
	public void setOnPhotoClickListener(OnClickListener onClickListener) {
		clickListener = onClickListener;
		if (hugeImageView != null && clickListener != null) {
			hugeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}
		if (frescoView != null && clickListener != null) {
			frescoView.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (clickListener != null) {
						clickListener.onClick(view);
					}
				}
			});
		}
		if (firstFrescoView != null && clickListener != null) {
			//加载前使用
			firstFrescoView.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (clickListener != null) {
						clickListener.onClick(view);
					}
				}
			});
		}
	}

	/**
	 * Calls the listener once for every child currently shown, so it can fire more than once, for
	 * example while a preview still overlaps a loaded image.
	 */
	public void clickVisibleViews() {
		if (clickListener != null) {
			if (hugeImageView != null && hugeImageView.isShown()) {
				clickListener.onClick(hugeImageView);
			}
			if (frescoView != null && frescoView.isShown()) {
				clickListener.onClick(frescoView);
			}
			if (firstFrescoView != null && firstFrescoView.isShown()) {
				clickListener.onClick(firstFrescoView);
			}
		}
	}

	private void showFirstFrame(final String firstFrame) {
		if (firstFrescoView != null) {
			firstFrescoView.setPhotoUri(Uri.parse(firstFrame));
			firstFrescoView.setVisibility(View.VISIBLE);
		}

		if (frescoView != null) {
			frescoView.setVisibility(View.GONE);
		}

		if (hugeImageView != null) {
			hugeImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * GIFs play in the drawee view, other files go to the tiled view. With delay the preview hides
	 * after a size-based pause: up to 500 KB waits 100 ms, up to 1000 KB 500 ms, larger 1000 ms,
	 * so a 750 KB file waits 500 ms.
	 */
	private void showLoadedFile(File targetFile, boolean gif, boolean delay) {
		if (gif) {
			if (frescoView != null) {
				frescoView.setAutoPlayAnimations(true);
				frescoView.setPhotoUri(Uri.fromFile(targetFile));
				frescoView.setVisibility(View.VISIBLE);
			}
			if (hugeImageView != null) {
				hugeImageView.setVisibility(View.GONE);
			}
		} else {
			if (frescoView != null) {
				frescoView.setVisibility(View.GONE);
			}
			if (hugeImageView != null) {
				hugeImageView.setVisibility(View.VISIBLE);
				hugeImageView.setImage(ImageSource.uri(Uri.fromFile(targetFile)));
			}
		}

		if (delay) {
			double fileSize = fileSizeKb(targetFile);
			int postTime = 1000;
			if (fileSize <= 500) {
				postTime = 100;
			} else if (fileSize <= 1000) {
				postTime = 500;
			} else {
				postTime = 1000;
			}
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (firstFrescoView != null) {
						firstFrescoView.setVisibility(View.GONE);
					}
				}
			}, postTime);
		} else {
			if (firstFrescoView != null) {
				firstFrescoView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取指定文件大小
	 */
	private double fileSizeKb(File file) {
		// Stays 0 when the file is missing or reading fails, which maps to the shortest delay.
		double fileSize = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// available() on a freshly opened file stream serves as the file's byte count.
				fileSize = bytesToKb(fis.available());
			} catch (Exception e) {
				//ignore
			} finally {
				IoUtils.closeQuietly(fis);
			}
		}
		return fileSize;
	}

	private double bytesToKb(long bytes) {
		// US symbols keep '.' as the separator so Double.valueOf can parse the two-decimal text;
		// 1536 bytes gives "1.50", then 1.5.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df.format(bytes / 1024D));
	}

	/**
	 * Requires hugeImageView to be bound; disabling also clears the listener on the view.
	 */
	private void setTileListenerEnabled(boolean enabled) {
		subsamplingEnabled = enabled;
		if (subsamplingEnabled) {
			tileListener = new HugeImageEventListener(hugeImageView);
			hugeImageView.setOnImageEventListener(tileListener);
		} else {
			tileListener = null;
			hugeImageView.setOnImageEventListener(null);
		}
	}

}
