/*
 * Starts each of the two callback activities under Robolectric with an errCode extra of 0. It
 * checks that each one is already finishing once set up, and then checks the first line each one
 * logged under its own tag.
 */
package app.elnedor.yld.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
  @Test public void signInAndPayCallbacksLogTheirResultAndFinish() {
    for (Class<? extends android.app.Activity> activity : java.util.Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("errCode", 0);
      assertTrue(Robolectric.buildActivity(activity, intent).setup().get().isFinishing());
    }
    assertEquals("WXEntryActivity sign-in result {errCode=0}", ShadowLog.getLogsForTag("WXCallback").get(0).msg);
    assertEquals("WXPayEntryActivity pay result unpaid {errCode=0}", ShadowLog.getLogsForTag("WXPayCallback").get(0).msg);
  }
}
