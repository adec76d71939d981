/*
 * Builds the Menu activity under Robolectric with native graphics and a 411x891 dp screen. It then
 * hands the inherited waitFor a check that the icon views in rows 0 and 5 of the grid hold
 * drawables, and scrolls back to row 0. Finally it draws the window's decor view into an ARGB
 * bitmap and saves that as a PNG.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevex.conversationdelete.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): launches Menu, signed in to the stand-in site, and writes target/start.png of
 * the screen. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recyclerView);
        waitFor(() -> ((ImageView) row(grid, 0).findViewById(R.id.icon)).getDrawable() != null
                && ((ImageView) row(grid, 5).findViewById(R.id.icon)).getDrawable() != null);
        grid.scrollToPosition(0);
        idle();
        View screen = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen qualifier on the class
        // decides the image dimensions.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Menu is on screen: target/start.png");
    }
}
