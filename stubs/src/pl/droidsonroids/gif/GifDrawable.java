// Stand-in for android-gif-drawable's GifDrawable (the served library decodes in native Android
// code that a JVM cannot load): shows the GIF's first frame and, while running, reports the end of
// each loop to its listeners after the GIF's own frame delays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library's GifDrawable, which draws each frame in turn, this one keeps showing one
 * decoded bitmap. Calling start only arms a main-thread timer. Once per summed frame delay (at
 * least 10 ms), the timer tells the listeners that a loop ended, and it repeats until stop is
 * called.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
  private final long loopDuration;
  private boolean running;
  private int loopNumber;

  private final Runnable loopEnd = new Runnable() {
    @Override public void run() {
      if (!running) return;
      int finished = loopNumber++;
      for (AnimationListener listener : listeners) {
        listener.onAnimationCompleted(finished);
      }
      if (running) handler.postDelayed(this, loopDuration);
    }
  };

  public GifDrawable(Resources res, int id) throws IOException {
    this(res, readAll(res.openRawResource(id)));
  }

  private GifDrawable(Resources res, byte[] gif) throws IOException {
    super(res, BitmapFactory.decodeByteArray(gif, 0, gif.length));
    if (gif.length < 6 || !new String(gif, 0, 3, "US-ASCII").equals("GIF")) {
      throw new IOException("not a GIF");
    }
    loopDuration = totalDelay(gif);
  }

  @Override public void start() {
    if (running) return;
    running = true;
    handler.postDelayed(loopEnd, loopDuration);
  }

  @Override public void stop() {
    running = false;
    handler.removeCallbacks(loopEnd);
  }

  @Override public boolean isRunning() {
    return running;
  }

  public void addAnimationListener(AnimationListener listener) {
    listeners.add(listener);
  }

  /** Sums the delays of the Graphic Control Extensions (hundredths of a second) in milliseconds. */
  static long totalDelay(byte[] gif) {
    long total = 0;
    int p = 13;
    if ((gif[10] & 0x80) != 0) p += 3 << ((gif[10] & 7) + 1);
    while (p < gif.length) {
      int block = gif[p] & 0xff;
      if (block == 0x21) {
        if ((gif[p + 1] & 0xff) == 0xf9) {
          total += ((gif[p + 4] & 0xff) | (gif[p + 5] & 0xff) << 8) * 10L;
        }
        p = skipSubBlocks(gif, p + 2);
      } else if (block == 0x2c) {
        int flags = gif[p + 9] & 0xff;
        p += 10;
        if ((flags & 0x80) != 0) p += 3 << ((flags & 7) + 1);
        p = skipSubBlocks(gif, p + 1);
      } else {
        break;
      }
    }
    return Math.max(total, 10);
  }

  private static int skipSubBlocks(byte[] gif, int p) {
    while (p < gif.length && gif[p] != 0) p += (gif[p] & 0xff) + 1;
    return p + 1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
      return out.toByteArray();
    } finally {
      in.close();
    }
  }
}
