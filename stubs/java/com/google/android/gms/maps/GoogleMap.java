// Stand-in for Google Maps' GoogleMap (play-services-maps): keeps the camera, markers, polylines and UI settings
// the app sets and calls the listeners it registers. It draws nothing. Camera moves land at once (no animation).
// On the fragment's view, a drag moves the camera (Web Mercator, 256 dp world at zoom 0, camera target at the
// view's centre); a tap hits an open info window, then a marker (a 40 dp box standing on its position), else
// the map.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap
{
    public interface OnMapClickListener         { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener      { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener  { void onInfoWindowClick(Marker marker); }
    public interface OnCameraChangeListener     { void onCameraChange(CameraPosition position); }

    private static final float TILE_DP      = 256;      // world width at zoom 0
    private static final float MIN_ZOOM     = 2;
    private static final float MAX_ZOOM     = 21;
    private static final float MARKER_DP    = 40;       // marker box: MARKER_DP high, half as wide each side
    private static final float INFO_W_DP    = 80;       // info window: this far each side, MARKER_DP high,
                                                        // right above the marker box

    private final UiSettings m_ui_settings      = new UiSettings();
    private final List<Marker> m_markers        = new ArrayList<Marker>();
    private final List<Polyline> m_polylines    = new ArrayList<Polyline>();
    private final AtomicReference<Marker> m_info_marker = new AtomicReference<Marker>();   // open info window
    private CameraPosition m_camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean m_my_location   = false;
    private int m_next_marker_id    = 0;

    private OnMapClickListener m_map_click              = null;
    private OnMarkerClickListener m_marker_click        = null;
    private OnInfoWindowClickListener m_info_click      = null;
    private OnCameraChangeListener m_camera_change      = null;

    private View m_view = null;
    private float m_touch_x, m_touch_y;
    private boolean m_dragging = false;

    GoogleMap() {}

    View createView(Context context)
    {
        m_view = new View(context)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                onTouch(event);
                return true;
            }
        };
        return m_view;
    }

    void deliver(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(this));
    }

    public UiSettings getUiSettings()                { return m_ui_settings; }
    public CameraPosition getCameraPosition()        { return m_camera; }
    public void setMyLocationEnabled(boolean enabled) { m_my_location = enabled; }

    public void setOnMapClickListener(OnMapClickListener listener)               { m_map_click = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener)         { m_marker_click = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { m_info_click = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener)       { m_camera_change = listener; }

    public void moveCamera(CameraUpdate update)
    {
        CameraPosition position = update.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));

        m_camera = (zoom == position.zoom) ? position
                 : new CameraPosition.Builder().target(position.target).zoom(zoom).build();

        if(null != m_camera_change)
            m_camera_change.onCameraChange(m_camera);
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker("m" + m_next_marker_id++, options, m_info_marker);
        m_markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline polyline = new Polyline(options);
        m_polylines.add(polyline);
        return polyline;
    }

    public void clear()
    {
        m_markers.clear();
        m_polylines.clear();
        m_info_marker.set(null);
    }

    // ---- projection: world coordinates run 0..1 from west to east and from north to south

    static double worldX(double longitude)
    {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude)
    {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitude(double x)
    {
        return (x - Math.floor(x)) * 360 - 180;
    }

    static double latitude(double y)
    {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private float density()
    {
        return (null == m_view) ? 1 : m_view.getResources().getDisplayMetrics().density;
    }

    private double scale(float zoom)        // pixels per world unit
    {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    /** The zoom at which a world-coordinate span fits the view less the padding; the present zoom while the view has no size. */
    float fitZoom(double spanX, double spanY, int padding)
    {
        if(null == m_view || 0 == m_view.getWidth() || 0 == m_view.getHeight())
            return m_camera.zoom;

        double w = Math.max(1, m_view.getWidth() - 2 * padding);
        double h = Math.max(1, m_view.getHeight() - 2 * padding);
        double fit = Math.min(w / (spanX * TILE_DP * density()), h / (spanY * TILE_DP * density()));

        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
    }

    private PointF toScreen(LatLng latLng)
    {
        double scale = scale(m_camera.zoom);
        return new PointF((float) (m_view.getWidth() / 2.0 + (worldX(latLng.longitude) - worldX(m_camera.target.longitude)) * scale),
                          (float) (m_view.getHeight() / 2.0 + (worldY(latLng.latitude) - worldY(m_camera.target.latitude)) * scale));
    }

    private LatLng fromScreen(float x, float y)
    {
        double scale = scale(m_camera.zoom);
        return new LatLng(latitude(worldY(m_camera.target.latitude) + (y - m_view.getHeight() / 2.0) / scale),
                          longitude(worldX(m_camera.target.longitude) + (x - m_view.getWidth() / 2.0) / scale));
    }

    // ---- touches on the view

    private void onTouch(MotionEvent event)
    {
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                m_touch_x   = event.getX();
                m_touch_y   = event.getY();
                m_dragging  = false;
                break;

            case MotionEvent.ACTION_MOVE:
            {
                float dx = event.getX() - m_touch_x;
                float dy = event.getY() - m_touch_y;

                if(!m_dragging && Math.hypot(dx, dy) < ViewConfiguration.get(m_view.getContext()).getScaledTouchSlop())
                    break;

                m_dragging  = true;
                m_touch_x   = event.getX();
                m_touch_y   = event.getY();

                // The map follows the finger, so the new centre is the point that was dx, dy off it.
                if(m_ui_settings.m_scroll_gestures)
                    moveCamera(CameraUpdateFactory.newLatLng(fromScreen(m_view.getWidth() / 2f - dx, m_view.getHeight() / 2f - dy)));
            } break;

            case MotionEvent.ACTION_UP:
                if(!m_dragging)
                    onTap(event.getX(), event.getY());
                break;

            default: break;
        }
    }

    private void onTap(float x, float y)
    {
        float d = density();
        Marker info = m_info_marker.get();

        if(null != info)
        {
            PointF p = toScreen(info.getPosition());

            if(Math.abs(x - p.x) <= INFO_W_DP * d && y < p.y - MARKER_DP * d && y >= p.y - 2 * MARKER_DP * d)
            {
                if(null != m_info_click)
                    m_info_click.onInfoWindowClick(info);
                return;
            }
        }

        for(int i = m_markers.size() - 1; i >= 0; i--)     // the last added lies on top
        {
            Marker marker = m_markers.get(i);
            PointF p = toScreen(marker.getPosition());

            if(Math.abs(x - p.x) <= MARKER_DP / 2 * d && y <= p.y && y >= p.y - MARKER_DP * d)
            {
                // A listener that returns true takes the click; otherwise the marker opens its info window and
                // the camera centres on it.
                if(null == m_marker_click || !m_marker_click.onMarkerClick(marker))
                {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }

        m_info_marker.set(null);

        if(null != m_map_click)
            m_map_click.onMapClick(fromScreen(x, y));
    }
}
