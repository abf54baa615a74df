/*
 * Keeps one static slot per ad network type and forwards activity start, stop and destroy to every
 * filled slot in one fixed order. loadNextFallbackNetwork steps a shared index forward and
 * searches from it for a network to show. A network it finds gets this manager as its
 * fallbackListener, is marked to start visible, and has its stub inflated inside the given view.
 * resetFallbackIndex sets the index back to 0, so the next search begins at 1. The slots and the
 * index are static, so all instances share them.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager
	implements AdFallbackListener
{

	/**
	 * Slots left null are skipped, so a network that was never created gets no destroy call; the
	 * order matches onActivityStart and onActivityStop.
	 */
	static void onActivityDestroy(Activity activity)
	{
		if (primaryNetwork != null)
		{
			primaryNetwork.onDestroy(activity);
		}
		if (inlineNetwork != null)
		{
			inlineNetwork.onDestroy(activity);
		}
		if (popupNetwork != null)
		{
			popupNetwork.onDestroy(activity);
		}
		if (interstitialNetwork != null)
		{
			interstitialNetwork.onDestroy(activity);
		}
		if (leadBoltNetwork != null)
		{
			leadBoltNetwork.onDestroy(activity);
		}
		if (bannerNetwork != null)
		{
			bannerNetwork.onDestroy(activity);
		}
		if (appWallNetwork != null)
		{
			appWallNetwork.onDestroy(activity);
		}
		if (pushNetwork != null)
		{
			pushNetwork.onDestroy(activity);
		}
		if (nullNetwork != null)
		{
			nullNetwork.onDestroy(activity);
		}
		if (videoNetwork != null)
		{
			videoNetwork.onDestroy(activity);
		}
		if (nativeNetwork != null)
		{
			nativeNetwork.onDestroy(activity);
		}
	}

	/**
	 * Uses the same slot order and null checks as onActivityStop and onActivityDestroy.
	 */
	static void onActivityStart(Activity activity)
	{
		if (primaryNetwork != null)
		{
			primaryNetwork.onStart(activity);
		}
		if (inlineNetwork != null)
		{
			inlineNetwork.onStart(activity);
		}
		if (popupNetwork != null)
		{
			popupNetwork.onStart(activity);
		}
		if (interstitialNetwork != null)
		{
			interstitialNetwork.onStart(activity);
		}
		if (leadBoltNetwork != null)
		{
			leadBoltNetwork.onStart(activity);
		}
		if (bannerNetwork != null)
		{
			bannerNetwork.onStart(activity);
		}
		if (appWallNetwork != null)
		{
			appWallNetwork.onStart(activity);
		}
		if (pushNetwork != null)
		{
			pushNetwork.onStart(activity);
		}
		if (nullNetwork != null)
		{
			nullNetwork.onStart(activity);
		}
		if (videoNetwork != null)
		{
			videoNetwork.onStart(activity);
		}
		if (nativeNetwork != null)
		{
			nativeNetwork.onStart(activity);
		}
	}

	/**
	 * Forwards the stop to each non-null slot, in the same order as the start and destroy
	 * forwarding.
	 */
	static void onActivityStop(Activity activity)
	{
		if (primaryNetwork != null)
		{
			primaryNetwork.onStop(activity);
		}
		if (inlineNetwork != null)
		{
			inlineNetwork.onStop(activity);
		}
		if (popupNetwork != null)
		{
			popupNetwork.onStop(activity);
		}
		if (interstitialNetwork != null)
		{
			interstitialNetwork.onStop(activity);
		}
		if (leadBoltNetwork != null)
		{
			leadBoltNetwork.onStop(activity);
		}
		if (bannerNetwork != null)
		{
			bannerNetwork.onStop(activity);
		}
		if (appWallNetwork != null)
		{
			appWallNetwork.onStop(activity);
		}
		if (pushNetwork != null)
		{
			pushNetwork.onStop(activity);
		}
		if (nullNetwork != null)
		{
			nullNetwork.onStop(activity);
		}
		if (videoNetwork != null)
		{
			videoNetwork.onStop(activity);
		}
		if (nativeNetwork != null)
		{
			nativeNetwork.onStop(activity);
		}
	}

	static void onInit()
	{
	}

	static void prepareNetworks()
	{
		if (primaryNetwork != null)
		{
			PrimaryAdNetwork network = primaryNetwork;
		}
		if (inlineNetwork != null)
		{
			NoOpInlineAd network = inlineNetwork;
		}
		if (popupNetwork != null)
		{
			NoOpPopupAd network = popupNetwork;
		}
		if (interstitialNetwork != null)
		{
			InterstitialAdNetwork network = interstitialNetwork;
		}
		if (leadBoltNetwork != null)
		{
			LeadBoltAdNetwork network = leadBoltNetwork;
		}
		if (bannerNetwork != null)
		{
			BannerAdNetwork network = bannerNetwork;
		}
		if (appWallNetwork != null)
		{
			AppWallAdNetwork network = appWallNetwork;
		}
		if (pushNetwork != null)
		{
			PushAdNetwork network = pushNetwork;
		}
		if (nullNetwork != null)
		{
			NullAdNetwork network = nullNetwork;
		}
		if (videoNetwork != null)
		{
			VideoAdNetwork network = videoNetwork;
		}
		if (nativeNetwork != null)
		{
			NativeAdNetwork network = nativeNetwork;
		}
	}

	/**
	 * A null view returns before the index moves. Otherwise each call advances the index before
	 * searching, so after a reset successive calls search from 1, then 2, then 3.
	 */
	public final void loadNextFallbackNetwork(View view)
	{
		if (view == null)
		{
			return;
		}
		int i = mCurrentFallbackIndex + 1;
		mCurrentFallbackIndex = i;
		FallbackAdNetwork network;
		// Only the LeadBolt debug slot can be picked; otherwise no fallback network is found.
		while (true)
		{
			// After a reset the search starts at 1 and counts up to 8, past maxFallbackIndex 7, so
			// network ends null.
			if (i > maxFallbackIndex)
			{
				network = null;
				break;
			}
			if (!debugMode || i != -1)
			{
				i++;
				continue;
			}
			// The network is created on its first pick and kept in its static slot, so the
			// lifecycle forwarding above reaches it afterwards.
			if (leadBoltNetwork == null)
			{
				leadBoltNetwork = new LeadBoltAdNetwork();
			}
			network = leadBoltNetwork;
			break;
		}
		if (network != null)
		{
			// These are set before inflation, so both are in place when onViewInflated runs.
			network.fallbackListener = this;
			network.startVisible = true;
		}
		if (network != null)
		{
			// If ViewHelper returns null, onViewInflated is not called, and the network keeps the
			// listener and flag set above.
			View inflated = ViewHelper.inflateStub(view, network.getStubId());
			if (inflated != null)
			{
				network.onViewInflated(inflated);
			}
		}
	}

	/**
	 * Because the index is static, a reset through any instance restarts the search for all of
	 * them.
	 */
	public final void resetFallbackIndex()
	{
		mCurrentFallbackIndex = 0;
	}

	/**
	 * Being false, it keeps the search loop from selecting any network and makes the static block
	 * produce 0.
	 */
	private static final boolean debugMode = false;
	private static final boolean loggingEnabled = false;
	/**
	 * Assigned once in the static block; it is 7 whether debugMode gives 0 or 1.
	 */
	private static final int maxFallbackIndex;
	private static NoOpInlineAd inlineNetwork;
	private static NoOpPopupAd popupNetwork;
	private static InterstitialAdNetwork interstitialNetwork;
	private static BannerAdNetwork bannerNetwork;
	private static AppWallAdNetwork appWallNetwork;
	private static PushAdNetwork pushNetwork;
	private static VideoAdNetwork videoNetwork;
	private static int firstNetworkIndex = -1;
	private static int secondNetworkIndex = -1;
	private static int thirdNetworkIndex = -1;
	private static int fourthNetworkIndex = -1;
	private static int fifthNetworkIndex = 0;
	private static int sixthNetworkIndex = -1;
	private static int seventhNetworkIndex = -1;
	private static int eighthNetworkIndex = -1;
	private static int ninthNetworkIndex = -1;
	private static int tenthNetworkIndex = -1;
	private static int eleventhNetworkIndex = -1;
	private static int twelfthNetworkIndex = -1;
	private static int thirteenthNetworkIndex = -1;
	private static int fourteenthNetworkIndex = -1;
	private static int fifteenthNetworkIndex = -1;
	private static int sixteenthNetworkIndex = -1;
	private static int seventeenthNetworkIndex = -1;
	private static int eighteenthNetworkIndex = -1;
	private static int nineteenthNetworkIndex = -1;
	private static int twentiethNetworkIndex = -1;
	private static int twentyFirstNetworkIndex = -1;
	private static int twentySecondNetworkIndex = -1;
	private static boolean debugOverride = false;
	private static LeadBoltAdNetwork leadBoltNetwork;
	private static NullAdNetwork nullNetwork;
	private static PrimaryAdNetwork primaryNetwork;
	private static NativeAdNetwork nativeNetwork;
	/**
	 * Starts at 0, grows by one on each loadNextFallbackNetwork call with a non-null view, and
	 * returns to 0 only through resetFallbackIndex.
	 */
	private static int mCurrentFallbackIndex;

	static 
	{
		int i;
		if (debugMode)
		{
			i = 1;
		} else
		{
			i = 0;
		}
		// With debugMode false, i is 0 and Math.max(0, 7) gives 7.
		maxFallbackIndex = Math.max(i, 7);
	}
}
