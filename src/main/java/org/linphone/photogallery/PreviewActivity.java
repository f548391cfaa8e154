/*
 * Shows one photo full screen, taken from the absolute path in the PARAM_FILE_PATH extra, and
 * offers back, share and delete. Sharing hands the file to other apps through a FileProvider
 * content URI with temporary read access. Deleting asks for confirmation, removes the file, then
 * polls until the file is gone before closing. The static displayDialog builds a full-screen
 * confirmation dialog for any context.
 */
package org.linphone.photogallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.linphone.R;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = PreviewActivity.class.getSimpleName();
    /**
     * Intent extra key that callers use to pass the photo's absolute path.
     */
    public static final String PARAM_FILE_PATH = "param_file_path";

    private PhotoEntity photoEntity;

    private TextView textView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);
        // The path extra is required: if it is missing, the File constructor gets null and throws
        // NullPointerException.
        photoEntity = new PhotoEntity(new File(getIntent().getStringExtra(PARAM_FILE_PATH)));

        textView = findViewById(R.id.txt_datetime);
        imageView = findViewById(R.id.image);

        textView.setText(photoEntity.getFileName());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);

        // Shows a progress drawable until the image loads, then draws it with corner radius 20 and
        // margin 0.
        Glide
                .with(this)
                .load(photoEntity.getFile())
                .placeholder(R.drawable.chat_message_inprogress)
                .dontAnimate()
                .bitmapTransform(new RoundedCornersTransformation(this, 20, 0))
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                Dialog dialog = displayDialog(getString(R.string.delete_text));
                Button delete = dialog.findViewById(R.id.delete_button);
                Button cancel = dialog.findViewById(R.id.cancel);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoEntity.getFile().delete();
                        // Closing is left to the poll, which finishes the activity once the file
                        // no longer exists.
                        removingFileListener(photoEntity.getFile());
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_share:
                // The authority must match a FileProvider declared for the app, and the file must
                // sit in a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uriFile = FileProvider.getUriForFile(
                        PreviewActivity.this,
                        "com.basip.fileprovider",
                        photoEntity.getFile());

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
                shareIntent.setType("image/*");
                // Lets the receiving app read the content URI without holding a storage permission
                // of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.preview_action_share_image)));
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    // Polls until the file is gone, then closes the preview; polling ends when the preview closes
    private void removingFileListener (final File file) {
        Log.i(TAG, "removingFileListener");
        // After a successful delete this is already true on the first call, so the activity closes
        // without waiting.
        if (!file.exists()) {
            Log.i(TAG, "file removed");
            this.finish ();
        } else if (!isFinishing()) {
            // Reschedules itself on the current thread's looper, here the main thread, with no
            // retry limit while the preview is open.
            Handler handler = new Handler ();
            handler.postDelayed (new Runnable () {
                public void run () {
                    removingFileListener (file);
                }
            }, 500);
        }
    }

    /**
     * Instance shortcut that uses this activity as the dialog's context.
     */
    public Dialog displayDialog (String text) {
        return displayDialog (this, text);
    }

    /**
     * Returns the dialog without showing it: callers wire the delete_button and cancel buttons
     * from R.layout.dialog, then call show. The window fills the screen, and its background is
     * colorC at alpha 200 of 255, so the screen behind stays faintly visible.
     */
    public static Dialog displayDialog (Context context, String text) {
        final Dialog dialog = new Dialog (context);
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        ColorDrawable color = new ColorDrawable (ContextCompat.getColor (context, R.color.colorC));
        color.setAlpha (200);
        dialog.setContentView (R.layout.dialog);
        dialog.getWindow ().setLayout (WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow ().setBackgroundDrawable (color);

        TextView customText = dialog.findViewById (R.id.customText);
        customText.setText (text);
        return dialog;
    }
}
