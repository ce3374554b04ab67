package com.pelviria.utillibs.crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class MD5CheckUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfAKnownFileIsLowerCaseHex() throws Exception {
        File file = tmp.newFile("game.unity3d");
        Files.write(file.toPath(), "The quick brown fox jumps over the lazy dog".getBytes("US-ASCII"));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5CheckUtil.calculateMD5(file));
    }

    @Test(expected = RuntimeException.class)
    public void missingFileThrowsRuntimeException() {
        MD5CheckUtil.calculateMD5(new File(tmp.getRoot(), "missing"));
    }
}
