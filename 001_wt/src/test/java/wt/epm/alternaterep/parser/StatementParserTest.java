/*
 * Feeds definition rule statements to StatementParser and inspects the value it returns. Spatial
 * statements yield spatial statement info with bounds, a fully flag or proximity criteria. An
 * attribute statement is checked through its printed form, and a box with too few ranges must
 * fail.
 */
package wt.epm.alternaterep.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import wt.epm.alternaterep.parser.ast.SpatialDelegateStatementInfo;

/** Definition rule statements parse into their spatial or attribute statement info. */
class StatementParserTest {

    private static Object parse(String statement) throws Exception {
        // Returns the value field of the parse result, which is the statement info.
        return StatementParser.createParser(statement).parse().value;
    }

    @Test
    void spatialStatements() throws Exception {
        // "FULLY" sets the fully method and "NOT" clears inBounds. The three ranges are x, y and
        // z, so their low ends form the lower corner and their high ends the upper.
        SpatialDelegateStatementInfo box = (SpatialDelegateStatementInfo) parse("SPACE FULLY NOT IN BOX [0.0,10.0],[-1.0,2.5],[3.0,4.0]");
        assertFalse(box.getInBounds());
        assertTrue(box.isFullyMethod());
        Point3d lower = new Point3d(), upper = new Point3d();
        ((BoundingBox) box.getUserBounds()).getLower(lower);
        ((BoundingBox) box.getUserBounds()).getUpper(upper);
        // Lows 0.0, -1.0 and 3.0 from the three ranges.
        assertEquals(new Point3d(0, -1, 3), lower);
        assertEquals(new Point3d(10, 2.5, 4), upper);

        // The quoted id list is split on "|", and an escaped quote stays inside an id. The
        // clearance follows the closing quote with no space.
        SpatialDelegateStatementInfo near = (SpatialDelegateStatementInfo) parse("SPACE IN PROXIMITY \"a|b\\\"c\"2.5");
        assertTrue(near.getInBounds() && near.isProximity());
        // "a|b\"c" gives "a" and b"c.
        assertArrayEquals(new String[] { "a", "b\"c" }, near.getProximityCriteria().getUniqueIdSeq());
        assertEquals(2.5, near.getProximityCriteria().getClearence());
    }

    @Test
    void attributeStatementAndSyntaxError() throws Exception {
        assertEquals("ATTRIBUTE (ATTR name = bolt AND PARAM mass kg <= 2)",
            parse("ATTRIBUTE ATTR name = \"bolt\" AND PARAM \"mass kg\" <= 2").toString());
        // A box with only two ranges does not parse.
        assertThrows(Exception.class, () -> parse("SPACE IN BOX [0,1],[0,1]"));
    }
}
