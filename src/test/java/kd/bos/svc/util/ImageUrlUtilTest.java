/*
 * Checks that image URLs get a kdedcba parameter holding the encoded global session id. It is
 * added with ? when the URL has no query, and it replaces an existing kdedcba value, keeping the
 * other parameters.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.HostSetup;
import kd.bos.encrypt.Encrypters;
import org.junit.jupiter.api.Test;

class ImageUrlUtilTest {

    @Test
    void urlsCarryTheEncodedSession() {
        HostSetup.login("3501").setGlobalSessionId("a11-session");
        String session = Encrypters.encode("a11-session");

        // Output keeps input order, one URL for each input.
        assertEquals(List.of("http://h/img/a.png?kdedcba=" + session, "http://h/i.do?path=a&kdedcba=" + session),
                ImageUrlUtil.getImageFreeUrl(List.of("http://h/img/a.png", "http://h/i.do?path=a&kdedcba=old")));
    }
}
