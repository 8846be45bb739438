/*
 * Stand-in for the GIF view library com.ant.liao.GifView, which no package registry serves. It
 * shows the GIF's first frame instead of animating it, and tells the handler -2 once the GIF's
 * frames would have played through once (the sum of their delays). Destory() stops it.
 */
package com.ant.liao;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {
    private static final int PLAYED_ONCE = -2;
    private static final int DEFAULT_DELAY_MS = 100;
    private Handler mHandler = null;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImage(int resId, Handler handler) {
        mHandler = handler;
        setImageResource(resId);
        handler.sendMessageDelayed(handler.obtainMessage(PLAYED_ONCE, this), playTimeMs(resId));
    }

    public void Destory() {
        if (mHandler != null) {
            mHandler.removeMessages(PLAYED_ONCE, this);
            mHandler = null;
        }
        setImageDrawable(null);
    }

    // Adds up the delays of the graphic control extensions (0x21 0xF9 0x04), in 1/100 s each.
    private long playTimeMs(int resId) {
        long total = 0;
        try (InputStream in = getResources().openRawResource(resId)) {
            byte[] data = new byte[in.available()];
            int len = in.read(data);
            for (int i = 0; i + 5 < len; i++) {
                if ((data[i] & 0xff) == 0x21 && (data[i + 1] & 0xff) == 0xF9 && data[i + 2] == 4) {
                    int delay = (data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8;
                    total += delay > 0 ? delay * 10 : DEFAULT_DELAY_MS;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return total > 0 ? total : DEFAULT_DELAY_MS;
    }
}
