/*
 * Maps a button click on the post detail screen to a PendingAction and hands it to
 * PostDetailFragment.requestAction. Code 0 asks for SHARE. Any other code asks for DOWNLOAD.
 */
package com.example.brivitra.ui.fragment;

import android.view.View;

public final class PostDetailActionListener implements View.OnClickListener {
    public final int code;
    public final PostDetailFragment fragment;

    public PostDetailActionListener(PostDetailFragment postDetailFragment, int code) {
        this.code = code;
        this.fragment = postDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        PostDetailFragment postDetailFragment = this.fragment;
        switch (this.code) {
            case 0:
                // The click only records a request. Running the action is left to requestAction.
                postDetailFragment.requestAction(PostDetailFragment.PendingAction.SHARE);
                return;
            default:
                // Every nonzero code, not only 1, requests DOWNLOAD.
                postDetailFragment.requestAction(PostDetailFragment.PendingAction.DOWNLOAD);
                return;
        }
    }
}
