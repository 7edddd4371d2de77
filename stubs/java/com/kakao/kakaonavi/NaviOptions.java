// Stand-in for Kakao Navi's NaviOptions (Kakao Navi SDK): how the route is asked for. An option left unset is
// not sent, so the navigation app uses its own.
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

public final class NaviOptions
{
    CoordType m_coord_type      = null;
    VehicleType m_vehicle_type  = null;
    RpOption m_rp_option        = null;

    private NaviOptions() {}

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final NaviOptions m_options = new NaviOptions();

        private Builder() {}

        public Builder setCoordType(CoordType coordType)        { m_options.m_coord_type = coordType; return this; }
        public Builder setVehicleType(VehicleType vehicleType)  { m_options.m_vehicle_type = vehicleType; return this; }
        public Builder setRpOption(RpOption rpOption)           { m_options.m_rp_option = rpOption; return this; }

        public NaviOptions build() { return m_options; }
    }
}
