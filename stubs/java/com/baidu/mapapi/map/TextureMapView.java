package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's TextureMapView (the map renderer). A plain View holding a
 * BaiduMap; it draws no map tiles, only a plain background with the markers (red) and the
 * "my location" dot (blue) placed around the map centre at the map's zoom.
 */
public class TextureMapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(236, 232, 222));
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		float radius = 6 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.rgb(220, 50, 40));
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
				drawDot(canvas, status, ((Marker) overlay).getPosition().latitude,
						((Marker) overlay).getPosition().longitude, radius);
			}
		}
		MyLocationData me = map.getMyLocationData();
		if (map.isMyLocationEnabled() && me != null) {
			paint.setColor(Color.rgb(40, 110, 230));
			drawDot(canvas, status, me.latitude, me.longitude, radius);
		}
	}

	/** Plain equirectangular placement: 256 * 2^zoom pixels span 360 degrees. */
	private void drawDot(Canvas canvas, MapStatus status, double lat, double lng, float radius) {
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		float x = (float) (getWidth() / 2 + (lng - status.target.longitude) * pixelsPerDegree);
		float y = (float) (getHeight() / 2 - (lat - status.target.latitude) * pixelsPerDegree);
		canvas.drawCircle(x, y, radius, paint);
	}
}
