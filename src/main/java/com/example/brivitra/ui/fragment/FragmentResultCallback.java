/*
 * Serves QuizSummaryFragment as reward listener, permission result callback and native-ad-loaded
 * listener. An earned reward starts the storage-and-PDF flow, and the permission result decides
 * whether generatePdf runs. A loaded native ad is kept in nativeAd and takes the place of the
 * adPlaceholder item in displayItems, so the list shows it.
 */
package com.example.brivitra.ui.fragment;

import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.internal.ads.zzbsx;
import com.google.android.gms.internal.ads.zzbwq;
import com.google.android.gms.internal.ads.zzbxd;

import java.util.ArrayList;

public final class FragmentResultCallback implements ActivityResultCallback, NativeAd.OnNativeAdLoadedListener, OnUserEarnedRewardListener {

    public final QuizSummaryFragment fragment;

    public FragmentResultCallback(QuizSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(zzbxd rewardItem) {
        String tag = this.fragment.tag;
        // The type starts as null and stays null when the reward has no interface or the remote
        // call fails. The log line then reads "Type: null".
        String str = null;
        zzbwq rewardInterface = rewardItem.a;
        if (rewardInterface != null) {
            try {
                str = rewardInterface.e();
            } catch (RemoteException e) {
                zzo.h("Could not forward getType to RewardItem", e);
            }
        }
        Log.d(tag, "User earned the reward! Type: " + str + ", Amount: " + rewardItem.a());
        // This runs after every earned reward, whether or not the type was read.
        this.fragment.requestStorageAndSavePdf();
    }

    @Override
    public void b(Object obj) {
        // The result object is unboxed as a Boolean. Any other type would fail the cast.
        boolean granted = ((Boolean) obj).booleanValue();
        QuizSummaryFragment quizSummaryFragment = this.fragment;
        if (granted) {
            quizSummaryFragment.generatePdf();
        } else {
            Toast.makeText(quizSummaryFragment.o(), "Permission denied. Cannot save PDF.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void c(zzbsx nativeAd) {
        QuizSummaryFragment quizSummaryFragment = this.fragment;
        // When t() is false, a() is called on the ad, and neither nativeAd nor the list changes.
        if (!quizSummaryFragment.t()) {
            nativeAd.a();
            return;
        }
        // The ad is stored before the lookup, so nativeAd is set even when no placeholder is
        // found.
        quizSummaryFragment.nativeAd = nativeAd;
        // replace the placeholder item with the loaded ad
        ArrayList arrayList = quizSummaryFragment.displayItems;
        // indexOf finds only the first placeholder by equals. For example, [q1, placeholder, q2]
        // gives index 1, which becomes the ad.
        int index = arrayList.indexOf(quizSummaryFragment.adPlaceholder);
        if (index != -1) {
            arrayList.set(index, nativeAd);
            RecyclerView.Adapter adapter = quizSummaryFragment.adapter;
            if (adapter != null) {
                // Only the replaced position is passed to the adapter. A null adapter leaves the
                // list updated without calling f.
                adapter.f(index);
            }
        }
    }
}
