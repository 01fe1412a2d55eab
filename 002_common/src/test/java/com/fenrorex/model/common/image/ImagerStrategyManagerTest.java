/*
 * Loads a 40 by 40 solid red PNG from a temporary file through ImagerStrategyManager, first with
 * the strategy it starts with and then with PicassoImagerServer. Each result is judged by its
 * top-left pixel. A plain load keeps that pixel red and a rounded load makes it fully transparent.
 * A failed or missing URL shows the holder drawable set on the manager, matched against that
 * drawable's own top-left pixel.
 */
package com.fenrorex.model.common.image;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.TestSupport;
import com.fenrorex.model.common.image.strategy.PicassoImagerServer;
import com.fenrorex.model.common.image.strategyManager.ImagerStrategyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImagerStrategyManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsThroughGlideThenPicassoAndRoundsCorners() throws Exception {
        Application app = TestSupport.init();
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        // Android's Color.RED uses the same ARGB layout that setRGB takes, so every pixel is
        // opaque red.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) red.setRGB(x, y, Color.RED);
        File file = tmp.newFile("red.png");
        ImageIO.write(red, "png", file);
        String url = "file://" + file.getPath();
        ImagerStrategyManager manager = ImagerStrategyManager.newInstance();

        // Glide is the default strategy.
        assertEquals(Color.RED, corner(load(app, v -> manager.loadImagerByUrl(app, url, v))));
        // An 8 dp radius leaves the corner pixel outside the rounded shape, so only its alpha, 0,
        // is checked.
        assertEquals(0, Color.alpha(corner(load(app, v -> manager.loadImagerToRound(app, url, 8, v)))));
        manager.setImageHolder(R.drawable.common_load_frame_3);
        int holder = corner(((BitmapDrawable) app.getDrawable(R.drawable.common_load_frame_3)).getBitmap());
        // With Glide, the image holder also shows when the load fails.
        assertEquals(holder, corner(load(app, v -> manager.loadImagerByUrl(app, url + ".missing", v))));

        manager.setmImagerStrategy(new PicassoImagerServer());
        assertEquals(Color.RED, corner(load(app, v -> manager.loadImagerByUrl(app, url, v))));
        assertEquals(0, Color.alpha(corner(load(app, v -> manager.loadImagerToRound(app, url, 8, v)))));
        // Picasso shows the stored error holder for a failed load, and the url-empty one for no url
        manager.setErrorHolder(R.drawable.common_load_frame_3);
        assertEquals(holder, corner(load(app, v -> manager.loadImagerByUrl(app, url + ".missing", v))));
        manager.setUrlEmptyHolder(R.drawable.common_load_frame_3);
        assertEquals(holder, corner(load(app, v -> manager.loadImagerByUrl(app, null, v))));
    }

    /**
     * Gives the view a 40 by 40 size so loaders have target dimensions, then polls until it shows
     * a BitmapDrawable; a holder that is not one would not end the wait.
     */
    private static Bitmap load(Application app, java.util.function.Consumer<ImageView> loader) throws Exception {
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        loader.accept(view);
        TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int corner(Bitmap bitmap) {
        return bitmap.getPixel(0, 0);
    }
}
