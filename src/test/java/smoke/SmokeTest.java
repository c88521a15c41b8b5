package smoke;
import com.fenlenia.lsplat.lsbtvapp.R;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("LS Cloud", c.getString(R.string.app_name));
        new androidx.recyclerview.widget.RecyclerView(c);
    }
}
