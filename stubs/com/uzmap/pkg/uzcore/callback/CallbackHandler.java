// Stand-in for the hybrid-app engine (not served by any registry): a script-callback handler type.
package com.uzmap.pkg.uzcore.callback;

public interface CallbackHandler {
}
