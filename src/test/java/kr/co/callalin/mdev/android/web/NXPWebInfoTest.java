/*
 * Checks how a web-page description keeps its title, its headers and its scheme actions, and the
 * exact text its toString gives. The scheme actions are read back and fired by the test itself, so
 * the listeners' order and their arguments show what was stored.
 */
package kr.co.callalin.mdev.android.web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NXPWebInfoTest {

    @Test
    public void describesThePageAndItsSchemeActions() {
        List<String> heard = new ArrayList<>();
        NXPWebInfo info = new NXPWebInfo("https://www.example.com/notice");
        info.setTitle("Notice");
        info.setHeader("b", "1");
        info.setHeader("a", "2");
        // Setting "b" again replaces its value but keeps its first position, which is why the
        // expected headers read {b=3, a=2}.
        info.setHeader("b", "3");
        info.addSchemeAction("close", url -> heard.add("close " + url));
        // A second action for the same scheme is kept next to the first, not put in its place, so
        // both fire.
        info.addSchemeAction("close", url -> heard.add("again " + url));

        for (NXPSchemeAction action : info.getSchemeActions()) {
            action.getListener().onSchemeAction(action.getScheme() + "://done");
        }
        assertEquals(List.of("close close://done", "again close://done"), heard);
        // Unset fields print as their defaults: titleBar true, eventWeb false, postData null.
        assertEquals("url:https://www.example.com/notice titleBar:true title:Notice eventWeb:false postData:null"
                + " headers:{b=3, a=2} schemeActions:[scheme:close, scheme:close]", info.toString());
    }
}
