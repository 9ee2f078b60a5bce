// Stand-in for the hosted file-storage client: looks up a stored file's download URL.
package d.b.d.v;

import android.net.Uri;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.File;
import java.io.FileNotFoundException;

public class d_2 implements Runnable {
    private final i_2 reference;
    private final TaskCompletionSource<Uri> source;

    public d_2(i_2 reference, TaskCompletionSource<Uri> source) {
        this.reference = reference;
        this.source = source;
    }

    @Override
    public void run() {
        File file = reference.file();
        // Unlike the hosted client's https URL or StorageException, this gives a file: URI or
        // FileNotFoundException.
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("No stored file: " + file));
        }
    }
}
