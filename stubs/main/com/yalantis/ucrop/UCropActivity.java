/*
 * REPLACEMENT for uCrop's crop screen (see UCrop.java): it shows the picture, dimmed, with the
 * largest centred area of the asked ratio framed; the toolbar's button crops that area, scales it
 * down to the largest result size, writes it to the output in the asked format and returns.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UCropActivity extends Activity {

    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(extras.getParcelable(UCrop.EXTRA_INPUT))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            picture = null;
        }
        if (picture == null) {
            finish();
            return;
        }
        float ratio = extras.getFloat(UCrop.EXTRA_RATIO_X, 0) > 0
                ? extras.getFloat(UCrop.EXTRA_RATIO_X) / extras.getFloat(UCrop.EXTRA_RATIO_Y) : (float) picture.getWidth() / picture.getHeight();
        int width = Math.min(picture.getWidth(), Math.round(picture.getHeight() * ratio));
        int height = Math.min(picture.getHeight(), Math.round(width / ratio));
        Rect area = new Rect((picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, 0, 0);
        area.right = area.left + width;
        area.bottom = area.top + height;
        Bitmap source = picture;

        Bitmap shown = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shown);
        Paint paint = new Paint();
        paint.setColor(extras.getInt(UCrop.Options.DIMMED, 0xAA000000));
        canvas.drawRect(0, 0, shown.getWidth(), area.top, paint);
        canvas.drawRect(0, area.bottom, shown.getWidth(), shown.getHeight(), paint);
        canvas.drawRect(0, area.top, area.left, area.bottom, paint);
        canvas.drawRect(area.right, area.top, shown.getWidth(), area.bottom, paint);
        paint.setColor(extras.getInt(UCrop.Options.FRAME, Color.WHITE));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(extras.getInt(UCrop.Options.FRAME_WIDTH, 2));
        canvas.drawRect(area, paint);

        Button crop = new Button(this);
        String title = extras.getString(UCrop.Options.TITLE);
        crop.setText(title == null ? "OK" : title);
        crop.setTextColor(extras.getInt(UCrop.Options.WIDGET, Color.WHITE));
        crop.setBackgroundColor(extras.getInt(UCrop.Options.TOOLBAR, Color.BLACK));
        crop.setOnClickListener(v -> crop(source, area, extras));
        ImageView image = new ImageView(this);
        image.setImageBitmap(shown);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(crop);
        screen.addView(image);
        setContentView(screen);
    }

    private void crop(Bitmap source, Rect area, Bundle extras) {
        float scale = Math.min(1f, Math.min((float) extras.getInt(UCrop.Options.MAX_X, area.width()) / area.width(),
                (float) extras.getInt(UCrop.Options.MAX_Y, area.height()) / area.height()));
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(area.width() * scale)),
                Math.max(1, Math.round(area.height() * scale)), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, area, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT);
        String format = extras.getString(UCrop.Options.FORMAT, Bitmap.CompressFormat.JPEG.name());
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            result.compress(Bitmap.CompressFormat.valueOf(format), 90, out);
            setResult(RESULT_OK, getIntent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
