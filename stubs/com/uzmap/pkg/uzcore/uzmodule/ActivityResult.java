// Stand-in for the hybrid-app engine (not served by any registry): receives the result of an
// activity that a module started for result.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

public interface ActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
