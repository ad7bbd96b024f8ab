// Stand-in for the Daum map SDK's MapPolyline: a coloured list of MapPoints.
package net.daum.mf.map.api;

import java.util.ArrayList;
import java.util.List;

public class MapPolyline {
    private final List<MapPoint> points = new ArrayList<>();
    private int lineColor = 0xFF0000FF;

    public MapPolyline() {
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void addPoint(MapPoint point) {
        points.add(point);
    }

    public void addPoints(MapPoint[] newPoints) {
        if (newPoints == null) {
            return;
        }
        for (MapPoint p : newPoints) {
            points.add(p);
        }
    }

    public MapPoint[] getMapPoints() {
        return points.toArray(new MapPoint[0]);
    }
}
