package com.lemon.coolchat.view.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lemon.coolchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square cropper for an avatar. The picture can be moved and pinched under a fixed square frame;
 * "OK" saves the framed part as a JPEG and returns RESULT_OK with its path in the String extra
 * {@link #EXTRA_CROP_IMAGE}. Started through {@link #startClipImage}.
 */
public class ClipImageActivity extends Activity {

    public static final String EXTRA_CROP_IMAGE = "crop_image";
    private static final String EXTRA_SOURCE = "source_path";
    /**
     * Longest side allowed when decoding; larger files are subsampled.
     */
    private static final int MAX_SIDE = 1600;
    /**
     * The saved avatar is 640 x 640 px.
     */
    private static final int OUTPUT_SIDE = 640;

    private ClipView clipView;

    public static void startClipImage(Activity activity, String sourcePath, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, sourcePath), requestCode);
    }

    public static void startClipImage(Fragment fragment, String sourcePath, int requestCode) {
        fragment.startActivityForResult(buildIntent(fragment.requireContext(), sourcePath), requestCode);
    }

    private static Intent buildIntent(Context context, String sourcePath) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra(EXTRA_SOURCE, sourcePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        Bitmap bitmap = loadBitmap(getIntent().getStringExtra(EXTRA_SOURCE));
        if (bitmap == null) {
            Toast.makeText(this, R.string.ui_clip_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipView = new ClipView(this, bitmap);
        FrameLayout container = findViewById(R.id.clip_container);
        container.addView(clipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.clip_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.clip_ok).setOnClickListener(v -> saveAndReturn());
    }

    private void saveAndReturn() {
        Bitmap cropped = clipView.crop(OUTPUT_SIDE);
        // A new file per millisecond in the cache dir; the caller reads it by the returned path.
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.ui_clip_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_CROP_IMAGE, out.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Decodes the file scaled down to at most MAX_SIDE and turned upright by its EXIF tag. */
    private static Bitmap loadBitmap(String path) {
        // Null or missing path gives null, and onCreate then cancels with a toast.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds pass: only the size is read, no pixels are decoded.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Power-of-two sample: 4000 x 3000 fails at 2 (2000 > 1600), passes at 4, decoding about
        // 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        // Unreadable EXIF leaves 0 degrees; only the three plain rotations are handled, not
        // mirrored ones.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException ignored) {
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /** Draws the picture through a matrix the user moves and scales, under a square frame. */
    static class ClipView extends View {
        private final Bitmap bitmap;
        private final Matrix matrix = new Matrix();
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frame = new RectF();
        private final Path outside = new Path();
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;
        private boolean placed;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // Semi-transparent black over everything outside the frame.
            shade.setColor(0x99000000);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    // Runs after every pinch step so zooming out cannot uncover the frame.
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame is 80% of the shorter side, centred: on 1080 x 1920 it is 864 px, from x
            // 108 to 972 and y 528 to 1392.
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
            outside.reset();
            // Even-odd leaves the frame as a hole, so only the outside is shaded.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, w, h, Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            // Only the first size places the picture; later resizes rebuild the frame but keep the
            // user's position.
            if (!placed) {
                // The larger ratio makes the picture cover the frame both ways: 1000 x 750 with an
                // 864 frame scales by 1.152 to 1152 x 864.
                float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
                placed = true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The pinch detector sees every event first.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pans only with one finger and no pinch in progress.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    // Updated even when not panning, so the picture does not jump once a pinch
                    // ends.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, tracking continues from the other, so the pan does not
                    // jump.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    break;
            }
            return true;
        }

        /** The picture may not shrink or move so far that the frame shows empty space. */
        private void keepFrameCovered() {
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
            if (shown.width() < frame.width() || shown.height() < frame.height()) {
                // Scales about the frame centre just enough to cover the frame again.
                float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
                matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
                shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(shown);
            }
            float dx = 0;
            float dy = 0;
            // After the grow the picture is at least frame-sized, so at most one shift per axis
            // applies.
            if (shown.left > frame.left) dx = frame.left - shown.left;
            if (shown.right < frame.right) dx = frame.right - shown.right;
            if (shown.top > frame.top) dy = frame.top - shown.top;
            if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.drawPath(outside, shade);
            canvas.drawRect(frame, border);
        }

        /** The framed part of the picture, scaled to side x side pixels. */
        Bitmap crop(int side) {
            Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // White under transparent pixels, since JPEG has no alpha.
            canvas.drawColor(Color.WHITE);
            // A copy, so the on-screen position is untouched.
            Matrix m = new Matrix(matrix);
            m.postTranslate(-frame.left, -frame.top);
            // Maps frame pixels to output pixels, e.g. an 864 px frame to 640 gives about 0.74.
            float scale = side / frame.width();
            m.postScale(scale, scale);
            canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
