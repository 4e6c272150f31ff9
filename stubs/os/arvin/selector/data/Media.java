// Stand-in for the image picker library's picked-media item (not served by any registry):
// only the Uri of the picked item.
package os.arvin.selector.data;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
