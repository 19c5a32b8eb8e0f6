/*
 * Checks FilePathUtil. The query part after "?" is stripped from a file path for both image and
 * attachment paths, a file extension is taken after the last dot, and paths with "..", "<", ">" or
 * a double quote are refused. Each refused path throws a KDException whose error code is
 * ILLEGAL_PATH.
 */
package kd.bos.web.actions.utils;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.exception.KDException;
import org.junit.jupiter.api.Test;

class FilePathUtilTest {

    @Test
    void pathParamsAreStrippedAndRealPathTaken() {
        // Everything from "?" on is dropped, however many parameters follow.
        assertEquals("/tenant1/a7/b.png", FilePathUtil.dealPathParam("/tenant1/a7/b.png?v=1.0&kdedcba=c2Vz"));
        assertEquals("/tenant1/a7/b.png", FilePathUtil.dealPath("/tenant1/a7/b.png?v=0.5", "image"));
        assertEquals("/tenant1/a7/c.txt", FilePathUtil.dealPath("/tenant1/a7/c.txt?id=3", "attachment"));
        // "a.tar.gz" gives only "gz". A name with no dot is returned whole.
        assertEquals("gz", FilePathUtil.getFileExt("a.tar.gz"));
        assertEquals("noext", FilePathUtil.getFileExt("noext"));
    }

    @Test
    void illegalCharactersAreRefused() {
        // Backslash separators are checked as well, so "\a\..\b" fails like "/a/../b".
        for (String path : new String[] { "/a/../b", "\\a\\..\\b", "/a/<b", "/a/b>", "/a/\"b" }) {
            KDException e = assertThrows(KDException.class, () -> FilePathUtil.dealPath(path, "image"), path);
            assertEquals("ILLEGAL_PATH", e.getErrorCode().getCode());
        }
        // a version marker removed from between the dots leaves "../" behind
        assertThrows(KDException.class, () -> FilePathUtil.dealPathParam("/a/.?v=1./b"));
    }
}
