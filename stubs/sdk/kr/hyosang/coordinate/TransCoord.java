// Stand-in for the hyosang coordinate library's TransCoord: converts between
// WGS84 degrees and Daum WCONG (Bessel TM, metres times 2.5) using proj4j.
package kr.hyosang.coordinate;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class TransCoord {
    public static final int COORD_TYPE_WGS84 = 5;
    public static final int COORD_TYPE_WCONGNAMUL = 10;

    private static final double WCONG_SCALE = 2.5;

    private static final CoordinateTransform WGS_TO_TM;
    private static final CoordinateTransform TM_TO_WGS;

    static {
        CRSFactory crs = new CRSFactory();
        CoordinateReferenceSystem wgs = crs.createFromParameters("WGS84",
                "+proj=longlat +datum=WGS84 +no_defs");
        CoordinateReferenceSystem tm = crs.createFromParameters("WCONG_TM",
                "+proj=tmerc +lat_0=38 +lon_0=127 +k=1 +x_0=200000 +y_0=500000 +ellps=bessel"
                + " +towgs84=-115.80,474.99,674.11,1.16,-2.31,-1.63,6.43 +units=m +no_defs");
        CoordinateTransformFactory f = new CoordinateTransformFactory();
        WGS_TO_TM = f.createTransform(wgs, tm);
        TM_TO_WGS = f.createTransform(tm, wgs);
    }

    public static CoordPoint getTransCoord(CoordPoint p, int from, int to) {
        checkType(from);
        checkType(to);
        if (from == to) {
            return new CoordPoint(p.x, p.y);
        }
        if (from == COORD_TYPE_WGS84) {
            ProjCoordinate out = transform(WGS_TO_TM, p.x, p.y);
            return new CoordPoint(out.x * WCONG_SCALE, out.y * WCONG_SCALE);
        }
        ProjCoordinate out = transform(TM_TO_WGS, p.x / WCONG_SCALE, p.y / WCONG_SCALE);
        return new CoordPoint(out.x, out.y);
    }

    private static ProjCoordinate transform(CoordinateTransform t, double x, double y) {
        ProjCoordinate out = new ProjCoordinate();
        // proj4j transforms keep scratch state, so use them one at a time.
        synchronized (TransCoord.class) {
            t.transform(new ProjCoordinate(x, y), out);
        }
        return out;
    }

    private static void checkType(int type) {
        // Only WGS84 and WCONGNAMUL are accepted, and any other type throws; the real library also
        // converts other Korean coordinate types such as TM.
        if (type != COORD_TYPE_WGS84 && type != COORD_TYPE_WCONGNAMUL) {
            throw new IllegalArgumentException("Unsupported coordinate type: " + type);
        }
    }
}
