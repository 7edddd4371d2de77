// Stand-in for Google Maps' UiSettings (play-services-maps): keeps the switches the app sets. Only the scroll
// gesture is acted on (a drag on the map's view moves the camera).
package com.google.android.gms.maps;

public final class UiSettings
{
    boolean m_zoom_controls     = false;
    boolean m_compass           = true;
    boolean m_my_location_button = true;
    boolean m_map_toolbar       = true;
    boolean m_scroll_gestures   = true;
    boolean m_zoom_gestures     = true;
    boolean m_tilt_gestures     = true;
    boolean m_rotate_gestures   = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled)     { m_zoom_controls = enabled; }
    public void setCompassEnabled(boolean enabled)          { m_compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { m_my_location_button = enabled; }
    public void setMapToolbarEnabled(boolean enabled)       { m_map_toolbar = enabled; }
    public void setScrollGesturesEnabled(boolean enabled)   { m_scroll_gestures = enabled; }
    public void setZoomGesturesEnabled(boolean enabled)     { m_zoom_gestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled)     { m_tilt_gestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled)   { m_rotate_gestures = enabled; }
}
