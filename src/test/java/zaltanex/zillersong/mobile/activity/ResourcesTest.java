/*
 * Checks that the intro layout inflates under the app theme and that its tvIntro view shows the
 * app name.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void inflatesTheIntroLayoutUnderTheAppTheme() {
        // Wraps the application in AppTheme so the theme attributes the layout refers to resolve
        // during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_intro, null);

        TextView title = root.findViewById(R.id.tvIntro);
        assertNotNull(title);
        assertEquals(context.getString(R.string.app_name), title.getText().toString());
    }
}
