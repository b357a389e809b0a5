/*
 * Builds drawables from integer ids and caches them in a singleton created on first use. A lookup
 * first tries a map of weak references to constant states. On a miss, the id's thousands group
 * chooses a builder that passes values from the tables of b to g.a. Otherwise the image is read
 * out of assets/data.bin, scaled if asked, and wrapped. Every non-null result's constant state is
 * cached, and a() tears down both the cache and the singleton.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.unionpay.mobile.android.utils.g;
import com.unionpay.mobile.android.utils.j;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

@Instrumented
public final class c
{
  /**
   * Keeps the context passed when the instance is first created; contexts passed to later calls
   * are ignored.
   */
  private static c c = null;
  private Context b_3 = null;
  /**
   * Weak values let the garbage collector drop states that nothing else uses, so a hit has to cope
   * with a cleared reference.
   */
  private HashMap<Integer, WeakReference<Drawable.ConstantState>> a = new HashMap();

  private c(Context context)
  {
    this.b_3 = context;
  }

  /**
   * Creates the instance on the first call, or after a() has reset it.
   */
  public static c a(Context context)
  {
    if (c == null)
      c = new c(context);
    return c;
  }

  public final Drawable a(int id)
  {
    // -1 for both sizes keeps the image at its decoded size.
    return a(id, -1, -1);
  }

  public final Drawable a(int id, int width, int height)
  {
    Drawable drawable;
    if (id < 0)
    {
      drawable = null;
    }
    else
    {
      WeakReference<Drawable.ConstantState> reference = this.a.get(Integer.valueOf(id));
      if (reference != null)
      {
        Drawable.ConstantState state = reference.get();
        // Each hit gets a new Drawable that shares the cached state, so callers can set bounds
        // independently.
        if (state != null)
          return state.newDrawable();
        // Drops the cleared entry before the drawable is rebuilt.
        this.a.remove(Integer.valueOf(id));
      }
      // The thousands of the id choose how the drawable is built, the rest indexes the tables of b
      int group = id / 1000 * 1000;
      int index = id - group;
      switch (group)
      {
      case 2000:
        {
          int[] parts = b.a_4[index];
          // The four part ids are resolved recursively with the same size, so each can hit the
          // cache or come from any group.
          drawable = g.a(a(parts[0], width, height), a(parts[1], width, height), a(parts[2], width, height), a(parts[3], width, height));
          break;
        }
      case 3000:
        {
          int kind = b.e[index];
          int[] intValues = b.d[index];
          float[] floatValues = b.b[index];
          float[] extraValues = b.c[index];
          drawable = g.a(kind, intValues, floatValues, extraValues[0], extraValues[1], extraValues[2], extraValues[3]);
          break;
        }
      case 4000:
        drawable = g.a(b.f[index], b.g[index], b.h[index]);
        break;
      default:
        drawable = null;
        break;
      }
      if (drawable == null)
      {
        // data.bin starts with 8-byte entries (absolute offset, length) for the images stored after them
        InputStream input = a.class.getClassLoader().getResourceAsStream("assets/data.bin");
        DataInputStream stream = new DataInputStream(input);
        try
        {
          // For id 1005, entry is 5, so 40 bytes are skipped; reading the two ints moves the
          // position to 48, and an offset of 500 then needs a gap of 452 bytes.
          int entry = id - 1000;
          int toSkip = entry * 8;
          while (true)
          {
            // skip can skip fewer bytes than requested, so the loop repeats with the remainder
            // until the target is reached.
            long skipped = stream.skip(toSkip);
            if (skipped >= toSkip)
              break;
            toSkip = (int)(toSkip - skipped);
          }
          int offset = stream.readInt();
          int length = stream.readInt();
          // The bytes already consumed are the entries before this one plus this 8-byte entry.
          int gap = offset - (entry * 8 + 8);
          while (true)
          {
            long skipped = stream.skip(gap);
            if (skipped >= gap)
              break;
            gap = (int)(gap - skipped);
          }
          stream.mark(length);
          Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(stream);
          Rect padding = new Rect();
          // A nine-patch image is wrapped as it is, with no scaling, so its stretch regions stay
          // valid.
          if (bitmap.getNinePatchChunk() == null)
          {
            if ((-1 != height) && (-1 != width))
            {
              Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
              // createScaledBitmap can return the same bitmap when the size does not change;
              // recycling it then would break the new drawable.
              if (scaled != bitmap)
                bitmap.recycle();
              drawable = new BitmapDrawable(this.b_3.getResources(), scaled);
            }
            else if ((-1 != height) && (-1 == width))
            {
              // Width follows the aspect ratio: a 200x100 image with height 50 gives 2.0 * 50 =
              // 100.
              int scaledWidth = (int)((float)bitmap.getWidth() / bitmap.getHeight() * height);
              j.a("img", "w=" + scaledWidth + ",h=" + height);
              Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, true);
              if (scaled != bitmap)
                bitmap.recycle();
              drawable = new BitmapDrawable(this.b_3.getResources(), scaled);
            }
            else if ((-1 != width) && (-1 == height))
            {
              // The height is derived from the width the same way: 200x100 at width 100 gives 50.
              Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, (int)((float)bitmap.getHeight() / bitmap.getWidth() * width), true);
              if (scaled != bitmap)
                bitmap.recycle();
              drawable = new BitmapDrawable(this.b_3.getResources(), scaled);
            }
            else
            {
              drawable = new BitmapDrawable(this.b_3.getResources(), bitmap);
            }
          }
          else
          {
            drawable = new NinePatchDrawable(this.b_3.getResources(), bitmap, bitmap.getNinePatchChunk(), padding, null);
          }
          stream.close();
          input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          drawable = null;
        }
      }
      if (drawable != null)
        this.a.put(Integer.valueOf(id), new WeakReference(drawable.getConstantState()));
    }
    return drawable;
  }

  /**
   * Recycles the bitmap behind each cached BitmapDrawable state that is still alive, empties the
   * map and clears the singleton so the next a(Context) builds a new one. Drawables handed out
   * earlier share those recycled bitmaps.
   */
  public final void a()
  {
    for (WeakReference<Drawable.ConstantState> reference : this.a.values())
    {
      Drawable.ConstantState state = reference.get();
      if (state != null)
      {
        Drawable drawable = state.newDrawable();
        if ((drawable instanceof BitmapDrawable))
          ((BitmapDrawable)drawable).getBitmap().recycle();
      }
    }
    this.a.clear();
    c = null;
  }
}
