/*
 * Saves text into public external storage and shares files through the system chooser.
 * saveTextFile goes through createPublicDirectory, which first checks storage permission and then
 * builds a path named after the folder under the public directory of the given type. That path is
 * passed to writeTextToFile, and any failed step makes saveTextFile return null. shareFile works
 * separately: it turns an existing file into a FileProvider content URI and starts an ACTION_SEND
 * chooser.
 */
package tw.evvedor.ViewModel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import tw.lanmeto.log.Debug;

public class FileViewModel extends ViewModel {
    /**
     * Both WRITE and READ external storage must be granted; if either is missing, the method logs
     * and returns false.
     */
    public boolean hasStoragePermission(Context context)
    {
        Debug.logSimple("");

        int storagePermissionWrite = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storagePermissionRead = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if ((storagePermissionWrite != PackageManager.PERMISSION_GRANTED)
            || (storagePermissionRead != PackageManager.PERMISSION_GRANTED)) {
            Debug.logMessage("Not granted the permission of storage access.");
            return false;
        }

        return true;
    }

    /**
     * Returns null when permission is missing or no public directory exists. Otherwise it returns
     * file_dir/album_name whichever branch runs; the mkdir outcomes only decide which return
     * statement produces it.
     */
    public final File createPublicDirectory(Context context, String album_name, String storage_type)
    {
        if (!hasStoragePermission(context))
            return null;

        // Get the public directory of the given type.
        File file_dir = Environment.getExternalStoragePublicDirectory(storage_type);

        if (file_dir == null)
        {
            Debug.logInvalidPrecondition("");
            return null;
        }

        File folder_file;

        // mkdir returns false when the directory already exists, so an existing public directory
        // skips to the plain path below without creating the album folder.
        if (file_dir.mkdir())
        {
            folder_file = new File(file_dir, album_name);

            if (folder_file.mkdir())
                return folder_file;
        }

        folder_file = new File(file_dir, album_name);

        return folder_file;
    }

    /**
     * The text is written to the very path that createPublicDirectory returns, named folder_name
     * under the public directory of storage_type.
     */
    public File saveTextFile(Context context, String folder_name, String storage_type, String content_text)
    {
        Debug.logSimple("");

        // Returns null without writing anything when no directory path could be obtained, and
        // null when the text could not be written.
        File target_file = createPublicDirectory(context, folder_name, storage_type);

        if (target_file == null)
            return null;

        if (!writeTextToFile(target_file, content_text))
            return null;

        return target_file;
    }

    public void shareFile(Context context, File target_file, String intent_type, String action_title, String action_message)
    {
        Debug.logSimple("");

        // Sharing requires an existing file; otherwise the method logs the absolute path and
        // returns without starting anything.
        if (!target_file.exists())
        {
            Debug.logError("The file is not exists, file AbsolutePath = " + target_file.getAbsolutePath());
            return;
        }

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        // From API 24, files must go out as content URIs, so the receiving app needs this read
        // grant to open the stream.
        if (Build.VERSION.SDK_INT >= 24) {
            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The authority must match a provider declared as the package name plus ".provider".
        // FileProvider throws IllegalArgumentException for files outside its configured paths.
        Uri fileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                target_file);

        share_intent.setType(intent_type);

        share_intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // Null title or message leaves that extra out of the intent entirely.
        if (action_title != null)
            share_intent.putExtra(Intent.EXTRA_SUBJECT, action_title);

        if (action_message != null)
            share_intent.putExtra(Intent.EXTRA_TEXT, action_message);

        // The file name becomes the chooser's title.
        context.startActivity(Intent.createChooser(share_intent, target_file.getName()));
    }

    /**
     * Any existing content in the target is replaced. An IOException is printed and false is
     * returned.
     */
    public final boolean writeTextToFile(File target, String content)
    {
        try {
            Writer arrayFileWriter = new FileWriter(target);
            arrayFileWriter.append(content);
            arrayFileWriter.flush();
            arrayFileWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
