/*
 * Image view that paints its bitmap as a filled circle through a BitmapShader, with an optional
 * shadow image beneath it and an optional stroke circle on top. An image can be set as a bitmap, a
 * drawable or a resource. When the view has no size yet, the work is put off, through
 * pendingUpdate for a bitmap or drawable or by keeping resourceId for a resource, and
 * onSizeChanged() finishes it. loadResource() decodes a bitmap reduced to the view size, and
 * updateShader() builds the centre-crop matrix and redraws.
 */
package com.lorvivel.dashboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.BaseImageView;

import java.io.IOException;
import java.io.InputStream;

public class CircleImageView extends BaseImageView {

	public Bitmap bitmap;
	/**
	 * -1 means no resource is waiting; any other value is loaded on the next size change.
	 */
	public int resourceId;
	public Paint bitmapPaint;
	public Paint strokePaint;
	public boolean strokeEnabled = true;
	/**
	 * Set when a bitmap arrives before the view has a size, so that onSizeChanged() rebuilds the
	 * shader.
	 */
	public boolean pendingUpdate;
	public Bitmap shadowBitmap;
	public Rect shadowSrc;
	public Rect shadowDst;
	public boolean shadowEnabled;
	public Paint shadowPaint;

	public CircleImageView(Context context) {
		super(context);
		resourceId = -1;
		bitmapPaint = new Paint();
		strokePaint = new Paint();
		pendingUpdate = false;
		shadowSrc = new Rect();
		shadowDst = new Rect();
		shadowEnabled = false;
		shadowPaint = new Paint();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resourceId = -1;
		bitmapPaint = new Paint();
		strokePaint = new Paint();
		pendingUpdate = false;
		shadowSrc = new Rect();
		shadowDst = new Rect();
		shadowEnabled = false;
		shadowPaint = new Paint();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resourceId = -1;
		bitmapPaint = new Paint();
		strokePaint = new Paint();
		pendingUpdate = false;
		shadowSrc = new Rect();
		shadowDst = new Rect();
		shadowEnabled = false;
		shadowPaint = new Paint();
	}

	@Override
	public void init() {
		super.init();
		// Decoded only once; onSizeChanged() reads its size, so it must be loaded before the first
		// size change.
		if (shadowBitmap == null) {
			shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lorvivel_sdk_circle_image_shadow);
		}
	}

	public final void loadResource() {
		Context context = getContext();
		int resource = resourceId;
		int towidth = getWidth();
		int toheight = getHeight();
		try {
			InputStream in = context.getResources().openRawResource(resource);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			int outH = o.outHeight;
			int outW = o.outWidth;
			int inSampleSize = 1;
			// Example: an 800x600 image for a 200x200 view gives rounded ratios of 3 for height
			// and 4 for width, and the smaller, 3, becomes the sample size.
			if (outH > toheight || outW > towidth) {
				int halfHeight = Math.round(((float) outH) / toheight);
				int halfWidth = Math.round((float) outW / towidth);
				inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
			}
			// The stream is rewound so it can be decoded again from the start; an IOException here
			// is caught and leaves bitmap null.
			in.reset();
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inSampleSize = inSampleSize;
			Bitmap scaledBitmap = BitmapFactory.decodeStream(in, null, opts2);
			bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			bitmap = null;
		}

		// Cleared so that onSizeChanged() does not load the same resource again.
		resourceId = -1;
		updateShader();
	}

	// Center-crops the bitmap into the padded view area.
	public final void updateShader() {
		if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			int bw = getWidth() - getPaddingLeft() - getPaddingRight();
			int bh = getHeight() - getPaddingTop() - getPaddingBottom();
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			float scale;
			float dx;
			float dy;
			// Compares aspect ratios without division. Example: a 400x200 bitmap in a 100x100 area
			// is the wider one, so scale = 100/200 = 0.5 and dx = (100 - 200) * 0.5 = -50, which
			// trims 50 pixels from each side.
			if (bmpWidth * bh > bw * bmpHeight) {
				scale = (float) bh / (float) bmpHeight;
				dx = (bw - bmpWidth * scale) * 0.5f;
				dy = 0;
			} else {
				scale = (float) bw / (float) bmpWidth;
				dx = 0;
				dy = (bh - bmpHeight * scale) * 0.5f;
			}
			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
			shader.setLocalMatrix(matrix);
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setShader(shader);
		}
		resourceId = -1;
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The centre uses half the width on both axes while the radius is half the height, so the
		// circle is centred only when the view is square.
		int radius = getWidth() / 2;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.TRANSPARENT);
		strokePaint.setAntiAlias(true);

		// The shadow is drawn first so the image circle covers it.
		if (shadowEnabled && bitmap != null && bitmapPaint != null) {
			canvas.drawBitmap(shadowBitmap, shadowSrc, shadowDst, shadowPaint);
		}
		if (bitmap != null && bitmapPaint != null) {
			canvas.drawCircle(radius, radius, getHeight() / 2, bitmapPaint);
		}
		if (strokeEnabled) {
			canvas.drawCircle(radius, radius, getHeight() / 2, strokePaint);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// In the layout editor it returns before touching shadowBitmap or loading anything.
		if (isInEditMode()) {
			return;
		}
		// The whole shadow image is stretched over the whole view.
		shadowDst.left = 0;
		shadowDst.right = w - 1;
		shadowDst.top = 0;
		shadowDst.bottom = h - 1;
		shadowSrc.left = 0;
		shadowSrc.right = shadowBitmap.getWidth() - 1;
		shadowSrc.top = 0;
		shadowSrc.bottom = shadowBitmap.getHeight() - 1;

		// A pending bitmap takes precedence over a stored resource id.
		if (pendingUpdate) {
			pendingUpdate = false;
			updateShader();
		} else if (resourceId != -1) {
			loadResource();
			invalidate();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		resourceId = -1;
		if (bitmap != null) {
			// Without a size the centre-crop cannot be worked out, so it waits for
			// onSizeChanged().
			if (getWidth() == 0 || getHeight() == 0) {
				pendingUpdate = true;
				return;
			}
			updateShader();
		} else {
			// A null bitmap also sets the flag; the later updateShader() then only redraws, and
			// onDraw() skips the image.
			pendingUpdate = true;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Bitmap img = null;
		resourceId = -1;
		if (drawable == null) {
			bitmap = null;
			resourceId = -1;
			invalidate();
			return;
		}
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is used as it is, without a copy.
			img = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Non-bitmap drawables are rasterised at their intrinsic size, or at the view size
			// (at least one pixel) when they have none.
			img = Bitmap.createBitmap(
					drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth()),
					drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight()),
					Bitmap.Config.ARGB_8888
			);
			Canvas canvas = new Canvas(img);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		bitmap = img;
		if (getWidth() == 0 || getHeight() == 0) {
			pendingUpdate = true;
			return;
		}
		updateShader();

		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		resetImage();
		resourceId = resId;
		bitmap = null;
		if (getWidth() == 0 || getHeight() == 0) {
			resourceId = resId;
			// Clearing the flag makes onSizeChanged() take the resource branch instead of
			// rebuilding from the null bitmap.
			pendingUpdate = false;
			return;
		}
		loadResource();
		invalidate();
	}

	public void setStrokeEnabled(boolean enabled) {
		strokeEnabled = enabled;
		invalidate();
	}
}
