/*
 * Implements the picture selector's ImageEngine on top of Glide, and adds an avatar loader that
 * the app's adapters call directly. One instance is shared through getInstance. Each loader starts
 * a new Glide request bound to the given context, so each load follows that context's lifecycle.
 * The loaders differ only in decoding, target size and crop, except the preview loader, which
 * picks the long-image view or the plain ImageView once the bitmap arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide-backed image loading, for the picture selector and for the app's own covers and avatars.
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * getInstance checks this twice: outside the lock for the fast path, and inside it so that two
     * threads racing on the first call do not both construct an instance.
     */
    private static GlideImageEngine instance;

    /**
     * Private, so getInstance is the only way to get the engine.
     */
    private GlideImageEngine() {
    }

    public static GlideImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideImageEngine.class) {
                if (instance == null) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载预览图片: a long picture goes to the scalable view, any other one to the ImageView.
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView,
                          final OnImageCompleteCallback callback) {
        // asBitmap is needed so that setResource gets a Bitmap whose width and height decide the
        // long-image case.
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // Loading is hidden before the null check, so a null bitmap still clears the
                // spinner.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                // Without a longImageView every bitmap goes to the ImageView; longImageView is
                // dereferenced below only when isLongImage is true.
                boolean isLongImage = longImageView != null
                        && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                if (longImageView != null) {
                    longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                }
                // Exactly one of the two views ends up visible, so a view reused after an earlier
                // long or short image is switched over.
                imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                if (isLongImage) {
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setImage(ImageSource.cachedBitmap(resource),
                            new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are decoded as bitmaps at 180 by 180 and centre-cropped, so each cover
        // fills its square without distortion.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    /**
     * 加载图片列表
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells ask for 200 by 200 with centre crop, which keeps the decoded images small in
        // a scrolling list.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    /**
     * 加载圆形头像
     */
    public void loadAvatarImage(Context context, String url, ImageView imageView) {
        // circleCrop clips the picture to a circle inside Glide, so the ImageView needs no rounded
        // shape of its own.
        Glide.with(context).load(url).circleCrop().into(imageView);
    }
}
