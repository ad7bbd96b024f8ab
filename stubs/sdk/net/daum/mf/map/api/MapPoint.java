// Stand-in for the Daum map SDK's MapPoint: a WGS84 position that can also be
// read or created in WCONG coordinates.
package net.daum.mf.map.api;

import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

/**
 * Only geographic and WCONG forms exist here; the Daum SDK's MapPoint also converts CONG and
 * screen coordinates.
 */
public class MapPoint {
    private final double latitude;
    private final double longitude;

    private MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    public static MapPoint mapPointWithWCONGCoord(double wx, double wy) {
        CoordPoint geo = TransCoord.getTransCoord(new CoordPoint(wx, wy),
                TransCoord.COORD_TYPE_WCONGNAMUL, TransCoord.COORD_TYPE_WGS84);
        return new MapPoint(geo.y, geo.x);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        GeoCoordinate g = new GeoCoordinate();
        g.latitude = latitude;
        g.longitude = longitude;
        return g;
    }

    public PlainCoordinate getMapPointWCONGCoord() {
        CoordPoint w = TransCoord.getTransCoord(new CoordPoint(longitude, latitude),
                TransCoord.COORD_TYPE_WGS84, TransCoord.COORD_TYPE_WCONGNAMUL);
        PlainCoordinate c = new PlainCoordinate();
        c.x = w.x;
        c.y = w.y;
        return c;
    }

    public static class GeoCoordinate {
        public double latitude;
        public double longitude;
    }

    public static class PlainCoordinate {
        public double x;
        public double y;
    }
}
