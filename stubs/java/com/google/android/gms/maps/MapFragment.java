// Stand-in for Google Maps' MapFragment (play-services-maps), a framework Fragment that a layout's <fragment>
// tag creates. Its view is a plain View that draws nothing but passes taps and drags to the GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
    private final GoogleMap m_map = new GoogleMap();

    public MapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return m_map.createView(inflater.getContext());
    }

    /** The map comes to the callback on the main thread, after the caller's current work. */
    public void getMapAsync(OnMapReadyCallback callback)
    {
        m_map.deliver(callback);
    }
}
