// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move, worked out against the map it
// is applied to (a bounds fit needs the map view's size).
package com.google.android.gms.maps;

import java.util.function.Function;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate
{
    private final Function<GoogleMap, CameraPosition> m_move;

    CameraUpdate(Function<GoogleMap, CameraPosition> move)
    {
        m_move = move;
    }

    CameraPosition apply(GoogleMap map)
    {
        return m_move.apply(map);
    }
}
