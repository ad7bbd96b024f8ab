// Stand-in for the Daum map SDK's MapPOIItem: a named marker at a MapPoint.
package net.daum.mf.map.api;

public class MapPOIItem {
    public enum MarkerType { BluePin, RedPin, YellowPin, CustomImage }

    private String itemName;
    private MarkerType markerType = MarkerType.BluePin;
    private int customImageResourceId;
    private boolean customImageAutoscale = true;
    private MapPoint mapPoint;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    /**
     * Image id, autoscale and anchor are kept but never read, so no custom image is drawn, unlike
     * the Daum SDK.
     */
    public void setCustomImageResourceId(int resourceId) {
        this.customImageResourceId = resourceId;
    }

    public void setCustomImageAutoscale(boolean autoscale) {
        this.customImageAutoscale = autoscale;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setCustomImageAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
    }
}
