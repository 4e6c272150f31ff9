/*
 * Creates a database under the app's data directory with one row of integer, text and blob, starts
 * the SDK, opens the file-browser panel and prints every file its list holds, then opens the
 * "sqlite_tables" panel on an entry for that database and prints its text. Both helpers walk the
 * view tree depth-first from the panel: find returns the first view of a type, print every
 * TextView.
 */
package example;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.mipm.sdk.LogCat;
import com.galnovex.mipm.sdk.filebrowser.FileBrowser;
import com.galnovex.mipm.sdk.filebrowser.FileEntry;
import com.galnovex.mipm.sdk.ui.BasePanel;
import com.galnovex.mipm.sdk.ui.PanelNavigator;

import java.io.File;

/**
 * The diagnostics SDK's panels as a host app opens them: start the SDK, open the file browser over
 * the host Activity and print what it lists, then open a database file in the SQLite panel and
 * print what it shows.
 */
public final class PanelsExample {

    public static void run(Activity host) {
        LogCat.init(host);
        File db = new File(host.getApplicationInfo().dataDir, "databases/example.db");
        // openOrCreateDatabase with a File needs the databases directory to exist.
        db.getParentFile().mkdirs();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE IF NOT EXISTS notes (id INTEGER, text TEXT, data BLOB)");
        // The table is only created once, but this insert runs every time, so a database file that
        // survives between runs gains one more row per run.
        d.execSQL("INSERT INTO notes VALUES (1, 'hello', x'0102')");
        d.close();

        BasePanel browser = PanelNavigator.open(host, PanelNavigator.FILE_BROWSER, null);
        System.out.println("file_browser:");
        // Returns null if the panel holds no ListView, and the next line then throws.
        ListView list = find(browser, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((FileEntry) list.getAdapter().getItem(i)).getFile());
        }
        BasePanel tables = PanelNavigator.open(host, "sqlite_tables", FileBrowser.createEntry(db));
        System.out.println("sqlite_tables:");
        print(tables, "  ");
    }

    /**
     * Pre-order search that counts the root itself; among children the first match in child order
     * wins.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View v, String indent) {
        if (v instanceof TextView) {
            // Each newline is followed by the indent, so "a\nb" with "  " prints "  a" and "  b".
            // Children get the same indent, so depth is not shown.
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", "\n" + indent));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
