// Stand-in for the image picker library's helper (not served by any registry): reads the Uris
// that a picker put into its result Intent, the clip data first, else the data Uri.
package os.arvin.selector;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import os.arvin.selector.data.Media;

public class SelectorHelper {

    public static List<Media> getMediaDataFromIntent(Intent data) {
        List<Media> list = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    list.add(new Media(uri));
                }
            }
        } else if (data.getData() != null) {
            list.add(new Media(data.getData()));
        }
        return list;
    }
}
