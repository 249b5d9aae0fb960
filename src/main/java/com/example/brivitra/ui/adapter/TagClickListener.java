/*
 * Forwards a click on a list row to the owning adapter's listener, choosing the adapter and
 * item types by an int code. Code 0 treats the adapter as PostAdapter and the item as Post. Any
 * other code treats them as TagAdapter and Tag.
 */
package com.example.brivitra.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.brivitra.data.model.Post;
import com.example.brivitra.data.model.Tag;

public final class TagClickListener implements View.OnClickListener {
    public final int code;
    public final RecyclerView.Adapter adapter;
    public final Parcelable item;

    public TagClickListener(RecyclerView.Adapter adapter, Parcelable item, int code) {
        this.code = code;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The item is cast only inside a branch. A code that does not match the adapter and item
        // types fails there with a ClassCastException.
        switch (this.code) {
            case 0: {
                ((PostAdapter) this.adapter).getListener().invoke((Post) this.item);
                return;
            }
            default: {
                ((TagAdapter) this.adapter).getListener().invoke((Tag) this.item);
                return;
            }
        }
    }
}
