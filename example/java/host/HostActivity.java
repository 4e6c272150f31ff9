/*
 * An Activity that creates application delegates when its base context is attached, shows a
 * UZWebView in onCreate and forwards lifecycle calls, activity results, permission results and new
 * intents to the delegates, EasyPermission and the web view. Delegates exist before onCreate, so
 * they see every lifecycle call: on create and resume they run after super, on pause and destroy
 * before it.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.deepe.sdk.EasyPermission;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/** The engine's part in the example: an Activity holding the web view the modules are built on. */
public class HostActivity extends Activity {

    /** The application delegates this host is configured with (those on the class path are created). */
    static final String[] DELEGATES = {"com.dorrobex.mtlnfc.NFCDelegate", "com.dorrobex.mtlvpn.VPNDelegate"};

    /**
     * Filled in DELEGATES order; each lifecycle hook walks them in that order.
     */
    final List<ApplicationDelegate> delegates = new ArrayList<>();
    /**
     * One AppInfo instance passed to every delegate in every callback.
     */
    private final AppInfo appInfo = new AppInfo();
    /**
     * Public so Host can build modules and contexts on it; null until onCreate.
     */
    public UZWebView webView;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (String name : DELEGATES) {
            try {
                // A missing class is skipped with a message, so the host runs with whichever
                // delegates are on the class path; any other reflection failure aborts the start.
                delegates.add((ApplicationDelegate) Class.forName(name).getConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                System.out.println("delegate not on the class path: " + name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ApplicationDelegate d : delegates) {
            // Delegates receive the application context, not the activity's.
            d.attachBaseContext(base.getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new UZWebView(this);
        setContentView(webView);
        for (ApplicationDelegate d : delegates) {
            d.onActivityCreate(this, appInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ApplicationDelegate d : delegates) {
            d.onActivityResume(this, appInfo);
        }
    }

    @Override
    protected void onPause() {
        for (ApplicationDelegate d : delegates) {
            d.onActivityPause(this, appInfo);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is cleaned before the delegates hear that the activity is finishing.
        webView.clean();
        for (ApplicationDelegate d : delegates) {
            d.onActivityFinish(this, appInfo);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyPermission looks first; only results it does not claim reach the web view.
        if (!EasyPermission.onActivityResult(requestCode, resultCode, data)) {
            webView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        webView.dispatchNewIntent(intent);
    }
}
