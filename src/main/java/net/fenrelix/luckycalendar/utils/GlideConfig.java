/*
 * Single-instance image loader; Glide.with(imageView) ties each load to that view's lifecycle.
 */
package net.fenrelix.luckycalendar.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载
 */
public enum GlideConfig {
    INSTANCE;

    public void display(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
