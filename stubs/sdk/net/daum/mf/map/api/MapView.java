// Stand-in for the Daum map SDK's MapView: a plain View that keeps the centre,
// POI items and polylines and draws them as simple shapes on a flat background.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private static final int BACKGROUND = 0xFFE8F0E0;
    private static final int PIN_BLUE = 0xFF2060E0;
    private static final int PIN_RED = 0xFFE03030;
    private static final int PIN_YELLOW = 0xFFF0C020;
    private static final int TEXT_DARK = 0xFF202020;
    /**
     * The scale is fixed at a quarter pixel per WCONG unit, so there are no zoom levels, unlike
     * the Daum SDK's zoomable map.
     */
    private static final float PX_PER_WCONG = 0.25f;
    private static final float PIN_RADIUS = 16f;
    private static final float CROSS_HALF = 12f;

    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private final List<MapPolyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapPoint center;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animated flag is ignored, so the centre jumps at once and the view redraws; the Daum SDK
     * can animate the move.
     */
    public void setMapCenterPoint(MapPoint point, boolean animated) {
        center = point;
        invalidate();
    }

    public MapPoint getMapCenterPoint() {
        return center;
    }

    public void addPOIItem(MapPOIItem item) {
        if (item != null) {
            poiItems.add(item);
        }
        invalidate();
    }

    public void addPOIItems(MapPOIItem[] items) {
        if (items != null) {
            for (MapPOIItem item : items) {
                if (item != null) {
                    poiItems.add(item);
                }
            }
        }
        invalidate();
    }

    public void removePOIItem(MapPOIItem item) {
        poiItems.remove(item);
        invalidate();
    }

    public void removePOIItems(MapPOIItem[] items) {
        if (items == null) {
            return;
        }
        for (MapPOIItem item : items) {
            poiItems.remove(item);
        }
        invalidate();
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    public void addPolyline(MapPolyline polyline) {
        if (polyline != null) {
            polylines.add(polyline);
        }
        invalidate();
    }

    public void removeAllPolylines() {
        polylines.clear();
        invalidate();
    }

    public MapPolyline[] getPolylines() {
        return polylines.toArray(new MapPolyline[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        float midX = getWidth() / 2f;
        float midY = getHeight() / 2f;
        if (center == null) {
            return;
        }
        MapPoint.PlainCoordinate c = center.getMapPointWCONGCoord();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        for (MapPolyline line : polylines) {
            paint.setColor(line.getLineColor());
            float[] prev = null;
            for (MapPoint p : line.getMapPoints()) {
                if (p == null) {
                    continue;
                }
                float[] cur = toScreen(p, c, midX, midY);
                if (prev != null) {
                    canvas.drawLine(prev[0], prev[1], cur[0], cur[1], paint);
                }
                prev = cur;
            }
        }

        paint.setTextSize(28f);
        for (MapPOIItem item : poiItems) {
            if (item.getMapPoint() == null) {
                continue;
            }
            float[] s = toScreen(item.getMapPoint(), c, midX, midY);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pinColor(item.getMarkerType()));
            canvas.drawCircle(s[0], s[1], PIN_RADIUS, paint);
            if (item.getItemName() != null) {
                paint.setColor(TEXT_DARK);
                canvas.drawText(item.getItemName(), s[0] + PIN_RADIUS + 4f, s[1] + 10f, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(0xFF000000);
        canvas.drawLine(midX - CROSS_HALF, midY, midX + CROSS_HALF, midY, paint);
        canvas.drawLine(midX, midY - CROSS_HALF, midX, midY + CROSS_HALF, paint);
    }

    private static float[] toScreen(MapPoint p, MapPoint.PlainCoordinate c, float midX, float midY) {
        MapPoint.PlainCoordinate w = p.getMapPointWCONGCoord();
        float sx = midX + (float) ((w.x - c.x) * PX_PER_WCONG);
        float sy = midY - (float) ((w.y - c.y) * PX_PER_WCONG);
        return new float[] {sx, sy};
    }

    private static int pinColor(MapPOIItem.MarkerType type) {
        // Custom-image markers appear as yellow circles here; the Daum SDK draws their image
        // instead.
        if (type == MapPOIItem.MarkerType.CustomImage || type == MapPOIItem.MarkerType.YellowPin) {
            return PIN_YELLOW;
        }
        if (type == MapPOIItem.MarkerType.RedPin) {
            return PIN_RED;
        }
        return PIN_BLUE;
    }
}
