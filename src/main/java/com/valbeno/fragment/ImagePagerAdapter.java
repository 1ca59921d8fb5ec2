/*
 * Page adapter for a ViewPager that turns a list of image paths, ads, media or image records into
 * one page view each, loading the pictures through the host BSActivity. Every page is tagged with
 * the item it came from and uses this adapter as its click listener, but only pages tagged with an
 * Ad react to a tap, and only while clicks are enabled.
 */
package com.valbeno.fragment;

import android.view.View;
import android.widget.ImageView;

import com.common.library.utils.ListUtils;
import com.common.library.widget.MyViewPagerAdapter;
import com.valbeno.R;
import com.valbeno.activity.BSActivity;
import com.valbeno.api.app.AppRequest;
import com.valbeno.api.app.model.Ad;
import com.valbeno.api.app.model.Img;
import com.valbeno.api.app.model.Media;

import java.util.List;

public class ImagePagerAdapter extends MyViewPagerAdapter implements View.OnClickListener {

    public BSActivity mBsActivity;

    public ImagePagerAdapter(BSActivity activity) {
        super();
        mBsActivity = activity;
    }

    /**
     * Each string becomes one page; inside switches the picture to CENTER_INSIDE scaling, and
     * otherwise the layout's own scale type stays.
     */
    public void setImages(List<String> images, boolean inside) {
        int size = ListUtils.getSize(images);
        for (int i = 0; i < size; i++) {
            String image = images.get(i);
            View view = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if (inside) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mBsActivity.displayImage(AppRequest.getImage(image), imageView);
            addView(view);
            view.setTag(image);
            view.setOnClickListener(this);
        }
    }

    public void setImages(List<String> images) {
        setImages(images, false);
    }

    /**
     * Loads each ad's picture from ad_code and tags the page with the Ad, so a tap can pass it on
     * to onAdClick.
     */
    public void setAdList(List<Ad> ads) {
        int size = ListUtils.getSize(ads);
        for (int i = 0; i < size; i++) {
            Ad ad = ads.get(i);
            View view = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            mBsActivity.displayImage(AppRequest.getImage(ad.ad_code), imageView);
            addView(view);
            view.setTag(ad);
            view.setOnClickListener(this);
        }
    }

    public void setMediaList(List<Media> medias) {
        int size = ListUtils.getSize(medias);
        for (int i = 0; i < size; i++) {
            Media media = medias.get(i);
            View view = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Media pages load media.getMediaUrl() directly, without AppRequest.getImage, and
            // always use CENTER_INSIDE.
            mBsActivity.displayImage(media.getMediaUrl(), imageView);
            addView(view);
            view.setTag(media);
            view.setOnClickListener(this);
        }
    }

    public void setImgList(List<Img> imgs) {
        int size = ListUtils.getSize(imgs);
        for (int i = 0; i < size; i++) {
            Img img = imgs.get(i);
            View view = mBsActivity.getLayoutInflater().inflate(R.layout.layout_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mBsActivity.displayImage(AppRequest.getImage(img.media_url), imageView);
            addView(view);
            view.setTag(img);
            view.setOnClickListener(this);
        }
    }

    /**
     * Starts true; while false, ad pages ignore taps.
     */
    private boolean mClick = true;

    public void setClickable(boolean click) {
        mClick = click;
    }

    @Override
    public void onClick(View v) {
        // Pages tagged with a string, Media or Img fall through here and do nothing.
        if (v.getTag() instanceof Ad && mClick) {
            Ad ad = (Ad) v.getTag();
            onAdClick(ad);
        }
    }

    public void onAdClick(Ad ad) {
        // Click handling is handed to the Ad itself, together with the host activity.
        ad.handleAdClik(mBsActivity);
    }

}
