/*
 * Checks which JSON Common.SendToUnity passes on to SDKMgr.AndroidNotifyHandle, and that player
 * prefs go to SDKMgr.Save2PlayerPrefs.
 */
package com.dradelin.Common;

import static org.junit.Assert.assertEquals;

import com.garrenia.nativetoolkit.GameTestCase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class CommonTest extends GameTestCase {
    @Test
    public void onlyJsonWithAMethodIsSentAndPrefsGoToTheirOwnHandler() throws Exception {
        Common.SendToUnity(new JSONObject().put("Method", "OnPing"));
        Common.SendToUnity(new JSONObject().put("value", 1));
        Common.SendToUnity((JSONObject) null);
        Common.Save2PlayerPrefs("coins=5");
        // The JSON without a Method key and the null object produce no message.
        assertEquals(List.of("SDKMgr.AndroidNotifyHandle: {\"Method\":\"OnPing\"}", "SDKMgr.Save2PlayerPrefs: coins=5"), unity());
    }
}
