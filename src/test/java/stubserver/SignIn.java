package stubserver;

/** For job tests behind login: logs the seed account in on the login screen, so the app's prefs hold its token. */
public final class SignIn {

    public static void seedAccount() throws Exception {
        StubServer.get();
        freshFileRoots();
        com.nordenor.sign.activity.LogIn.as("13800138000", "Sign2026");
    }

    /** Each test has its own storage folders, but FileProvider keeps the first test's roots in a static cache. */
    public static void freshFileRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
