package lblprobe;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

// Temporary probe of the lbl helper (removed after the run): loads the placeholder drawables and inflates the changed layouts.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LblProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        StringBuilder out = new StringBuilder();
        for (File f : new File("/work/main/src/main/res/drawable").listFiles()) {
            String n = f.getName().replace(".xml", "");
            if (!n.startsWith("ic_placeholder") && !n.equals("ic_device_type")) continue;
            int id = res.getIdentifier(n, "drawable", app.getPackageName());
            try {
                Drawable d = res.getDrawable(id, null);
                StringBuilder lv = new StringBuilder();
                for (int l = 0; l <= 8; l++) {
                    d.setLevel(l);
                    d.setState(new int[]{android.R.attr.state_enabled});
                    Drawable c = d.getCurrent();
                    lv.append(c == null ? "-" : (c.getCurrent() instanceof android.graphics.drawable.GradientDrawable
                            ? Integer.toHexString(((android.graphics.drawable.GradientDrawable) c.getCurrent()).getColor().getDefaultColor()) : c.getCurrent().getClass().getSimpleName())).append(' ');
                }
                d.setLevel(1);
                d.setState(new int[]{});
                Drawable c = d.getCurrent() == null ? null : d.getCurrent().getCurrent();
                out.append("OK ").append(n).append(' ').append(d.getClass().getSimpleName()).append(' ').append(d.getIntrinsicWidth())
                        .append(" levels ").append(lv).append(" disabled@1 ")
                        .append(c instanceof android.graphics.drawable.GradientDrawable ? Integer.toHexString(((android.graphics.drawable.GradientDrawable) c).getColor().getDefaultColor()) : String.valueOf(c)).append('\n');
            } catch (Throwable t) { out.append("FAIL ").append(n).append(' ').append(t).append('\n'); }
        }
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        for (String n : Files.readAllLines(new File("/work/lbl-check/changed.txt").toPath())) {
            int id = res.getIdentifier(n, "layout", app.getPackageName());
            try {
                LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), false);
                out.append("OK layout ").append(n).append('\n');
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                out.append("FAIL layout ").append(n).append(' ').append(t.getClass().getSimpleName()).append(": ").append(String.valueOf(c)).append('\n');
            }
        }
        Files.write(new File("/work/lbl-check/probe.txt").toPath(), out.toString().getBytes());
    }
}
