// Stand-in for the hybrid-app engine (not served by any registry): the app's description handed to
// application delegates.
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
