/*
 * Carries out the PostDetailFragment's pending action, chosen by the enum ordinal. It then resets
 * pendingAction to NONE so the same action does not run twice. Ordinal 0 does nothing, ordinal 1
 * shows a short toast, and ordinal 2 saves the article as a PDF after checking storage permission.
 */
package com.example.brivitra.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import kotlin.NoWhenBranchMatchedException;

public final class PendingActionRunnable implements Runnable {
    public final PostDetailFragment fragment;

    public PendingActionRunnable(PostDetailFragment postDetailFragment) {
        this.fragment = postDetailFragment;
    }

    @Override
    public final void run() {
        PostDetailFragment postDetailFragment = this.fragment;
        // Any ordinal above 2 throws, skipping the reset below and leaving pendingAction
        // unchanged.
        switch (postDetailFragment.pendingAction.ordinal()) {
            case 0:
                break;
            case 1:
                Toast.makeText(postDetailFragment.getContext(), "Share action triggered!", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // storage permission is only needed below API 29
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    postDetailFragment.saveAsPdf();
                    break;
                } else {
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // A granted permission lets the PDF be saved at once.
                    if (ContextCompat.checkSelfPermission(postDetailFragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                        postDetailFragment.saveAsPdf();
                        break;
                    } else if (postDetailFragment.shouldShowRequestPermissionRationale(permission)) {
                        Toast.makeText(postDetailFragment.getContext(), "Storage permission is required to save the article as a PDF.", Toast.LENGTH_LONG).show();
                        postDetailFragment.permissionLauncher.launch(permission);
                        break;
                    } else {
                        postDetailFragment.permissionLauncher.launch(permission);
                        break;
                    }
                }
            default:
                throw new NoWhenBranchMatchedException();
        }
        // This is reached only from the three handled ordinals. On the launcher paths the reset
        // happens before any permission result arrives.
        postDetailFragment.pendingAction = PostDetailFragment.PendingAction.NONE;
    }
}
