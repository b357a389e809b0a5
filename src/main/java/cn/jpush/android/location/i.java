/*
 * Builds location-related JSON reports and hands each one to ad.a together with the stored
 * Context. The constructor fixes the report type, and d() matches that type against entries of the
 * string table B to choose a branch. Each branch gathers data from the inherited a(), b() and c(),
 * wraps it in a report, and sends it. The combined branch caches the last values it sent in j, k
 * and l, and uses a(JSONArray, JSONArray, String) to skip a report when nothing has changed. Every
 * call to d() ends by calling g(), including the early return when the enabled flag is off.
 */
package cn.jpush.android.location;

import android.content.Context;

import cn.jpush.android.util.aa;
import cn.jpush.android.util.ad;
import cn.jpush.android.util.ai;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public final class i extends d
{
  /**
   * Table of 17 strings filled once by the static initializer; later code reads it only by index.
   */
  private static final String[] B;
  private Context e;
  /**
   * Set from the constructor's enabled argument; d() returns at once when it is false.
   */
  private boolean i;
  private boolean h;
  /**
   * Last JSON string from a() that the combined branch reported; it is compared against the
   * current value to detect a change.
   */
  private String l = null;
  /**
   * String form of the last non-empty b() array that the combined branch reported.
   */
  private String k = null;
  /**
   * Value under key B[0] in the first element of the last non-empty c() array that the combined
   * branch reported.
   */
  private String j = null;
  /**
   * Report type, compared by equals against B[9], B[8], B[7] and B[13] to choose the branch in
   * d().
   */
  private String f;
  private boolean g;

  // Decodes the XOR-obfuscated string table
  static
  {
    // Slots are filled in order: step starts at -1, so the default case fills slot 0, and cases 0
    // to 15 fill slots 1 to 16. Case 15 then publishes the array to B.
    String[] strings = new String[17];
    int slot = 0;
    String encoded = "";
    int step = -1;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int decoded;
      // Both start values reach the same result: a longer string first passes the completion check
      // with pos 0, which fails, and then enters the per-character pass.
      if (length <= 1)
        decoded = 0;
      else
        decoded = 1;
      while (true)
      {
        if (decoded == 0)
        {
          int keyPos = pos;
          char[] buffer = chars;
          while (true)
          {
            // One character is processed per pass. Control then returns to the completion check,
            // so each character is XORed exactly once.
            char c = buffer[pos];
            int key;
            // The key cycles with the index modulo 5. For example, the character at index 7 uses
            // case 2, so it is XORed with 117.
            switch (keyPos % 5)
            {
              case 0:
                key = 40;
                break;
              case 1:
                key = 16;
                break;
              case 2:
                key = 117;
                break;
              case 3:
                key = 114;
                break;
              default:
                key = 74;
                break;
            }
            buffer[pos] = (char) (key ^ c);
            pos = keyPos + 1;
            if (length != 0)
              break;
            buffer = chars;
            keyPos = pos;
            pos = length;
          }
          decoded = 1;
          continue;
        }
        if (length <= pos)
        {
          // Reached only after every character has been transformed. The interned result goes into
          // the current slot, and the step number chooses the next slot.
          String value = new String(chars).intern();
          switch (step)
          {
            case 0:
              strings[slot] = value;
              slot = 2;
              encoded = "";
              step = 1;
              continue outer;
            case 1:
              strings[slot] = value;
              slot = 3;
              encoded = "";
              step = 2;
              continue outer;
            case 2:
              strings[slot] = value;
              slot = 4;
              encoded = "";
              step = 3;
              continue outer;
            case 3:
              strings[slot] = value;
              slot = 5;
              encoded = "";
              step = 4;
              continue outer;
            case 4:
              strings[slot] = value;
              slot = 6;
              encoded = "";
              step = 5;
              continue outer;
            case 5:
              strings[slot] = value;
              slot = 7;
              encoded = "";
              step = 6;
              continue outer;
            case 6:
              strings[slot] = value;
              slot = 8;
              encoded = "";
              step = 7;
              continue outer;
            case 7:
              strings[slot] = value;
              slot = 9;
              encoded = "";
              step = 8;
              continue outer;
            case 8:
              strings[slot] = value;
              slot = 10;
              encoded = "";
              step = 9;
              continue outer;
            case 9:
              strings[slot] = value;
              slot = 11;
              encoded = "";
              step = 10;
              continue outer;
            case 10:
              strings[slot] = value;
              slot = 12;
              encoded = "";
              step = 11;
              continue outer;
            case 11:
              strings[slot] = value;
              slot = 13;
              encoded = "";
              step = 12;
              continue outer;
            case 12:
              strings[slot] = value;
              slot = 14;
              encoded = "";
              step = 13;
              continue outer;
            case 13:
              strings[slot] = value;
              slot = 15;
              encoded = "";
              step = 14;
              continue outer;
            case 14:
              strings[slot] = value;
              slot = 16;
              encoded = "";
              step = 15;
              continue outer;
            case 15:
              strings[slot] = value;
              B = strings;
              break outer;
            default:
              strings[slot] = value;
              slot = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        decoded = 0;
      }
    }
  }

  /**
   * The report type and both flags are passed to the superclass and also kept here. The enabled
   * flag is kept only here.
   */
  public i(Context context, boolean enabled, String reportType, boolean systemTime, boolean forceUpload)
  {
    super(context, reportType, systemTime, forceUpload);
    this.e = context;
    this.f = reportType;
    this.g = systemTime;
    this.h = forceUpload;
    this.i = enabled;
  }

  /**
   * Returns true only when all three inputs match what was last reported, so the caller can skip
   * the send. A thrown exception, or a first element that is not a JSONObject, counts as changed.
   */
  private boolean a(JSONArray first, JSONArray second, String json)
  {
    // When ai.a(json) holds, a match needs ai.a(l) as well. Otherwise json must equal l exactly.
    if (ai.a(json))
    {
      if (!ai.a(this.l))
        return false;
    }
    else if (!json.equals(this.l))
      return false;
    // With no cached array, a match needs second to be null or empty. With a cached array, second
    // must be non-empty and its string form must equal k.
    if (ai.a(this.k))
    {
      if ((second != null) && (second.length() != 0))
        return false;
    }
    else
    {
      if (second == null)
        return false;
      if (second.length() == 0)
        return false;
      if (!this.k.equals(JSONArrayInstrumentation.toString(second)))
        return false;
      aa.c();
    }
    if (ai.a(this.j))
    {
      if ((first != null) && (first.length() != 0))
        return false;
    }
    else
    {
      if (first == null)
        return false;
      if (first.length() == 0)
        return false;
      try
      {
        // Only the B[0] field of element 0 is compared. If that field itself satisfies ai.a, it
        // does not prevent a match.
        String id = ((JSONObject)first.get(0)).optString(B[0]);
        if ((!ai.a(id)) && (!id.equals(this.j)))
          return false;
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public final void d()
  {
    try
    {
      if (!this.i)
        return;
      // Every branch also requires cn.jpush.android.a.t(). A report that comes back null or empty
      // is not sent.
      if (this.f.equals(B[9]))
      {
        if (cn.jpush.android.a.t())
        {
          JSONArray array = b();
          JSONObject report = cn.jpush.android.util.a.a(B[15], array);
          if ((report != null) && (report.length() > 0))
          {
            ad.a(this.e, report);
            new StringBuilder(B[1]).append(report);
            aa.c();
          }
        }
      }
      else if (this.f.equals(B[8]))
      {
        if (cn.jpush.android.a.t())
        {
          JSONArray array = c();
          JSONObject report = cn.jpush.android.util.a.a(B[14], array);
          if ((report != null) && (report.length() > 0))
          {
            ad.a(this.e, report);
            new StringBuilder(B[12]).append(JSONObjectInstrumentation.toString(report).getBytes().length);
            aa.c();
            new StringBuilder(B[1]).append(report);
            aa.c();
          }
        }
      }
      else if (this.f.equals(B[7]))
      {
        if (cn.jpush.android.a.t())
        {
          String json = a();
          // The JSON string is parsed into one object and wrapped in a one-element array. If
          // parsing fails, aa.e() is called and no report is sent.
          if ((json != null) && (!"".equals(json)))
            try
            {
              JSONObject parsed = JSONObjectInstrumentation.init(json);
              JSONArray array = new JSONArray();
              array.put(parsed);
              JSONObject report = cn.jpush.android.util.a.a(B[16], array);
              if ((report != null) && (report.length() > 0))
              {
                ad.a(this.e, report);
                new StringBuilder(B[1]).append(report);
                aa.c();
              }
            }
            catch (JSONException ex)
            {
              ex.getMessage();
              aa.e();
            }
        }
      }
      else if ((this.f.equals(B[13])) && (cn.jpush.android.a.t()))
      {
        JSONArray first = c();
        JSONArray second = b();
        JSONArray parsed = new JSONArray();
        String json = a();
        if (a(first, second, json))
        {
          aa.c();
        }
        else
        {
          // When json fails to parse, parsed becomes null. The B[7] entry is then left out, and l
          // keeps its old value.
          if ((json != null) && (!"".equals(json)))
            try
            {
              parsed.put(JSONObjectInstrumentation.init(json));
            }
            catch (Exception ex)
            {
              parsed = null;
            }
          JSONObject report = new JSONObject();
          try
          {
            report.put(B[11], B[6]);
            report.put(B[10], cn.jpush.android.a.j());
            report.put(B[4], cn.jpush.android.util.a.c(this.e));
            report.put(B[3], cn.jpush.android.util.a.d());
            // A cache field is updated only when its part is present. For example, if k holds an
            // earlier array and b() now returns an empty one, a(...) keeps returning false, so
            // every later call reports again.
            if ((first != null) && (first.length() > 0))
            {
              report.put(B[2], first);
              // A first element that is not a JSONObject throws ClassCastException. The inner
              // catch does not handle it, so it reaches the outer catch and no report is sent.
              this.j = ((JSONObject)first.get(0)).optString(B[0]);
            }
            if ((second != null) && (second.length() > 0))
            {
              report.put(B[5], second);
              this.k = JSONArrayInstrumentation.toString(second);
            }
            if ((parsed != null) && (parsed.length() > 0))
            {
              report.put(B[7], parsed);
              this.l = json;
            }
            ad.a(this.e, report);
          }
          catch (JSONException ex)
          {
            // the report is skipped when it cannot be built
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure in a branch is absorbed after aa.i(), and the finally block still runs g().
      aa.i();
      return;
    }
    finally
    {
      g();
    }
  }
}
