/*
 * Uploads a local database file to the Drive app data folder and hands back a Task holding the new
 * file's Drive id. The work runs on a private single-thread executor, so calls queue on that one
 * thread, run one after another and stay off the caller's thread.
 */
package cz.calvilin.uninotesapp.activities.drive;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Služba pro práci s Google Drive přes REST klienta
public class DriveRestService {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveRestService(Drive driveService) {
        this.driveService = driveService;
    }

    // Nahraje soubor databáze daného jména do složky aplikace (appDataFolder) na Google Drive
    public Task<String> saveFile(String fileName, Context context) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setName(fileName)
                    .setParents(Collections.singletonList("appDataFolder"));
            FileContent content = new FileContent("application/octet-stream",
                    context.getDatabasePath(fileName));
            // Asking only for the "id" field limits the response to the value this task returns.
            return driveService.files().create(metadata, content).setFields("id").execute().getId();
        });
    }
}
