/*
 * Polls two views' on-screen positions every 100 ms on a background thread started by the
 * constructor, and tells the listener only when the float view crosses above the standard view or
 * back down. stop() ends the loop after its current pass, and the listener methods run on that
 * polling thread.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import android.view.View;

import com.galnovik.wireless.emptycave.util.Lg;
import com.galnovik.wireless.emptycave.util.onPositionTopListener;

/***
 * 简介：检测view是否在父控件顶部，如果是就在顶部吸附工具条

 */
public class CheckTop {
    /**
     * Written by stop() and read by the polling thread, hence volatile; it is never reset, so a
     * stopped instance cannot restart.
     */
    private volatile boolean over = false;
    private boolean show = false;
    public CheckTop(final View floatView, final View standardView, final onPositionTopListener onPositionTopListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!over){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int[] floatLacation = new int[2];
                    floatView.getLocationOnScreen(floatLacation);
                    int[] standardLocation = new int[2];
                    standardView.getLocationOnScreen(standardLocation);
                    int distance = floatLacation[1]-standardLocation[1];
                    Lg.d("wcw", "" + distance);
                    // E.g. float at y=80 and standard at y=120 gives -40, which counts as at top;
                    // equal positions count as not at top.
                    if(distance<0){
                        if(!show){
                            onPositionTopListener.onSelfIsTop();
                            show = true;
                        }
                    }else{
                        if(show){
                            onPositionTopListener.onSelfNotTop();
                            show = false;
                        }
                    }
                }
            }
        }).start();
    }

    public void stop(){
        over = true;
    }

}
