/*
 * Grid of up to maxCount images. setAdapter caps the list, picks rows and columns, reuses or
 * creates cell ImageViews through obtainImageView and requests a layout. onMeasure then sizes the
 * cells, using one large cell for a single image and square thirds of the width otherwise.
 * onLayout places each child in row-major order and asks the adapter to load its image. rows,
 * columns, cellWidth, cellHeight and imageList are shared state written in that order.
 */
package com.miroro.oasis.widget.GridImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miroro.oasis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似微信朋友圈图片控件
 */

public class NineGridView extends ViewGroup {
    /**
     * Single-image bound, given in dp and turned into pixels in the constructor; it caps both the
     * width and the height of a lone image.
     */
    private int singleImageSize = 250;
    /**
     * Width divided by height for a lone image; 0.5 makes it twice as tall as wide.
     */
    private float singleImageRatio = 1;
    /**
     * Cap on displayed images; setAdapter applies it only when positive, so 0 or less shows the
     * whole list.
     */
    private int maxCount = 9;
    private int gap = 3;

    private NineGridViewAdapter adapter;
    private int rows;
    private int columns;
    /**
     * Cache of cells by position, kept after removeViews so a list that shrinks and then grows
     * gets the same ImageViews back.
     */
    private List<ImageView> imageViews;
    /**
     * The list actually shown, after the maxCount cut; it is null until the first non-empty
     * adapter, and onLayout treats null as nothing to place.
     */
    private List imageList;
    /**
     * 1 switches exactly four images to a 2 by 2 grid; other values keep three columns.
     */
    private int layoutMode = 0;
    private int cellWidth;
    private int cellHeight;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Defaults are converted from dp to pixels first, so the XML fallbacks below are also in
        // pixels.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gap, dm);
        singleImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, singleImageSize, dm);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        gap = (int) t.getDimension(R.styleable.NineGridView_ngv_gap, gap);
        singleImageSize = t.getDimensionPixelSize(R.styleable.NineGridView_ngv_single_image_size, singleImageSize);
        singleImageRatio = t.getFloat(R.styleable.NineGridView_ngv_single_image_ratio, singleImageRatio);
        maxCount = t.getInt(R.styleable.NineGridView_ngv_max_count, maxCount);
        layoutMode = t.getInt(R.styleable.NineGridView_ngv_layout_mode, layoutMode);
        t.recycle();

        imageViews = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Outside EXACTLY mode the height stays 0, which is what an empty grid reports.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // 宽度 - 水平方向的padding
        int mWidth = width - getPaddingLeft() - getPaddingRight();
        if (imageList != null && imageList.size() > 0) {
            if (imageList.size() == 1) {
                // A lone image takes singleImageSize or the free width, whichever is smaller. E.g.
                // size 250, width 300 and ratio 0.5 give 250 by 500, and the shrink below scales
                // that to 125 by 250, keeping the ratio.
                cellWidth = singleImageSize <= mWidth ? singleImageSize : mWidth;
                cellHeight = (int) (cellWidth / singleImageRatio);
                if (cellHeight > singleImageSize) { // 控制显示区域不能超出最大值
                    float shrinkRatio = singleImageSize * 1.0f / cellHeight;
                    cellWidth = (int) (cellWidth * shrinkRatio);
                    cellHeight = singleImageSize;
                }
            } else {
                // Three equal square cells with two gaps between them; e.g. free width 306 and gap
                // 3 give cells of 100.
                cellHeight = (mWidth - (gap * 2)) / 3; //取3的整数
                cellWidth = cellHeight;
            }
            // The measured size is rebuilt from the grid; e.g. 5 images in 3 columns and 2 rows,
            // cell 100, gap 3 and no padding give 306 by 203.
            width = cellWidth * columns + gap * (columns - 1) + getPaddingLeft() + getPaddingRight();
            height = cellHeight * rows + gap * (rows - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (imageList == null) {
            return;
        }
        // Child i is taken as the cell for imageList item i, since setAdapter adds and removes
        // children to match the list size.
        for (int i = 0, size = imageList.size(); i < size; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            // With 3 columns, index 4 falls in row 1, column 1.
            int rowNum = i / (columns); //在第几行
            int columnNum = (i % columns); //在第几列
            int leftPos = getPaddingLeft() + ((cellWidth + gap) * columnNum);
            int topPos = getPaddingTop() + ((cellHeight + gap) * rowNum);
            iv.layout(leftPos, topPos, leftPos + cellWidth, topPos + cellHeight);
            if (adapter != null) {
                // The image is loaded on every layout pass, so displayImage may run many times for
                // the same cell.
                adapter.displayImage(getContext(), iv, imageList.get(i));
            }
        }
    }


    /**
     * 设置数据适配器
     */
    public void setAdapter(@NonNull NineGridViewAdapter nineGridViewAdapter) {
        adapter = nineGridViewAdapter;
        List list = nineGridViewAdapter.getData();
        // A null or empty list hides the grid and leaves the current children and imageList
        // unchanged.
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            int newShowImageCount = list.size();
            if (maxCount > 0 && newShowImageCount > maxCount) { // 如果最大显示数有效且图片数量大于最大显示数
                list = list.subList(0, maxCount);
                newShowImageCount = list.size();
            }
            // rows is the ceiling of count / 3, e.g. 7 images give 2 + 1 = 3 rows; a single image
            // uses one column.
            rows = newShowImageCount / 3 + (newShowImageCount % 3 == 0 ? 0 : 1);
            columns = newShowImageCount == 1 ? 1 : 3;
            if (layoutMode == 1 && newShowImageCount == 4) { // 如果指定田字模式，且显示数量是4的话
                rows = 2;
                columns = 2;
            }
            if (imageList == null) { // 如果为空
                for (int i = 0; i < newShowImageCount; i++) {
                    ImageView iv = obtainImageView(i);
                    if (iv == null) { // 如果无法获取图像view，则返回
                        return;
                    }
                    addView(iv, generateDefaultLayoutParams());
                }
            } else {
                int oldShowViewCount = imageList.size();
                if (oldShowViewCount > newShowImageCount) { // 如果老的显示数大于新的显示数
                    // Surplus cells are removed from the end, so the first newShowImageCount
                    // children stay in place and keep their click positions.
                    removeViews(newShowImageCount, oldShowViewCount - newShowImageCount); // 移除多余的view
                } else if (oldShowViewCount < newShowImageCount) { // 如果老的显示数小于新的显示数
                    for (int i = oldShowViewCount; i < newShowImageCount; i++) {
                        ImageView iv = obtainImageView(i);
                        if (iv == null) { // 如果无法获取图像view，则返回
                            return;
                        }
                        addView(iv, generateDefaultLayoutParams()); // 添加view
                    }
                }
            }

            // 如果数据数量大于指定显示数量，则在最后一个view上显示具体数量
            // The last visible cell shows how many images are hidden; 12 images with maxCount
            // 9 shows "+3", and 0 (nothing hidden) clears the mark.
            View view = getChildAt(maxCount - 1);
            if (view instanceof NineGridViewWrapper) {
                ((NineGridViewWrapper) view).setCount(Math.max(0, adapter.getData().size() - maxCount)); // 显示还有多少张图片
            }

            // Assigned after the children match the list, so the layout requested next sees both
            // in step.
            imageList = list; //把显示的list集合赋给成员变量
            requestLayout(); //重新布局
        }
    }

    private ImageView obtainImageView(int position) {
        // 如果已经加载过，则继续使用上次的，否则重新生成
        ImageView imageView;
        // A cached view keeps the click listener it got when created, and that listener's position
        // equals its index in the cache.
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = adapter.createImageView(getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter field is read at click time, so after a new setAdapter the click
                    // reports the current adapter's full, uncapped list.
                    adapter.onItemClick(getContext(), NineGridView.this, position, adapter.getData());
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }

    public void setSingleImageRatio(float singleImageRatio) {
        // No relayout is requested here; the ratio takes effect at the next measure and only
        // matters for single-image grids.
        this.singleImageRatio = singleImageRatio;
    }

}
