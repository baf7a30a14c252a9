/*
 * Frees the pixel memory of bitmaps shown by views. Each method checks that the view's background
 * or image drawable is a BitmapDrawable holding a bitmap not yet recycled, and then recycles it. A
 * null view or a drawable that is not a bitmap is ignored, and the isRecycled check turns a repeat
 * call into a no-op.
 */
package com.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RecycleUtil {
    //释放RelativeLayout的背景
    public static void recycleRelativeLayoutBg(RelativeLayout layout){
        if(layout != null && layout.getBackground() instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) layout.getBackground()).getBitmap();
            if(bm != null && !bm.isRecycled()){
                // The view still holds the drawable, so it must not draw again, because drawing a
                // recycled bitmap throws. Any other view sharing this bitmap loses it too.
                bm.recycle();
            }
        }
    }
    //释放ImageView的背景
    public static void recycleImageViewBg(ImageView imageView){
        if(imageView != null && imageView.getBackground() instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) imageView.getBackground()).getBitmap();
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
        }
    }
    //释放ImageView的src
    public static void recycleImageViewSrc(ImageView imageView){
        if(imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if(bm != null && !bm.isRecycled()){
                bm.recycle();
            }
        }
    }
}
