/*
 * Checks, under Robolectric, that DatabaseManager keeps pending S3 uploads. Two added rows are
 * listed. Adding a row with an id already stored replaces that row, as a second manager on the
 * same context sees. Deleting both rows empties the list.
 */
package br.com.normemex.module.storage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.normemex.module.storage.database.model.S3;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Builds an upload whose path and key come from name, so "a.jpg" gives "/files/a.jpg" and
     * "photos/a.jpg". With a null id, the row gets its id on insert.
     */
    private static S3 upload(Long id, String name) {
        return new S3(id, name, "/files/" + name, "token", "secret", "bucket", "photos/" + name);
    }

    @Test
    public void pendingUploadsAreKeptReplacedByIdAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager manager = new DatabaseManager(context);

        S3 first = upload(null, "a.jpg");
        manager.addS3Pendent(first);
        manager.addS3Pendent(upload(null, "b.jpg"));
        assertEquals(2, manager.getS3Pendents().size());

        // the same id overwrites the row instead of adding one
        manager.addS3Pendent(upload(first.getId(), "c.jpg"));
        // A fresh manager reads the rows, which shows they were written to the database and are
        // not held by the first manager.
        List<S3> pending = new DatabaseManager(context).getS3Pendents();
        assertEquals(2, pending.size());
        // Index 0 holds the replaced row, so the list order must keep it ahead of "b.jpg".
        assertEquals("c.jpg", pending.get(0).getFilename());

        manager.deleteS3Pendent(pending.get(0));
        manager.deleteS3Pendent(pending.get(1));
        assertTrue(manager.getS3Pendents().isEmpty());
    }
}
