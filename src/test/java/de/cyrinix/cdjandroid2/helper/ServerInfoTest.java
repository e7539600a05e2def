/*
 * Tests ServerInfo's parsing and isValid on session strings with seven semicolon-separated fields:
 * name, host, HTTP port, MQTT port, MQTT topic, comma-separated services and accepted receive
 * methods. A valid string round-trips through getServerString and equality, and an empty services
 * field is allowed. Wrong field counts, a non-numeric or empty port, an empty name or host, null
 * and "" are refused.
 */
package de.cyrinix.cdjandroid2.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerInfoTest {

    @Test
    public void validStringRoundTripsThroughTheGetters() {
        String string = "Party;127.0.0.1;8080;1883;cdj/requests;Local,Youtube;MQTT";
        assertTrue(ServerInfo.isValid(string));
        ServerInfo info = new ServerInfo(string);
        assertEquals("Party", info.getServerName());
        assertEquals("127.0.0.1", info.getServerHost());
        assertEquals(8080, info.getHttpPort());
        assertEquals("127.0.0.1:8080", info.getHttpAddress());
        assertEquals("tcp://127.0.0.1:1883", info.getMqttAddress());
        assertEquals("cdj/requests", info.getMqttTopic());
        assertTrue(info.isLocalEnabled() && info.isYoutubeEnabled());
        assertFalse(info.isTransferEnabled());
        assertTrue(info.isReceiveEnabled("MQTT"));
        assertFalse(info.isReceiveEnabled("HTTP"));
        assertEquals(string, info.getServerString());
        assertEquals(info, new ServerInfo(string));
        // The services field is empty here, which still counts as valid.
        assertTrue(ServerInfo.isValid("Quiet;host;80;1883;t;;HTTP"));
    }

    @Test
    public void invalidStringsAreRefused() {
        String[] invalid = {null, "", "Party;127.0.0.1;8080;1883;cdj;Local",
                "Party;127.0.0.1;8080;1883;cdj;Local;HTTP;extra", "Party;127.0.0.1;http;1883;cdj;Local;HTTP",
                "Party;127.0.0.1;8080;;cdj;Local;HTTP", ";127.0.0.1;8080;1883;cdj;Local;HTTP",
                "Party;;8080;1883;cdj;Local;HTTP"};
        for (String string : invalid) {
            assertFalse(string, ServerInfo.isValid(string));
        }
    }
}
