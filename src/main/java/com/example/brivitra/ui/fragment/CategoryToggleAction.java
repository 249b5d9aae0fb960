/*
 * Turns a reload request for a CategoryFragment into a Function0, carrying a boolean flag through
 * to the fragment. Codes 0 and 2 call loadTags with the flag. Code 1 and every other code
 * call loadPosts. Each branch returns Unit.INSTANCE.
 */
package com.example.brivitra.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CategoryToggleAction implements Function0 {
    public final int code;
    public final CategoryFragment fragment;
    public final boolean flag;

    public CategoryToggleAction(CategoryFragment categoryFragment, boolean flag, int code) {
        this.code = code;
        this.fragment = categoryFragment;
        this.flag = flag;
    }

    /**
     * The flag passes through unchanged. For example, code 2 with flag false calls
     * loadTags(false).
     */
    @Override
    public final Object invoke() {
        CategoryFragment categoryFragment = this.fragment;
        switch (this.code) {
            case 0:
                categoryFragment.loadTags(flag);
                return Unit.INSTANCE;
            case 1:
                categoryFragment.loadPosts(flag);
                return Unit.INSTANCE;
            case 2:
                categoryFragment.loadTags(flag);
                return Unit.INSTANCE;
            // Any code outside 0 to 2, including negative ones, reloads posts.
            default:
                categoryFragment.loadPosts(flag);
                return Unit.INSTANCE;
        }
    }
}
