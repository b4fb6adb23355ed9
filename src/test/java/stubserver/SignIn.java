package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For job tests behind login: logs the seed account in on the login screen, so the app's prefs hold its token. */
public final class SignIn {

    public static void seedAccount() throws Exception {
        StubServer.get();
        // Each test has its own storage folders, but FileProvider keeps the first test's roots in a static cache.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.<CheckBox>findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText("13800138000");
        login.<EditText>findViewById(R.id.login_password_edittext).setText("Sign2026");
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the main screen the login opened: the job test starts its own screen
        }
    }
}
