/*
 * Unit tests for Atom, a tree of size-prefixed boxes. Each box serializes as a 4-byte big-endian
 * size and a 4-character type, then an optional version/flags word, then either its data or its
 * children.
 */
package zenvenex.songcutter.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AtomTest {

    @Test
    public void buildsFindsAndSerializesATree() {
        Atom mdia = new Atom("mdia");
        Atom mdhd = new Atom("mdhd", (byte) 0, 0x010203);
        mdhd.setData(new byte[]{9});
        mdia.addChild(mdhd);
        Atom trak = new Atom("trak");
        trak.addChild(mdia);
        Atom moov = new Atom("moov");
        moov.addChild(trak);

        // 13 is 8 bytes for size and type, 4 for the version and flags, and 1 for the data; each
        // parent adds 8, giving mdia 21, trak 29 and moov 37.
        assertEquals(13, mdhd.getSize());
        assertEquals(21, mdia.getSize());
        assertEquals(37, moov.getSize());
        // The path is a list of child types separated by dots, followed one level at a time
        // starting below this atom.
        assertSame(mdhd, moov.getChild("trak.mdia.mdhd"));
        // trak has no minf child, so the lookup gives null.
        assertNull(moov.getChild("trak.minf"));
        assertArrayEquals(new byte[]{0, 0, 0, 37, 'm', 'o', 'o', 'v', 0, 0, 0, 29, 't', 'r', 'a', 'k',
                0, 0, 0, 21, 'm', 'd', 'i', 'a', 0, 0, 0, 13, 'm', 'd', 'h', 'd', 0, 1, 2, 3, 9}, moov.toBytes());
    }

    @Test
    public void leavesTakeNoChildrenAndContainersNoData() {
        Atom leaf = new Atom("free");
        leaf.setData(new byte[4]);
        Atom container = new Atom("moov");
        container.addChild(new Atom("trak"));

        assertFalse(leaf.addChild(new Atom("trak")));
        assertFalse(container.setData(new byte[1]));
        // 8 header bytes plus 4 data bytes; the container is 8 plus its empty trak child of 8.
        assertEquals(12, leaf.getSize());
        assertEquals(16, container.getSize());
    }

    @Test
    public void hexListingHasEightBytesALine() {
        Atom atom = new Atom("free");
        atom.setData(new byte[]{(byte) 0xAB});

        // Nine bytes in all: the first eight fill one line, each followed by a comma, and the
        // ninth stands alone with no comma after it.
        assertEquals("0x00, 0x00, 0x00, 0x09, 0x66, 0x72, 0x65, 0x65,\n0xAB\n", atom.toString());
    }
}
