// Stand-in for the hosted file-storage client: a reference to a stored file.
package d.b.d.v;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class i_2 {
    private final String path;

    i_2(String path) {
        this.path = path;
    }

    /** A reference to the child {@code name} of this path. */
    public i_2 f(String name) {
        return new i_2(path.isEmpty() ? name : path + "/" + name);
    }

    /** Uploads: reads the whole stream now and stores its bytes at this path. */
    public a0 n(InputStream in) {
        try {
            byte[] bytes = in.readAllBytes();
            File target = file();
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(target.toPath(), bytes);
            return new a0(this, bytes.length, null);
        } catch (IOException e) {
            return new a0(this, 0, e);
        }
    }

    /** The stored file's download URL (a file: URI), completed later on the main thread. */
    public Task<Uri> h() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        c0.c.execute(new d_2(this, source));
        return source.getTask();
    }

    /** The local file for this reference. */
    File file() {
        String dir = System.getProperty("storage.dir");
        File base = dir != null
                ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "storage-standin");
        return path.isEmpty() ? base : new File(base, path);
    }
}
