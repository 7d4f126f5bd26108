// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads http(s) and file URIs through
// Picasso with the hierarchy's placeholder, shows res:///<id> as that resource, and can keep an
// aspect ratio (height = width / ratio).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SimpleDraweeView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private GenericDraweeHierarchy hierarchy;
    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        super(context);
        init(null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        hierarchy = new GenericDraweeHierarchy();
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setAspectRatio(float ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        int placeholder = hierarchy != null ? hierarchy.getPlaceholderImage() : 0;
        String scheme = uri != null ? uri.getScheme() : null;
        if (uri == null || uri.toString().length() == 0 || scheme == null) {
            Picasso.with(getContext()).cancelRequest(this);
            showPlaceholder(placeholder);
        } else if ("res".equals(scheme)) {
            Picasso.with(getContext()).cancelRequest(this);
            try {
                setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            } catch (RuntimeException e) {
                showPlaceholder(placeholder);
            }
        } else {
            RequestCreator request = Picasso.with(getContext()).load(uri);
            if (placeholder != 0) {
                request.placeholder(placeholder);
            }
            request.into(this);
        }
    }

    private void showPlaceholder(int placeholder) {
        if (placeholder != 0) {
            setImageResource(placeholder);
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is always width / ratio here (300 px wide at ratio 1.5 gives 200 px), whatever
        // the layout params say, unlike Fresco, which derives the height only when it is
        // wrap_content or 0 and otherwise may derive the width from the height.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}
