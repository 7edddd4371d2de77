// Stand-in for Google Maps' CameraPosition (play-services-maps): where the camera looks and how near.
package com.google.android.gms.maps.model;

public final class CameraPosition
{
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom)
    {
        this.target = target;
        this.zoom   = zoom;
    }

    public static final class Builder
    {
        private LatLng m_target = null;
        private float m_zoom    = 0;

        public Builder() {}

        public Builder target(LatLng target) { m_target = target; return this; }
        public Builder zoom(float zoom)      { m_zoom = zoom; return this; }

        public CameraPosition build()
        {
            // Unlike Google Maps, which throws on a null target, this keeps it; there is no tilt
            // or bearing.
            return new CameraPosition(m_target, m_zoom);
        }
    }
}
