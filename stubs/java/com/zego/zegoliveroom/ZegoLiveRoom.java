package com.zego.zegoliveroom;

/**
 * Stand-in for the live audio/video room SDK, which is a whole engine and is not rebuilt here.
 * It holds only what QueueHelper.init uses: the context type and setSDKContext.
 */
public final class ZegoLiveRoom {

    /**
     * The app's context, handed in by the app; the stand-in calls nothing on it.
     */
    public interface SDKContext {
    }

    private static SDKContext sContext;

    /**
     * Keeps the context.
     *
     * @return 0, or 1 when the context is null
     */
    public static int setSDKContext(SDKContext context) {
        if (context == null) {
            return 1;
        }
        sContext = context;
        return 0;
    }
}
