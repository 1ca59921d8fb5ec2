/*
 * An ImageView that loads its picture by URL through the Universal Image Loader singleton. On the
 * first measure pass that finds a drawable, it resizes itself to the full display width, with the
 * height scaled to the drawable's aspect ratio.
 */
package com.valbeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsInfoImageView extends ImageView {
    private boolean isChanged = false;

    public GoodsInfoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoodsInfoImageView(Context context) {
        super(context);
    }

    public GoodsInfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }

    private void changeSize() {
        // The flag is set before the layout params change, so the re-measure that setLayoutParams
        // causes does not resize again; while no drawable is present the flag stays false and
        // later passes retry.
        if (!isChanged && (null != getDrawable())) {
            isChanged = true;
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            ViewGroup.LayoutParams params = getLayoutParams();
            // 宽度铺满屏幕，高度按图片比例计算
            params.width = display.getWidth();
            // Height follows the drawable's ratio: a 400x200 drawable on a 1080-pixel-wide display
            // gives 200 / 400 * 1080 = 540.
            params.height = (int) ((float) getDrawable().getMinimumHeight()
                    / getDrawable().getMinimumWidth() * params.width);
            setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Checked after every measure, so the resize happens on the first pass after an image
        // arrives.
        changeSize();
    }

}
