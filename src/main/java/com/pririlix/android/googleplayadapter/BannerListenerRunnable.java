/*
 * A Runnable that, when run, reports an ad click by calling onAdClicked on the listener reached
 * through the wrapped object's listener field.
 */
package com.pririlix.android.googleplayadapter;

class BannerListenerRunnable implements Runnable
  {
    final PririLixInternalBannerListener listener;
    
    BannerListenerRunnable(PririLixInternalBannerListener listener)
    {
      this.listener = listener;
    }
    
    @Override
    public void run() {
      this.listener.listener.onAdClicked();
    }
  }
