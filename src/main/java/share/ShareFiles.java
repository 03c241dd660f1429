package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public final class ShareFiles {

    public static final class ShareParams {
        private final Context context;
        private final String subject;
        /**
         * Directory to share when multiple is true, or the single file otherwise.
         */
        private final String directoryPath;
        private final boolean multiple;

        public ShareParams(Context context, String title, String subject, String directoryPath, boolean multiple) {
            this.context = context;
            this.subject = subject;
            this.directoryPath = directoryPath;
            this.multiple = multiple;
        }
    }

    public static void share(ShareParams shareParams){
        try
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareParams.subject);
            if (shareParams.multiple) {
                // From API 24, handing file URIs to other apps fails, so those levels go through
                // FileProvider.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    sendIntent.setType("*/*");
                    ArrayList<Uri> filesArray = new ArrayList<>();
                    File d = new File(shareParams.directoryPath);
                    // listFiles returns null for a path that is not a readable directory, and the
                    // intent is then sent with an empty list; subdirectories are listed and shared
                    // like files.
                    File[] files = d.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            Uri uri = Uri.fromFile(file);
                            filesArray.add(uri);
                        }
                    }
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesArray);
                    shareParams.context.startActivity(sendIntent);
                } else {
                    sendIntent.setType("*/*");
                    ArrayList<Uri> filelist = new ArrayList<>();
                    File d = new File(shareParams.directoryPath);
                    File[] files = d.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // getUriForFile throws for a file outside the provider's configured
                            // paths, which aborts the whole share through the catch below.
                            Uri uri = FileProvider.getUriForFile(shareParams.context, "com.bratania.cube.v5.provider", file.getAbsoluteFile());
                            filelist.add(uri);
                        }
                    }
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filelist);
                    // Read permission lets the receiver open the content URIs, and NEW_TASK allows
                    // starting from a context that is not an activity.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareParams.context.startActivity(sendIntent);
                }
            } else {
                // A single file still goes out as a one-element list, and a plain file URI is used
                // only below API 21.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sendIntent.setType("*/*");
                    ArrayList<Uri> filesArray = new ArrayList<>();
                    File file = new File(shareParams.directoryPath);
                    Uri uri = Uri.fromFile(file.getAbsoluteFile());
                    filesArray.add(uri);
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesArray);
                    shareParams.context.startActivity(sendIntent);
                } else {
                    sendIntent.setType("*/*");
                    ArrayList<Uri> filelist = new ArrayList<>();
                    File file = new File(shareParams.directoryPath);
                    Uri uri = FileProvider.getUriForFile(shareParams.context, "com.bratania.cube.v5.provider", file.getAbsoluteFile());
                    filelist.add(uri);
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filelist);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareParams.context.startActivity(sendIntent);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
